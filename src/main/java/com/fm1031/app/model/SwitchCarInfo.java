/*
 * Carries a code and two car slots, each made of an engine, plate and colour string numbered 1 or
 * 2, plus default1, all read from JSON keys of the same names.
 */
package com.fm1031.app.model;

import com.google.gson.annotations.Expose;

/**
 * @description： 切换车辆信息
 */
public class SwitchCarInfo {

    @Expose
    public int code;

    @Expose
    public String default1;

    @Expose
    public String carEengine1;

    @Expose
    public String carNo1;

    @Expose
    public String carColor1;

    @Expose
    public String carEengine2;

    @Expose
    public String carNo2;

    @Expose
    public String carColor2;

    /**
     * Prints both slots and default1 but not code.
     */
    @Override
    public String toString() {
        return "SwitchCarInfo [carNo1=" + carNo1 + ", carColor1=" + carColor1
                + ", carEengine1=" + carEengine1 + ", carNo2=" + carNo2
                + ", carColor2=" + carColor2 + ", carEengine2=" + carEengine2
                + ", default1=" + default1 + "]";
    }

}
