/*
 * Wraps a list of SoilElementBean readings; the list is stored and returned as given and is null
 * until set.
 */
package com.dornera.soilparamsdetection.bean;

import java.util.List;

public class SoilElementXLs {

    /**
     * 土壤养分数据
     */
    private List<SoilElementBean> soilElementBeans;

    public List<SoilElementBean> getSoilElementBeans() {
        return soilElementBeans;
    }

    public void setSoilElementBeans(List<SoilElementBean> soilElementBeans) {
        this.soilElementBeans = soilElementBeans;
    }

}
