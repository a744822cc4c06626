// Stand-in for the GDT ad SDK's error: a code and a message.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;

    public AdError(int errorCode, String errorMsg) {
        // The message argument is dropped in this stub, unlike the SDK's getErrorMsg.
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
