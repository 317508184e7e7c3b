/*
 * Holds the detail fields of one used car from JSON. Only isBuy is numeric, 1 or 0. Mileage,
 * prices, dates and colours stay as strings in whatever form the server sends, so callers must
 * format or parse them.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 二手车详情实体类
 */
public class UsedCarDetails implements Serializable {
    /**
     * 是否已经购买 1购买 0 没购买
     */
    @Expose
    public int isBuy;
    /**
     * 变速箱
     */
    @Expose
    public String variator;

    /**
     * 里程
     */
    @Expose
    public String mileage;

    /**
     * 上牌日期
     */
    @Expose
    public String register;

    /**
     * 车颜色
     */
    @Expose
    public String carColor;

    /**
     * 内饰颜色
     */
    @Expose
    public String trimColor;

    /**
     * 过户费
     */
    @Expose
    public String receiptMoney;

    /**
     * 裸车价
     */
    @Expose
    public String nakeMoney;

    /**
     * 保养证明
     */
    @Expose
    public String maintenance;

    /**
     * 备注
     */
    @Expose
    public String note;

    /**
     * Omits isBuy, so logs do not show whether the car has been bought.
     */
    @Override
    public String toString() {
        return "UsedCarDetails [variator=" + variator + ", mileage=" + mileage
                + ", register=" + register + ", carColor=" + carColor
                + ", trimColor=" + trimColor + ", receiptMoney=" + receiptMoney
                + ", nakeMoney=" + nakeMoney + ", maintenance=" + maintenance
                + ", note=" + note + "]";
    }

}
