/*
 * A withdrawal option row: name and amount feed WithdrawAdapter's text views, and check drives the
 * row's selected state.
 */
package com.ml.mladsdk.config;

import java.io.Serializable;

/**
 * 可提现金额选项; check marks the option chosen on the withdrawal screen.
 */
public class DataBean implements Serializable {
    private String name;
    private String desc;
    private String mark;
    /**
     * Kept as a string and shown exactly as stored by WithdrawAdapter.
     */
    private String amount;
    private String cashId;
    /**
     * Defaults to false. WithdrawAdapter only reads it, so whoever handles the click must clear
     * the old choice and set the new one to keep a single selection.
     */
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCashId() {
        return cashId;
    }

    public void setCashId(String cashId) {
        this.cashId = cashId;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
