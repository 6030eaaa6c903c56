/*
 * Holds one cost-execution row (costExeObj) together with a text distance (distence), a numeric
 * one (dis) and an id kept as text; every field starts null and is filled through its setter.
 */
package kd.drp.mem.formplugin.model;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 待执行费用及其距离
 */
public class CostExeAndDistenceModel {

    private String costExeId;
    private String distence;
    private DynamicObject costExeObj;
    private BigDecimal dis;

    public void setCostExeId(String costExeId) {
        this.costExeId = costExeId;
    }

    public String getDistence() {
        return distence;
    }

    public void setDistence(String distence) {
        this.distence = distence;
    }

    public DynamicObject getCostExeObj() {
        return costExeObj;
    }

    public void setCostExeObj(DynamicObject costExeObj) {
        this.costExeObj = costExeObj;
    }

    public BigDecimal getDis() {
        return dis;
    }

    public void setDis(BigDecimal dis) {
        this.dis = dis;
    }
}
