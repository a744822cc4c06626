/*
 * Carries the two login result strings the game receives through AdLoginListener.
 */
package com.ml.mladsdk;

/**
 * 登录结果: userResult and its signature, handed to the game.
 */
public class MLADLoginParams {
    /**
     * Signature for userResult, kept alongside it.
     */
    private String resultSign;
    private String userResult;

    public String getResultSign() {
        return resultSign;
    }

    public void setResultSign(String resultSign) {
        this.resultSign = resultSign;
    }

    public String getUserResult() {
        return userResult;
    }

    public void setUserResult(String userResult) {
        this.userResult = userResult;
    }
}
