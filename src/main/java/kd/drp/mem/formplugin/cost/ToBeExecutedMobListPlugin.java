/*
 * Lists, on a mobile form, the cost application entries the current user can execute, sorted by
 * distance from the phone's location to each entry's shop. Opening the form, searching and
 * choosing a shop each request a location through locate(). The locate handler calls initData,
 * which loads entries through getExecutedData and getFilter, marks those the current user has
 * already executed, orders them in orderDatas, and writes each row both into the entry model and
 * into client-side labels. The search text is shared through the page cache. Tapping a row either
 * opens a shop chooser, whose close callback saves the shop and reloads the list, or opens the
 * execution form.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.LocateEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.MobileSearch;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.drp.mem.common.DateUtil;
import kd.drp.mem.common.DistanceAndLocationUtil;
import kd.drp.mem.common.MEMUtil;
import kd.drp.mem.common.ToExecFilterUtil;
import kd.drp.mem.formplugin.basedata.MEMBillFormMobPlugin;
import kd.drp.mem.formplugin.model.CostExeAndDistenceModel;

import org.apache.commons.lang.StringUtils;

/**
 * Listens to row clicks on the card entry and to text changes of the mobile search;
 * registerListener attaches both listeners.
 */
public class ToBeExecutedMobListPlugin extends MEMBillFormMobPlugin implements RowClickEventListener, MobileSearchTextChangeListener {

    public static final Log logger = LogFactory.getLog(ToBeExecutedMobListPlugin.class);

    /**
     * Key of the card entry that holds one row per cost application entry; it is also the control
     * addressed by every setCustomProperties call.
     */
    private static final String ENTRY_ENTITY = "entryentity";
    /**
     * Page-cache key for the trimmed search text, which click writes and getFilter reads on each
     * reload.
     */
    private static final String CACHE_TXT = "searchtxt";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        CardEntry ce = this.getView().getControl(ENTRY_ENTITY);
        ce.addRowClickListener(this);

        MobileSearch searchap = this.getView().getControl("mobilesearchap");
        searchap.addMobileSearchTextChangeListener(this);
    }
    /**
     * The text is cached before locate is called, because the reload that follows the location
     * event reads the search text from the page cache, not from this event.
     */
    @Override
    public void click(MobileSearchTextChangeEvent e) {
        String txt = e.getText();
        this.getPageCache().put(CACHE_TXT, txt.trim());
        ((MobileFormView) this.getView()).locate();
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Both list panels stay hidden until initData picks one: flexpanelap when entries were
        // found, flexpanelap2 when none were.
        this.getView().setVisible(false, "flexpanelap","flexpanelap2");

        logger.info("afterBindData start ------");

        ((MobileFormView)this.getView()).locate();

        logger.info("afterBindData end ------");

        // Fills the list at once without phone coordinates, so getDistance falls back to its fixed
        // coordinates; a location event triggered by the call above reloads the list through
        // locate.
        this.initData(null, null, "410");
    }
    @Override
    public void locate(LocateEvent e) {
        super.locate(e);

        logger.info("locate start ------");

        // When no location is returned, the list is reloaded as on the first load, so that a
        // search typed meanwhile still applies.
        if (e.getMobLocation()!=null) {
            Object latitude = e.getMobLocation().getLatitude();
            Object longitude = e.getMobLocation().getLongitude();
            String cityId = e.getMobLocation().getCityId();
            this.initData(longitude, latitude, cityId);

        } else {
            this.getView().showTipNotification(ResManager.loadKDString("未获取到手机定位信息！", "ToBeExecutedMobListPlugin_0", "drp-mem-formplugin", new Object[0]), 3000);
            logger.info("do not get MobLocation ------");
            this.initData(null, null, "410");
        }
    }

    /**
     * Rebuilds the entry from scratch: existing rows are deleted, entries are reloaded with the
     * current filter, and rows are created in distance order. Each row gets model fields such as
     * entrypk and shopname, which entryRowClick and getClickRowPk read later. The card labels are
     * filled separately through setLabelText and setLink.
     */
    private void initData(Object longitude, Object latitude, String cityId) {
        IDataModel model = this.getModel();
        // The bulk changes run between beginInit and endInit, and updateView afterwards refreshes
        // the entry on the client.
        model.beginInit();
        model.deleteEntryData(ENTRY_ENTITY);
        model.getDataEntity(true);
        DynamicObject[] exeData = this.getExecutedData(cityId);

        if (exeData.length == 0) {
            this.getView().setVisible(true, "flexpanelap2");
            this.getView().setVisible(false, "flexpanelap");
        } else {
            this.getView().setVisible(true, "flexpanelap");
            this.getView().setVisible(false, "flexpanelap2");
        }
        // Computed before sorting and keyed by entry id, so the lookup below does not depend on
        // row order.
        Map<Long,Boolean> userExecuStatuMap = getExecuteStatus(exeData);

        List<CostExeAndDistenceModel> list = this.orderDatas(exeData, longitude, latitude);

        if (list.size() > 0) {
            // Rows are created in one batch and then filled by index, so row i matches list
            // element i.
            model.batchCreateNewEntryRow(ENTRY_ENTITY, list.size());

            for (int i = 0; i < list.size(); i++) {
                DynamicObject entryInfo = model.getEntryRowEntity(ENTRY_ENTITY, i);
                CostExeAndDistenceModel obj = list.get(i);
                DynamicObject data = obj.getCostExeObj();
                entryInfo.set("entrypk", data.getString("id"));
                entryInfo.set("itemname", data.getString("iteminfo.name"));
                // The model number is written only when the item has a name; a missing model
                // number becomes an empty string.
                if (data.getString("iteminfo.name") != null) {
                    String modelnum = data.getString("iteminfo.modelnum") == null ? "" : data.getString("iteminfo.modelnum");
                    setLabelText("lb_modelnum", i, modelnum);
                    entryInfo.set("modelnum", modelnum);
                }
                //向自定义模型列表中添加数据
                entryInfo.set("isexecuted", data.getBoolean("isexecuted"));
                entryInfo.set("amount", data.getBigDecimal("amount"));
                String costType = data.getString("bill.expensetype.name");
                entryInfo.set("costtype", costType);

                setLabelText("lb_itemname", i, data.getString("iteminfo.name"));
                // The amount is rounded half up to 2 decimals, so 12.345 is shown as 12.35.
                setLabelText("lb_amount", i, data.getBigDecimal("amount").setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                setLabelText("lb_costtype", i, costType);

                String shopName = data.getString("shop.name");
                // shopname stays empty for entries without a shop, which makes entryRowClick open
                // the shop chooser instead of the execution form.
                if (StringUtils.isBlank(shopName)) {
                    entryInfo.set("shopname", "");
                    setLink("lb_shopname", i, "#ffffff", "#5656ff", ResManager.loadKDString("未指定门店", "ToBeExecutedMobListPlugin_1", "drp-mem-formplugin", new Object[0]));
                } else {
                    entryInfo.set("shopname", shopName);
                    setLink("lb_shopname", i, "#ffffff", "#5656ff", shopName);
                    // getExecuteStatus seeded every loaded id, so this lookup yields true or
                    // false. The result link appears only for rows the current user has executed,
                    // and only when the entry has a shop.
                    if(userExecuStatuMap.get(data.getLong("id"))){
                        setLink("lb_link",i, "#ffffff", "#5656ff", ResManager.loadKDString("查看结果", "ToBeExecutedMobListPlugin_2", "drp-mem-formplugin", new Object[0]));
                    }

                    // Distance text is shown only for rows with a shop name; it is empty when the
                    // shop has no coordinates.
                    setLabelText("lb_distance", i, obj.getDistence());
                }
            }
        }

        model.endInit();
        this.getView().updateView(ENTRY_ENTITY);
    }

    /**
     * Maps each entry id to whether the current user created a mem_marketcostexecute record for
     * it. Every id starts at false, and one query over all ids flips the matches to true: ids 11
     * and 12 with one record for 12 give {11=false, 12=true}. A null or empty array returns an
     * empty map without querying.
     */
    private Map<Long,Boolean> getExecuteStatus(DynamicObject[] exeData){
        Map<Long,Boolean> execuMap  = new HashMap<>(3);
        if(exeData == null || exeData.length==0){
            return execuMap;
        }
        List<Long> entryids = new ArrayList<>(3);
        for(DynamicObject obj : exeData){
            entryids.add(obj.getLong("id"));
            execuMap.put(obj.getLong("id"),false);
        }
        QFilter qFilter = new QFilter("costapplyentry.id","in",entryids.toArray(new Long[entryids.size()]));
        qFilter.and("creator","=",UserServiceHelper.getCurrentUserId());
        DynamicObjectCollection coll = QueryServiceHelper.query("mem_marketcostexecute", "id,costapplyentry", qFilter.toArray(), "createtime desc");
        for(DynamicObject obj :coll){
            // Records whose entry id is not in the loaded set are skipped, so no new keys are
            // added.
            if(execuMap.containsKey(obj.getLong("costapplyentry"))){
                execuMap.put(obj.getLong("costapplyentry"),true);
            }
        }

        return execuMap;
    }

    /**
     * Wraps each entry with its distance text and a numeric distance, then sorts ascending by that
     * number. The km suffix is dropped before parsing, so "3.5km" sorts as 3.5. Blank text sorts
     * as zero, which puts entries without a shop or without shop coordinates at the top.
     */
    private List<CostExeAndDistenceModel> orderDatas(DynamicObject[] datas, Object longitude, Object latitude) {

        List<CostExeAndDistenceModel> list = new ArrayList<>();
        if (datas.length > 0) {

            for (DynamicObject data : datas) {
                String dis = "";
                DynamicObject shop = data.getDynamicObject("shop");
                CostExeAndDistenceModel model = new CostExeAndDistenceModel();
                if (shop != null) {
                    dis = this.getDistance(shop, longitude, latitude);
                }
                model.setCostExeId(data.getPkValue().toString());
                model.setDistence(dis);
                model.setCostExeObj(data);
                model.setDis(StringUtils.isBlank(dis) ? BigDecimal.ZERO : new BigDecimal(dis.replace("km","")));
                list.add(model);
            }

        }
        // List.sort is stable, so entries with equal distance keep their load order.
        list.sort(new Comparator<CostExeAndDistenceModel>() {
            @Override
            public int compare(CostExeAndDistenceModel o1, CostExeAndDistenceModel o2) {
                return o1.getDis().compareTo(o2.getDis());
            }
        });
        return list;
    }

    /**
     * A null phone longitude or latitude is replaced by the fixed value below. The shop's own
     * longitude and latitude fields give the other point, and DistanceAndLocationUtil formats the
     * result.
     */
    private String getDistance(DynamicObject shop, Object longitude, Object latitude) {

        String longitude1 = (longitude == null) ? "113.961587" : longitude.toString();
        String latitude1 = (latitude == null) ? "22.540112" : latitude.toString();
        BigDecimal longitude2 = shop.getBigDecimal("longitude");
        BigDecimal latitude2 = shop.getBigDecimal("latitude");

        // The shop coordinates must be present: a shop without them holds null or zero in both. A
        // blank result here makes the row sort as distance zero.
        if (longitude2 == null || latitude2 == null || longitude2.signum() == 0 && latitude2.signum() == 0) {
            logger.error("getDistance :shop have no longitude and latitude");
            return "";
        }
        return DistanceAndLocationUtil.getDistance(longitude1, latitude1, longitude2.toString(), latitude2.toString());

    }

    /**
     * Sends the background colour, foreground colour and text of one control in one row to the
     * client in a single setCustomProperties call on the entry.
     */
    private void setLink(String key, int rowIndex, String backColor, String foreColor, String text) {
        Map<String, Object> activeItem = new HashMap<>();
        Map<String, String> propertiesMap = new HashMap<>();
        propertiesMap.put("bc", backColor);
        propertiesMap.put("fc", foreColor);
        propertiesMap.put("text", text);
        activeItem.put(key, propertiesMap);
        this.getView().getService(IClientViewProxy.class).invokeControlMethod(ENTRY_ENTITY, "setCustomProperties", new Object[]{rowIndex, activeItem});
    }

    /**
     * Makes the same call as setLink but sets only the text; each call covers one control in one
     * row.
     */
    private void setLabelText(String key, int rowIndex, String text) {
        Map<String, Object> activeItem = new HashMap<>();
        Map<String, String> propertiesMap = new HashMap<>();
        propertiesMap.put("text", text);
        activeItem.put(key, propertiesMap);
        this.getView().getService(IClientViewProxy.class).invokeControlMethod(ENTRY_ENTITY, "setCustomProperties", new Object[]{rowIndex, activeItem});
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        CardEntry ce = this.getView().getControl(ENTRY_ENTITY);
        int[] rows = ce.getSelectRows();
        if (rows.length == 0) {
            this.getView().showMessage(ResManager.loadKDString("请选择一行！", "ToBeExecutedMobListPlugin_3", "drp-mem-formplugin", new Object[0]));
            return;
        }
        int rowIndex = rows[0];
        DynamicObject rowData = this.getModel().getEntryRowEntity(ENTRY_ENTITY, rowIndex);
        Object entryPk = rowData.get("entrypk");
        DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryPk, "mem_market_costapplyentry");
        Date date = DateUtil.getDayFirst(new Date());
        Date begin = entry.getDate("entrybegindate");
        Date end = entry.getDate("entryenddate");

        if (begin.compareTo(date) > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("活动时间未到，不允许执行", "ToBeExecutedMobListPlugin_4", "drp-mem-formplugin", new Object[0]), 2000);
            return;
        }
        if (end.compareTo(date) < 0) {
            this.getView().showTipNotification(ResManager.loadKDString("活动时间结束，不允许执行", "ToBeExecutedMobListPlugin_5", "drp-mem-formplugin", new Object[0]), 2000);
            return;
        }

        // A blank shopname means no shop is assigned yet, so the user must choose one first; the
        // list reloads after the choice.
        if (StringUtils.isBlank(rowData.getString("shopname"))) {
            openShopChoose(entryPk);
        } else {
            openCostExecuteEdit(entryPk);
        }
    }

    /**
     * iteminfo.title is selected only when MEMUtil.isSplitMDEApp() holds, the same condition under
     * which getFilter searches on that field.
     */
    private DynamicObject[] getExecutedData(String cityId) {
        StringBuilder oql = new StringBuilder();
        oql.append("id,bill.id,bill.expensetype.name,bill.expensetype.parent.name,");
        oql.append("shop.id,shop.name,shop.longitude,shop.latitude");
        oql.append(",isexecuted,iteminfo.id,");
        if (MEMUtil.isSplitMDEApp()) {
            oql.append("iteminfo.title,");
        }
        oql.append("iteminfo.name,iteminfo.modelnum,");
        oql.append("amount");
        return BusinessDataServiceHelper.load("mem_market_costapplyentry", oql.toString(), this.getFilter(cityId).toArray());
    }

    /**
     * Starts from id > 0 so every later condition can be chained with and. It then adds, in order:
     * a like search on shop name or on item title or name from the cached text, the customer from
     * the form parameter, bill status E or F, the allowed expense types, and a date condition.
     */
    private QFilter getFilter(String cityId) {
        Object searchtxt = this.getPageCache().get(CACHE_TXT);
        QFilter f = new QFilter("id", ">", 0);

        if (searchtxt != null && StringUtils.isNotBlank(searchtxt.toString())) {
            String likeValue = "%" + searchtxt +"%";
            QFilter searchFilter = new QFilter("shop.name", "like", likeValue);
            if (MEMUtil.isSplitMDEApp()) {
                searchFilter.or("iteminfo.title", "like", likeValue);
            } else {
                searchFilter.or("iteminfo.name", "like", likeValue);
            }
            f.and(searchFilter);
        }
        Object customerId = this.getView().getFormShowParameter().getCustomParam("customerId");
        if (customerId != null) {
            f.and("bill.customer.id", "=", Long.parseLong(customerId.toString()));
        }
        f.and(new QFilter("bill.billstatus", "in", new String[]{"E", "F"}));
        f.and(new QFilter("bill.expensetype", "in", ToExecFilterUtil.getCostTypeSet()));

        Long userId = UserServiceHelper.getCurrentUserId();
        Long orgId = UserServiceHelper.getUserMainOrgId(userId);

        Object beginDate = this.getView().getFormShowParameter().getCustomParam("beginDate");
        Object endDate = this.getView().getFormShowParameter().getCustomParam("endDate");
        // With both range parameters, a bill matches if it begins inside the range, or if it began
        // before the range and is still running at its start. For a range of 1 to 10, a bill
        // beginning on 5 matches f1, one running from 0 to 3 matches f2, and one ending before 1
        // matches neither.
        if (beginDate != null && endDate != null) {
            QFilter f1 = new QFilter("bill.begindate", ">=", beginDate);
            f1.and("bill.begindate", "<=", endDate);
            QFilter f2 = new QFilter("bill.begindate", "<=", beginDate);
            f2.and("bill.enddate", ">=", beginDate);
            f.and(f1.or(f2));
        } else {
            // Without a range, getDateFilter keeps entries whose own begin and end dates include
            // today, both bounds inclusive.
            f.and(this.getDateFilter());
        }

        return f;
    }

    private QFilter getDateFilter() {
        Date date = DateUtil.getDayFirst(new Date());
        QFilter filter = new QFilter("entrybegindate", "<=", date);
        filter.and("entryenddate", ">=", date);
        return filter;
    }

    /**
     * 打开具体执行的表单
     *
     * @param entryId：费用单分录id
     */
    private void openCostExecuteEdit(Object entryId) {

        if (entryId == null) {
            return;
        }
        // When the current user has no execution yet, the form opens in its default status with
        // the entry id passed as applyEntryId.
        Object executeId = this.queryCostExecute(entryId);
        MobileBillShowParameter param = new MobileBillShowParameter();
        if (executeId != null) {
            //执行id不为空，则查看详情
            param.setPkId(executeId);
            param.setStatus(OperationStatus.VIEW);
        } else {
            param.setCustomParam("applyEntryId", entryId);
        }
        param.getOpenStyle().setShowType(ShowType.Floating);
        param.setFormId("mem_costexecute_editmob");//移动表单
        this.getView().showForm(param);
    }

    /**
     * 查询当前费用单和执行人是否已经执行
     *
     * @param entryId：费用单分录id
     */
    private Object queryCostExecute(Object entryId) {
        // Records are sorted newest first, so when an entry has several executions the latest id
        // is returned; no record gives null.
        QFilter f = new QFilter("costapplyentry.id", "=", Long.parseLong(entryId.toString()));
        f.and("creator", "=", UserServiceHelper.getCurrentUserId());
        DynamicObjectCollection rs = QueryServiceHelper.query("mem_marketcostexecute", "id,costapplyentry", f.toArray(), "createtime desc");
        return rs.size() > 0 ? rs.get(0).get("id") : null;
    }

    /**
     * 打开门店选择
     */
    private void openShopChoose(Object entryId) {
        MobileBillShowParameter param = new MobileBillShowParameter();
        param.getOpenStyle().setShowType(ShowType.Floating);
        // The customer and the entry id passed on are both read from the currently selected row.
        param.setCustomParam("customerId", this.getBillCustomer());
        param.setCustomParam("entryId", this.getClickRowPk());
        param.setFormId("mem_shopmanlistmob");//移动表单
        // The closeShopChoose action id ties the chooser's return value to closedCallBack.
        param.setCloseCallBack(new CloseCallBack(this, "closeShopChoose"));
        this.getView().showForm(param);
    }

    /**
     * 获取单据的客户
     */
    private Object getBillCustomer() {
        // Looks up the customer of the bill that owns the selected entry.
        Object entryPk = this.getClickRowPk();
        QFilter filter = new QFilter("id", "=", 0L);
        if (entryPk != null) {
            filter = new QFilter("id", "=", Long.parseLong(entryPk.toString()));
        }
        DynamicObject rs = QueryServiceHelper.queryOne("mem_market_costapplyentry", "id,bill,bill.customer.id", filter.toArray());
        return rs.get("bill.customer.id");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // The returned shop id is ignored when it is null or when no mem_shopmanage record has it.
        // Otherwise it is saved on the selected entry, and locate() triggers a reload so the row
        // shows the shop and its distance.
        if ("closeShopChoose".equals(e.getActionId())) {
            Object shopId = e.getReturnData();
            if (shopId == null) {
                return;
            }
            if (!QueryServiceHelper.exists("mem_shopmanage", shopId)) {
                return;
            }
            saveShop(shopId);
            ((MobileFormView) this.getView()).locate();
        }

    }

    private void saveShop(Object shopId) {
        // The entry is taken from the current selection, so this relies on the row chosen before
        // the shop chooser opened still being selected.
        Object entryId = this.getClickRowPk();
        if (entryId != null) {
            DynamicObject entry = BusinessDataServiceHelper.loadSingle(entryId, "mem_market_costapplyentry");
            entry.set("shop", shopId);
            SaveServiceHelper.save(new DynamicObject[]{entry});
            this.getView().showSuccessNotification(ResManager.loadKDString("门店指定成功！", "ToBeExecutedMobListPlugin_6", "drp-mem-formplugin", new Object[0]));
        }
    }

    /**
     * Returns the entrypk of the first selected row; when no row is selected it shows a prompt and
     * returns null.
     */
    private Object getClickRowPk() {
        CardEntry ce = this.getView().getControl(ENTRY_ENTITY);
        int[] rows = ce.getSelectRows();
        if (rows.length == 0) {
            this.getView().showMessage(ResManager.loadKDString("请选择一行！", "ToBeExecutedMobListPlugin_3", "drp-mem-formplugin", new Object[0]));
            return null;
        }
        int rowIndex = rows[0];
        DynamicObject rowData = this.getModel().getEntryRowEntity(ENTRY_ENTITY, rowIndex);
        return rowData.get("entrypk");
    }

}
