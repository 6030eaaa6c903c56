/*
 * Base edit-form plug-in for cost bills. After data binding, and whenever expensetype changes, it
 * has CostAppFormUtil.displayEntry apply the expense type's field settings to the entry, then
 * keeps the returned map as JSON in the page cache under entryDisplayMap. For bills in status E, F
 * or G opened in any mode other than VIEW, it disables the entry action controls that subclasses
 * list. The other members are helpers for subclasses: F7 listeners and filters, row lookups and
 * model get/set shortcuts.
 */
package kd.drp.mem.formplugin.cost;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.drp.mem.common.BizBillStatusEnum;

import net.sf.json.JSONObject;

/**
 * 费用单据编辑界面插件基类
 */
public class CostFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Key of the entry whose fields displayEntry configures; subclasses with another entry
     * override it.
     */
    protected String getEntryKey() {
        return "entryentity";
    }

    /**
     * 已审核、部分回冲、已关闭时不可用的分录按钮
     */
    protected String[] getEntryActionControl() {
        // With this empty default the lock in afterBindData changes nothing until a subclass
        // returns control keys.
        return new String[0];
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs before the status check, so the field settings apply whatever the bill status.
        cacheEntryDisplayMap();
        String value = (String) this.getValue("billstatus");
        // VIEW is skipped; in other modes, e.g. editing a bill with billstatus E, the listed
        // controls are disabled.
        if (getView().getFormShowParameter().getStatus() != OperationStatus.VIEW
                && (BizBillStatusEnum.AUDIDPASS.getValue().equals(value) || BizBillStatusEnum.PARTREFUND.getValue().equals(value)
                || BizBillStatusEnum.CLOSED.getValue().equals(value))) {
            this.getView().setEnable(Boolean.FALSE, -1, getEntryActionControl());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only a change of expensetype rebuilds the cached map; other fields leave it as it is.
        if ("expensetype".equals(e.getProperty().getName())) {
            cacheEntryDisplayMap();
        }
    }

    /**
     * 按费用类型显示分录字段，并缓存显示设置 entryDisplayMap
     */
    private void cacheEntryDisplayMap() {
        DynamicObject expensetype = this.getDynamicObject("expensetype");
        // A cleared expense type passes a null pk; the returned map must not be null, since
        // isEmpty is called on it.
        Map map = CostAppFormUtil.displayEntry(getView(), expensetype == null ? null : expensetype.getPkValue(), getEntryKey());
        // An empty map removes the cache key so an earlier type's settings do not remain; a map
        // {qty=true} is stored as {"qty":true}.
        if (map.isEmpty()) {
            this.getPageCache().remove("entryDisplayMap");
        } else {
            this.getPageCache().put("entryDisplayMap", JSONObject.fromObject(map).toString());
        }
    }

    /**
     * Does nothing by default; subclasses register via addF7Listener and override this to filter.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    /**
     * Each key must name a BasedataEdit control, or the assignment fails with ClassCastException.
     */
    protected void addF7Listener(BeforeF7SelectListener listener, String... keys) {
        for (String key : keys) {
            BasedataEdit edit = this.getControl(key);
            edit.addBeforeF7SelectListener(listener);
        }
    }

    protected void setF7Filter(String key, QFilter filter) {
        BasedataEdit edit = this.getControl(key);
        edit.setQFilter(filter);
    }

    /**
     * 只能选择外部客户
     */
    protected void setOuterCustomerFilter(BeforeF7SelectEvent e, String key) {
        // isinnerorg is compared with "0", so only external customers pass. The same filter goes
        // onto the control and replaces the filter list of the F7 list about to open, whose
        // parameter must be a ListShowParameter.
        QFilter filter = new QFilter("isinnerorg", QCP.equals, "0");
        this.setF7Filter(key, filter);
        List<QFilter> list = new ArrayList<>();
        list.add(filter);
        ((ListShowParameter) e.getFormShowParameter()).getListFilterParameter().setQFilters(list);
    }

    protected int getRowIndex(PropertyChangedArgs e) {
        // Takes the row of the first change only; further changes in the same event are not looked
        // at here.
        return e.getChangeSet()[0].getRowIndex();
    }

    protected DynamicObject getRowInfo(String entryKey, int row) {
        DynamicObjectCollection rows = this.getModel().getEntryEntity(entryKey);
        // Any index outside the entry, such as -1, gives null instead of an exception.
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    protected Object getValue(String key) {
        return this.getModel().getValue(key);
    }

    protected Object getValue(String key, int row) {
        return this.getModel().getValue(key, row);
    }

    protected void setValue(String key, Object value) {
        this.getModel().setValue(key, value);
    }

    protected void setValue(String key, Object value, int row) {
        this.getModel().setValue(key, value, row);
    }

    protected DynamicObject getDynamicObject(String key) {
        return (DynamicObject) this.getModel().getValue(key);
    }

    /**
     * Null when the row does not exist or its key field holds no object, else the primary key of
     * the referenced row.
     */
    protected Object getEntryF7PKValue(String entryKey, String key, int row) {
        DynamicObject rowInfo = getRowInfo(entryKey, row);
        DynamicObject value = rowInfo == null ? null : rowInfo.getDynamicObject(key);
        return value == null ? null : value.getPkValue();
    }
}
