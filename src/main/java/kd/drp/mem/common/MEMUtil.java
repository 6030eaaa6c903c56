/*
 * Reads the current user's channel links from dbd_drp_user and item units from mem_iteminfo, and
 * reports a system property flag. Every user lookup filters on getUserID, the signed-in user id
 * from UserServiceHelper.
 */
package kd.drp.mem.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 营销费用常用工具
 */
public class MEMUtil {

    /**
     * 当前用户所属渠道：外部客户在 "SUPPLIER" 下，内部客户在 "OWNER" 下
     */
    public static Map<String, List<Object>> getCustomerIds() {
        // Both keys are put in first, so callers always get the two lists, empty when the user has
        // no channel of that kind; each matching dbd_drp_user row adds one owner.
        Map<String, List<Object>> map = new HashMap<>();
        map.put("SUPPLIER", new ArrayList<>());
        map.put("OWNER", new ArrayList<>());
        QFilter filter = new QFilter("sysuser", QCP.equals, getUserID());
        for (DynamicObject user : QueryServiceHelper.query("dbd_drp_user", "owner,owner.isinnerorg", filter.toArray())) {
            map.get(user.getBoolean("owner.isinnerorg") ? "OWNER" : "SUPPLIER").add(user.get("owner"));
        }
        return map;
    }

    /**
     * 当前用户在该渠道下是否督导
     */
    public static boolean isDispatcher(Object ownerId) {
        // Matches the row linking this user to this owner; when no such row exists the user counts
        // as not a dispatcher.
        QFilter filter = new QFilter("sysuser", QCP.equals, getUserID()).and("owner", QCP.equals, ownerId);
        DynamicObject user = QueryServiceHelper.queryOne("dbd_drp_user", "isdispatcher", filter.toArray());
        return user != null && user.getBoolean("isdispatcher");
    }

    public static Long getUserID() {
        return UserServiceHelper.getCurrentUserId();
    }

    /**
     * 费用项目是否来自拆分的主数据应用（系统属性 mem.splitmdeapp）
     */
    public static boolean isSplitMDEApp() {
        // Boolean.getBoolean is true only when the system property mem.splitmdeapp equals true,
        // ignoring case; an unset property means false.
        return Boolean.getBoolean("mem.splitmdeapp");
    }

    public static Object queryMasteridBaseUnitId(Object itemPk) {
        return queryItemValue(itemPk, "baseunit");
    }

    public static Object queryMasteridAssistUnitId(Object itemPk) {
        return queryItemValue(itemPk, "assistunit");
    }

    /**
     * Queries the one field of the item with this id; null when no item matches.
     */
    private static Object queryItemValue(Object itemPk, String field) {
        DynamicObject item = QueryServiceHelper.queryOne("mem_iteminfo", field, new QFilter("id", QCP.equals, itemPk).toArray());
        return item == null ? null : item.get(field);
    }
}
