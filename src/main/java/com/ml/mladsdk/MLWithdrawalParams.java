/*
 * Carries the values for the points and withdrawal page. These are the currency name, the current
 * points and money dictionaries, the cash-out options, the instruction text, a pass-through
 * string, whether to show the invite entry, and a source. It only stores fields through getters
 * and setters, with no validation or defaults. Any object field may therefore be null, and
 * showInvite is false until it is set.
 */
package com.ml.mladsdk;

import com.ml.mladsdk.config.CurrentCoinDict;
import com.ml.mladsdk.config.CurrentMoneyDict;
import com.ml.mladsdk.config.DataBean;

import java.io.Serializable;
import java.util.List;

/**
 * Being Serializable, it can only be written out when the referenced CurrentCoinDict,
 * CurrentMoneyDict and DataBean objects are serializable too.
 */
public class MLWithdrawalParams implements Serializable {

    /**
     * 币种名称
     */
    private String adName;
    /**
     * 当前积分字典
     */
    private CurrentCoinDict currentCoinDict;
    /**
     * 当前金额字典
     */
    private CurrentMoneyDict currentMoneyDict;
    /**
     * 提现列表
     */
    private List<DataBean> cashoutList;
    /**
     * 提现说明
     */
    private String withdrawalInstructions;
    /**
     * 透传字段
     */
    private String extData;
    /**
     * 是否显示邀请好友按钮
     */
    private boolean showInvite;
    /**
     * Has no description. It is stored and returned like the other fields, and nothing here reads
     * it.
     */
    private String source;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public CurrentCoinDict getCurrentCoinDict() {
        return currentCoinDict;
    }

    public void setCurrentCoinDict(CurrentCoinDict currentCoinDict) {
        this.currentCoinDict = currentCoinDict;
    }

    public CurrentMoneyDict getCurrentMoneyDict() {
        return currentMoneyDict;
    }

    public void setCurrentMoneyDict(CurrentMoneyDict currentMoneyDict) {
        this.currentMoneyDict = currentMoneyDict;
    }

    public List<DataBean> getCashoutList() {
        return cashoutList;
    }

    public void setCashoutList(List<DataBean> cashoutList) {
        this.cashoutList = cashoutList;
    }

    public String getWithdrawalInstructions() {
        return withdrawalInstructions;
    }

    public void setWithdrawalInstructions(String withdrawalInstructions) {
        this.withdrawalInstructions = withdrawalInstructions;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public boolean isShowInvite() {
        return showInvite;
    }

    public void setShowInvite(boolean showInvite) {
        this.showInvite = showInvite;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
