/*
 * Serializable pair of coin name and amount; the amount is a string, so any arithmetic needs
 * explicit parsing.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

// 用户当前的金币
public class CurrentCoinDict implements Serializable {
    private String coinName;
    private String coinAmount;

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinAmount() {
        return coinAmount;
    }

    public void setCoinAmount(String coinAmount) {
        this.coinAmount = coinAmount;
    }
}
