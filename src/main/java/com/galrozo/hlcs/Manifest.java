/*
 * Holds the app's custom push-message permission name as a string constant.
 */
package com.galrozo.hlcs;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.galrozo.hlcs.permission.JPUSH_MESSAGE";
  }
}
