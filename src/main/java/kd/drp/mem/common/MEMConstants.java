package kd.drp.mem.common;

/**
 * 营销费用模块常量
 */
public interface MEMConstants {
}
