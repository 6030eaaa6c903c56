/*
 * Freeze status codes; the single constant EMPTY has an empty code.
 */
package kd.drp.mem.common;

/**
 * 冻结状态
 */
public enum FreezeStatusEnum {
    EMPTY("");

    private final String value;

    FreezeStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
