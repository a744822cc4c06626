/*
 * Serializable name and amount of withdrawable money; both are strings, so the amount is shown as
 * given and must be parsed before any calculation.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

// 用户当前可提现的金额
public class CurrentMoneyDict implements Serializable {
    private String moneyName;
    private String moneyAmount;

    public String getMoneyName() {
        return moneyName;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getMoneyAmount() {
        return moneyAmount;
    }

    public void setMoneyAmount(String moneyAmount) {
        this.moneyAmount = moneyAmount;
    }
}
