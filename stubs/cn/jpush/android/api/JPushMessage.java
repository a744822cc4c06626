// Stand-in for the JPush SDK's operation result (alias/tag/mobile number): its error code.
package cn.jpush.android.api;

/**
 * Only the error code is kept here; JPush's class also gives the alias, tags and sequence.
 */
public class JPushMessage {
    private final int errorCode;

    public JPushMessage(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
