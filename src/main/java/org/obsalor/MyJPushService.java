/*
 * JPush common service subclass with no additions; all of its behaviour comes from JCommonService.
 */
package org.obsalor;

import cn.jpush.android.service.JCommonService;

public class MyJPushService extends JCommonService {
}
