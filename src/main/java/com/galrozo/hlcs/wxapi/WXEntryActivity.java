/*
 * Entry activity for the wxapi package; all of its behaviour is inherited from WXBaseActivity.
 */
package com.galrozo.hlcs.wxapi;

import com.ml.template.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity {
}
