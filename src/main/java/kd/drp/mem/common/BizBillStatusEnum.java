/*
 * Bill status codes E, F and G; CostFormPlugin compares billstatus against them to lock entry
 * actions.
 */
package kd.drp.mem.common;

/**
 * 业务状态
 */
public enum BizBillStatusEnum {
    AUDIDPASS("E"), PARTREFUND("F"), CLOSED("G");

    private final String value;

    BizBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
