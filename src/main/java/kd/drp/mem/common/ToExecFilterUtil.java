/*
 * Collects the ids of expense types whose isexecute equals "1" into a new set on each call; the
 * set is empty when none match.
 */
package kd.drp.mem.common;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ToExecFilterUtil {

    /**
     * 需要执行的费用类型
     */
    public static Set<Long> getCostTypeSet() {
        Set<Long> set = new HashSet<>();
        for (DynamicObject type : QueryServiceHelper.query("mem_expensetype", "id", new QFilter("isexecute", QCP.equals, "1").toArray())) {
            set.add(type.getLong("id"));
        }
        return set;
    }
}
