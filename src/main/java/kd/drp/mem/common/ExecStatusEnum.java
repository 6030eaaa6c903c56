/*
 * Execution status codes; the single constant UNECECUTE has code A.
 */
package kd.drp.mem.common;

/**
 * 执行状态
 */
public enum ExecStatusEnum {
    UNECECUTE("A");

    private final String value;

    ExecStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
