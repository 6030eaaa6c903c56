/*
 * Loads one mem_expensetype row by primary key with BusinessDataServiceHelper.loadSingle, giving
 * the expense type together with its field settings.
 */
package kd.drp.mem.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 费用单据服务
 */
public class CostBillServiceHelper {

    /**
     * 费用类型及其单据字段配置 mem_billconfigentrys，没有时为 null
     */
    public static DynamicObject getBillConfigExpenseType(Object expensetypePk) {
        return BusinessDataServiceHelper.loadSingle(expensetypePk, "mem_expensetype");
    }
}
