/*
 * Builds list filters that limit cost-application data to what the current user's channel may see,
 * and adjusts cost-application forms. A user whose owners are all external is limited to those
 * customers. A user whose owners are all internal is limited to their main department and its
 * sub-departments, unless they are a dispatcher. Any other setup takes an error path. The
 * department set comes from getUserMainOrgIdAndSubId, which walks the admin-org structure by long
 * number. Other helpers open the execution detail form, show or hide entry fields per expense
 * type, and fill an image list from entry thumbnails.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.ImageList;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.CostBillServiceHelper;
import kd.drp.mem.common.MEMConstants;
import kd.drp.mem.common.MEMUtil;

/**
 * 费用申请单基础数据和常用工具
 */
public class CostAppFormUtil implements MEMConstants {

    public static final Log logger = LogFactory.getLog(CostAppFormUtil.class);

    /**
     * 移动端单据列表过滤
     */
    public static QFilter getMobSetFilter() {
        // The map is keyed "SUPPLIER" and "OWNER". A null map is handled like two empty lists.
        Map<String, List<Object>> map = MEMUtil.getCustomerIds();
        List<Object> supplierIDs = map == null ? null : map.get("SUPPLIER");
        List<Object> ownerIDs = map == null ? null : map.get("OWNER");
        // Supplier-only user: limit rows to those customers. The HashSet drops duplicate ids.
        if (supplierIDs != null && supplierIDs.size() > 0 && (ownerIDs == null || ownerIDs.size() < 1)) {
            return new QFilter("customer", QCP.in, new HashSet<>(supplierIDs));
        } else if (ownerIDs != null && ownerIDs.size() > 0 && (supplierIDs == null || supplierIDs.size() < 1)) {
            logger.info(RequestContext.get() + "是内部客户，采用标准过滤");
            logger.info(RequestContext.get() + "是内部客户");
            // Only the first owner id decides whether the user is a dispatcher.
            if (MEMUtil.isDispatcher(ownerIDs.get(0))) {
                logger.info(RequestContext.get() + "是督导用户");
                // A null return means no extra filter, so a dispatcher sees all rows. Callers must
                // accept null.
                return null;
            } else {
                logger.info(RequestContext.get() + "是非督导用户");

                Long userId = UserServiceHelper.getCurrentUserId();
                // A non-dispatcher is limited to departments in their main org or below it.
                Set userMainOrgIdAndSubIds = getUserMainOrgIdAndSubId(userId);
                return new QFilter("dept", QCP.in, userMainOrgIdAndSubIds);
            }
        } else if (supplierIDs != null && supplierIDs.size() > 0 && ownerIDs != null && ownerIDs.size() > 0) {
            logger.info("用户设置有误，请联系管理员。当前用户既是内部用户，又是外部用户。");

        } else {

            logger.info("用户设置有误，请联系管理员。当前用户尚未设置所属渠道.");
        }
        // Reached when the user has both kinds of owner or neither. The customer-less-than-0
        // filter returns no rows for non-negative customer ids.
        return new QFilter("customer", QCP.less_than, 0L);
    }

    /**
     * Mobile lists reuse the PC rules, including closing the view when the user setup is wrong.
     */
    public static void setMobSetFilter(AbstractMobFormPlugin ui, SetFilterEvent e) {
        setSetFilter(ui, e);
    }


    public static QFilter getDepSopeFilter() {
        // The user id is parsed from its string form, because getUserID returns an Object.
        Long userid = Long.parseLong(MEMUtil.getUserID().toString());
        Set userMainOrgIdAndSubIds = getUserMainOrgIdAndSubId(userid);
        // A row passes only if its execution user is the current user or 0. Its execution org must
        // also be in the user's department set, since the two filters are ANDed.
        Set<Long> userids = new HashSet<>(2);
        userids.add(userid);
        userids.add(0l);
        return new QFilter("execscopentity.execorg.id", QCP.in, userMainOrgIdAndSubIds).and(new QFilter("execscopentity.execuser.id", QCP.in, userids));
    }

    /**
     * This overload adds only the supplier-customer filter. It does not look at owners or
     * dispatchers, and it does not close the view.
     */
    public static void setSetFilter(SetFilterEvent e) {
        Map<String, List<Object>> map = MEMUtil.getCustomerIds();
        Set<Object> customerIds = new HashSet<>();
        customerIds.addAll(map.get("SUPPLIER"));
        QFilter qFilter = new QFilter("customer", QCP.in, customerIds);
        e.addCustomQFilter(qFilter);
    }


    /**
     * Instead of getCustomerIds, this reads the user's dbd_drp_user rows directly. Each owner is
     * sorted by owner.isinnerorg: external owners go to supplierIDs and internal owners go to
     * ownerIDs.
     */
    public static void setSetFilter(AbstractFormPlugin ui, SetFilterEvent e) {
        Long userid = Long.parseLong(MEMUtil.getUserID().toString());

        List<Object> supplierIDs = new ArrayList<>();
        List<Object> ownerIDs = new ArrayList<>();

        QFilter f = new QFilter("sysuser", QCP.equals, userid);
        DynamicObjectCollection result = QueryServiceHelper.query("dbd_drp_user", "owner,owner.isinnerorg", f.toArray());
        int len = result.size();
        for (int i = 0; i < len; i++) {
            if (!result.get(i).getBoolean("owner.isinnerorg")) {
                supplierIDs.add(result.get(i).get("owner"));
            } else if (result.get(i).getBoolean("owner.isinnerorg")) {
                ownerIDs.add(result.get(i).get("owner"));
            }
            // As soon as both kinds of owner have appeared, the user gets an error, the view
            // closes and the scan stops.
            if (supplierIDs.size() > 0 && ownerIDs.size() > 0) {
                ui.getView().showMessage(ResManager.loadKDString("用户设置有误，请联系管理员。当前用户既是内部用户，又是外部用户。", "CostAppFormUtil_1", "drp-mem-formplugin", new Object[0]));
                ui.getView().close();
                break;
            }
        }
        // No dbd_drp_user rows for this user means no channel is set, so the view is closed.
        if (supplierIDs.size() == 0 && ownerIDs.size() == 0) {
            ui.getView().showMessage(ResManager.loadKDString("用户设置有误，请联系管理员。当前用户尚未设置所属渠道.", "CostAppFormUtil_2", "drp-mem-formplugin", new Object[0]));
            ui.getView().close();
        } else if (supplierIDs.size() > 0) {
            logger.info(RequestContext.get() + "是外部客户只能看到对应外部客户的渠道信息" + supplierIDs);

            // The new filter is appended to the event's existing filters, so the list's default
            // filters still apply.
            List<QFilter> defaultFilter = e.getQFilters();
            if (defaultFilter == null) {
                defaultFilter = new ArrayList<>();
            }
            defaultFilter.add(new QFilter("customer", QCP.in, new HashSet<>(supplierIDs)));
            e.setQFilters(defaultFilter);
        } else if (ownerIDs.size() > 0) {
            logger.info(RequestContext.get() + "是内部客户，可以看到当前用户组织以及下级组织的所有数据" + ownerIDs);
            // Dispatchers get no department filter and see every internal row.
            if (!MEMUtil.isDispatcher(ownerIDs.get(0))) {
                logger.info(RequestContext.get() + "是非督导用户");

                Set userMainOrgIdAndSubIds = getUserMainOrgIdAndSubId(userid);
                List<QFilter> defaultFilter = e.getQFilters();
                if (defaultFilter == null) {
                    defaultFilter = new ArrayList<>();
                }
                defaultFilter.add(new QFilter("dept", QCP.in, userMainOrgIdAndSubIds));
                e.setQFilters(defaultFilter);
            }
        }
    }

    /**
     * Returns a mixed set: structure ids and org ids of every strict descendant, plus the main org
     * id. Example: if the main org's long number is "01!02", the row "01!02!05" is kept, while
     * "01!020" and "01!02" itself fail the prefix check.
     */
    private static Set getUserMainOrgIdAndSubId(Long userid) {
        // A user id of 0 stands for the current user.
        if (userid == 0l) {
            userid = Long.parseLong(MEMUtil.getUserID().toString());
        }
        Long mainOrgId = UserServiceHelper.getUserMainOrgId(userid);
        QFilter filter = new QFilter("org", QCP.equals, mainOrgId);
        DynamicObject mainOrg = BusinessDataServiceHelper.loadSingle("bos_adminorg_structure", "id,longnumber", filter.toArray());
        BusinessDataServiceHelper.load("bos_adminorg_structure", "id,longnumber", filter.toArray());
        // A user without a structure row for their main org cannot be scoped, so the method stops
        // with a business error.
        if (mainOrg == null) {
            throw new KDBizException(ResManager.loadKDString("查询该用户的主要职务部门数据为空,请检查用户人员关系", "CostAppFormUtil_0", "drp-mem-formplugin", new Object[0]));
        }
        // The like query only gathers candidates. The startsWith check below keeps the strict
        // descendants.
        filter = QFilter.like("longnumber", mainOrg.getString("longnumber"));
        DataSet ds = QueryServiceHelper.queryDataSet("queryOrg", "bos_adminorg_structure", "id,org,longnumber",
                filter.toArray(), "");
        Set set = new HashSet<>();
        while (ds.hasNext()) {
            Row row = ds.next();

            if (row.getString("longnumber").startsWith(mainOrg.getString("longnumber") + "!")) {
                set.add(row.get("id"));
                set.add(row.get("org"));
            }
        }
        // Closing the DataSet frees its query resources. Without it, each call would leave one
        // open.
        ds.close();
        set.add(mainOrgId);
        return set;
    }

    /**
     * At least one of billPK and entryPK must be non-null, because the target key is built from
     * whichever is present, bill first.
     */
    public static void openCostExecuteDetailForm(IFormView formView, Object billPK, Object entryPK, ShowType showType) {
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.getOpenStyle().setTargetKey(billPK == null ? entryPK.toString() : billPK.toString());
        param.setFormId("mem_costexecutedetail");

        // Only the non-null keys are passed, so the detail form can tell a whole-bill view from a
        // single-entry view.
        if (billPK != null) {
            param.setCustomParam("COST_APPLY_BILLID", billPK);
        }
        if (entryPK != null) {
            param.setCustomParam("COST_APPLY_ENTRYID", entryPK);
        }
        formView.showForm(param);
    }

    /**
     * 根据费用类型隐藏分录对应字段。
     */
    public static Map displayEntry(IFormView formView, Object expensetypePk, String entryKey) {
        // Returns a map from field number to the isdisplay flag, holding only the fields the
        // expense type configures. The map is empty when the grid is missing or no type is given.
        EntryGrid entryGrid = formView.getControl(entryKey);
        Map map = new HashMap();
        if (entryGrid != null) {
            List<FieldEdit> fields = entryGrid.getFieldEdits();
            // Every field outside the fixed set is hidden first, then the expense-type config
            // shows some again. Unconfigured fields therefore stay hidden, and fixed fields keep
            // their visibility.
            Set<String> fixSet = getFixSet(entryKey);
            for (int i = 0; i < fields.size(); i++) {
                FieldEdit fieldEdit = fields.get(i);
                if (!fixSet.contains(fieldEdit.getKey())) {
                    fieldEdit.setVisible("", false);
                }
            }
            if (expensetypePk != null) {
                DynamicObject expensetype = CostBillServiceHelper.getBillConfigExpenseType(expensetypePk);
                if (expensetype != null) {
                    DynamicObjectCollection dynamicObjectCollection = expensetype.getDynamicObjectCollection("mem_billconfigentrys");
                    // Each config row sets visibility and must-input on the grid field whose key
                    // equals the row's field number. The search stops at the first match.
                    for (DynamicObject dynamicObject : dynamicObjectCollection) {
                        DynamicObject fieldName = dynamicObject.getDynamicObject("fieldname");
                        for (FieldEdit fe : fields) {
                            if (!fixSet.contains(fe.getKey())) {
                                if (fe.getKey().equals(fieldName.get("number"))) {
                                    fe.setVisible("", dynamicObject.getBoolean("isdisplay"));
                                    fe.setMustInput(dynamicObject.getBoolean("isrequired"));
                                    map.put(fieldName.get("number"), dynamicObject.getBoolean("isdisplay"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            logger.info("entryKey为:" + entryKey + "的控件不存在。");
        }
        return map;
    }

    /**
     * 获得不能更改可见性的字段
     */
    public static Set<String> getFixSet(String key) {
        // The key argument is not used: every grid gets the same four amount fields.
        Set<String> set = new HashSet<>();
        set.add("refundamount");
        set.add("amtapproved");
        set.add("amtunapproved");
        set.add("amtapply");
        return set;
    }


    public static void initImgList(IFormView view, IDataModel model, String controlKey, String entryKey) {
        ImageList imgList = view.getControl(controlKey);
        // A form without the image control is skipped silently.
        if (imgList == null) {
            return;
        }
        DynamicObjectCollection ec = model.getEntryEntity(entryKey);
        // One URL per entry row, in row order. Each row's thumbnailurl must be non-null, because
        // it is trimmed.
        String[] urls = new String[ec.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = ec.get(i).getString("thumbnailurl").trim();
        }
        imgList.setImageUrls(urls);
    }

}
