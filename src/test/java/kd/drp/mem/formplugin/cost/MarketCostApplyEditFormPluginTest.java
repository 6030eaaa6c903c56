/*
 * Checks the market cost apply bill's edit plug-in by opening bill forms in a test host and
 * reading back field values, visibility, enabled state, messages and opened forms. Each test first
 * stores rows such as customers, shops, items, expense types and execution records, and then opens
 * bill 50 in EDIT or VIEW status or a new bill in ADDNEW status. Field changes go through the
 * model's setValue and buttons go through invokeOperation, so each assertion shows how the plug-in
 * reacted. The helpers below fix the bill pk at 50 and the customer at 1, and the entry helper
 * takes the entry id as given.
 */
package kd.drp.mem.formplugin.cost;

import static java.util.Arrays.asList;
import static kd.drp.mem.formplugin.cost.Host.amount;
import static kd.drp.mem.formplugin.cost.Host.bd;
import static kd.drp.mem.formplugin.cost.Host.day;
import static kd.drp.mem.formplugin.cost.Host.obj;
import static kd.drp.mem.formplugin.cost.Host.row;
import static kd.drp.mem.formplugin.cost.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.Store;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import net.sf.json.JSONObject;

public class MarketCostApplyEditFormPluginTest {

    @Before
    public void setUp() {
        // Clears what the previous test stored. Customer 1 is then stored as a non-inner org,
        // because every bill() points at it and the customer F7 filter test expects it to be
        // listed.
        Host.reset();
        row("mem_customer", 1L, "isinnerorg", false);
    }

    /** Bill 50 of customer 1, stored. */
    private static void bill(Object... pairs) {
        // The customer is set after the pairs, so customer 1 replaces any customer passed in
        // pairs.
        row("mem_market_costapply", 50L, pairs).set("customer", 1L);
    }

    private static DynamicObject entry(long id, Object... pairs) {
        // Entry ids are what execution rows refer to and what viewexecdetail passes on, so each
        // test gives them explicitly, from 51 upward.
        return Host.with(obj("mem_market_costapplyentry", "id", id), pairs);
    }

    private static FormView edit() {
        return Host.bill(OperationStatus.EDIT, 50L);
    }

    private static FormView create() {
        return Host.bill(OperationStatus.ADDNEW, null);
    }

    @Test
    public void newBillIsUnexecutedWithTheConfiguredFieldsHidden() {
        FormView view = create();
        assertEquals("A", view.getModel().getValue("execstatus"));
        assertEquals("", view.getModel().getValue("freezestatus"));
        assertFalse(view.visible.get("qty"));
        assertFalse(view.visible.containsKey("amtapproved"));
    }

    private static DynamicObject config(String field, boolean display) {
        // Builds one line of an expense type's field configuration: the field by its number,
        // whether it is shown, and "required" only for qty.
        return obj("config", "fieldname", obj("field", "number", field), "isdisplay", display, "isrequired", "qty".equals(field));
    }

    @Test
    public void expenseTypeShowsItsFieldsAndPricesRowsFromTheirCostPrice() {
        // Type 40 shows qty, price and costprice and makes qty required. Type 41 hides price. Row
        // 0 has price 0 and row 1 has price 20, and both have cost price 12.5.
        row("mem_expensetype", 40L, "mem_billconfigentrys", rows(config("qty", true), config("price", true), config("costprice", true)));
        row("mem_expensetype", 41L, "mem_billconfigentrys", rows(config("price", false), config("costprice", true)));
        bill("entryentity", rows(entry(51L, "costprice", bd("12.5"), "price", bd("0")), entry(52L, "costprice", bd("12.5"), "price", bd("20"))));
        FormView view = edit();
        IDataModel model = view.getModel();
        model.setValue("expensetype", 40L);
        assertTrue(view.visible.get("qty") && ((FieldEdit) view.getControl("qty")).isMustInput());
        // amount is not in type 40's configuration and comes out explicitly hidden (false), not
        // left untouched.
        assertFalse(view.visible.get("amount"));
        assertTrue(JSONObject.fromObject(view.pageCache.get("entryDisplayMap")).getBoolean("costprice"));
        // With price shown, the zero price of row 0 takes its cost price 12.5, while row 1 keeps
        // its own 20.
        assertEquals("12.5", amount(model.getValue("price", 0)));
        assertEquals("20", amount(model.getValue("price", 1)));
        model.setValue("expensetype", 41L);
        // Once type 41 hides price, row 1's price of 20 is replaced by its cost price 12.5 as
        // well.
        assertEquals("12.5", amount(model.getValue("price", 1)));
    }

    @Test
    public void auditedBillLocksShopsAndEntryButtonsUnlessViewed() {
        bill("billstatus", "E", "entryentity", rows(entry(51L)));
        FormView view = edit();
        // With billstatus E in EDIT status, shop and both entry toolbar buttons are disabled.
        // Opening the same stored bill in VIEW status leaves all three enabled.
        assertFalse(view.isEnabled(-1, "shop") || view.isEnabled(-1, "tblnewentry") || view.isEnabled(-1, "tbldeleteentry"));
        view = Host.bill(OperationStatus.VIEW, 50L);
        assertTrue(view.isEnabled(-1, "shop") && view.isEnabled(-1, "tblnewentry") && view.isEnabled(-1, "tbldeleteentry"));
    }

    @Test
    public void execDetailLinkShowsOnExecutedRowsOnly() {
        DynamicObject executed = entry(52L);
        bill("entryentity", rows(entry(51L), executed));
        // Execution 90 refers to entry 52 only, so only the second row's first operation link
        // should show.
        row("mem_marketcostexecute", 90L, "costapplyentry", executed);
        OperationColumn column = edit().getControl("operationcolum");
        assertFalse(column.rows.get(0).get(0).isVisible());
        assertTrue(column.rows.get(1).get(0).isVisible());
    }

    @Test
    public void copyStartsOverWithUnapprovedAmounts() {
        // The source carries approved, refunded and frozen values and a bill date ten days back,
        // so the test can check which of them the copy resets.
        bill("billdate", day(-10), "totalamount", bd("100"), "totalamtapproved", bd("30"), "totalamtunapproved", bd("70"),
                "totalrefundamount", bd("5"), "execstatus", "B", "freezestatus", "B", "freezedate", day(-3),
                "entryentity", rows(entry(51L, "amount", bd("100"), "amtapproved", bd("30"), "amtunapproved", bd("70"),
                        "refundamount", bd("5"), "entrybegindate", day(-5), "entryenddate", day(5))));
        FormView view = edit();
        view.invokeOperation("copy", null);
        IDataModel copy = view.openedForms.get(0).getModel();
        DynamicObject row = copy.getEntryRowEntity("entryentity", 0);
        // The copy's unapproved amount is the full amount of 100, not the source's 70, because
        // approval is dropped along with the refund and the row dates.
        assertEquals("100", amount(row.get("amtunapproved")));
        assertEquals(asList(null, null, null, null), asList(row.get("amtapproved"), row.get("refundamount"), row.get("entrybegindate"), row.get("entryenddate")));
        assertEquals("100", amount(copy.getValue("totalamtunapproved")));
        assertEquals(asList(null, null, null), asList(copy.getValue("totalamtapproved"), copy.getValue("totalrefundamount"), copy.getValue("freezedate")));
        assertEquals(asList("A", ""), asList(copy.getValue("execstatus"), copy.getValue("freezestatus")));
        // The bill date of the copy is today or later, not the source's date ten days back.
        assertFalse(((Date) copy.getValue("billdate")).before(day(0)));
    }

    private static ListShowParameter click(FormView view, String key) {
        // Clicking a base data field gives the list parameters of its F7. In this test host the
        // call returns null when the plug-in refuses to open the list.
        return ((BasedataEdit) view.getControl(key)).click();
    }

    private static boolean lists(ListShowParameter list, DynamicObject row) {
        // Only the first QFilter of the list is tested against the row.
        return list.getListFilterParameter().getQFilters().get(0).test(row);
    }

    @Test
    public void f7ListsAreFiltered() {
        DynamicObject inner = row("mem_customer", 2L, "isinnerorg", true);
        DynamicObject shop = row("mem_shopmanage", 10L, "channel", 1L, "enabled", true);
        DynamicObject disabled = row("mem_shopmanage", 11L, "channel", 1L, "enabled", false);
        // Shop 12 is enabled but belongs to channel 2, the inner customer, so only shop 10 fits
        // customer 1 and the enabled filter.
        DynamicObject other = row("mem_shopmanage", 12L, "channel", inner, "enabled", true);
        FormView view = create();
        ListShowParameter customers = click(view, "customer");
        assertTrue(lists(customers, Store.get("mem_customer", 1L)));
        assertFalse(lists(customers, inner));

        // Without a customer the shop F7 does not open, and a tip is shown instead.
        assertNull(click(view, "shop"));
        assertEquals(asList("tip: 请先选择客户"), view.messages);
        view.getModel().setValue("customer", 1L);
        ListShowParameter shops = click(view, "shop");
        assertTrue(shops.isMultiSelect());
        assertTrue(lists(shops, shop));
        assertFalse(lists(shops, disabled) || lists(shops, other));
        view.getModel().setValue("billstatus", "E");
        // After the bill is audited (billstatus E), the shop F7 is single-select.
        assertFalse(click(view, "shop").isMultiSelect());

        ListShowParameter items = click(view, "iteminfo");
        assertTrue(lists(items, obj("mem_iteminfo", "isonsell", true)));
        assertFalse(lists(items, obj("mem_iteminfo", "isonsell", false)));
    }

    @Test
    public void rowAmountsAndTotalsFollowQtyPriceAndApproval() {
        IDataModel model = create().getModel();
        model.setValue("costprice", bd("3.455"), 0);
        model.setValue("qty", 8, 0);
        model.setValue("price", bd("12.5"), 0);
        // amount = qty × price = 8 × 12.5 = 100, and costamount = 8 × 3.455 = 27.64.
        assertEquals("100", amount(model.getValue("amount", 0)));
        assertEquals("27.64", amount(model.getValue("costamount", 0)));
        assertEquals("100", amount(model.getValue("amtunapproved", 0)));
        model.setValue("amtapproved", bd("30"), 0);
        // amtunapproved = amount − amtapproved: 100 − 30 = 70, and after amount becomes 120 it is
        // 120 − 30 = 90.
        assertEquals("70", amount(model.getValue("amtunapproved", 0)));
        model.setValue("amount", bd("120"), 0);
        assertEquals("90", amount(model.getValue("amtunapproved", 0)));
        assertEquals("120", amount(model.getValue("totalamount")));
        assertEquals("120", amount(model.getValue("totalamtunapproved")));
    }

    @Test
    public void itemAndMaterialBringUnitsAndCostPrice() {
        row("mem_unit", 30L);
        row("mem_unit", 31L);
        // Item 20 carries the units and a cost price of 12.5. Material 21 carries only a cost
        // price of 4.
        row("mem_iteminfo", 20L, "costprice", bd("12.5"), "baseunit", 30L, "assistunit", 31L);
        row("mem_material", 21L, "costprice", bd("4"));
        IDataModel model = create().getModel();
        model.setValue("qty", 2, 0);
        model.setValue("iteminfo", 20L, 0);
        DynamicObject row = model.getEntryRowEntity("entryentity", 0);
        assertEquals(asList(30L, 31L), asList(row.getLong("baseunit"), row.getLong("assistunit")));
        // The item's cost price also becomes the price. With qty 2, costamount and amount are both
        // 2 × 12.5 = 25.
        assertEquals(asList("12.5", "12.5", "25", "25"), asList(amount(row.get("costprice")), amount(row.get("price")),
                amount(row.get("costamount")), amount(row.get("amount"))));
        model.setValue("material", 21L, 0);
        // Choosing the material then overwrites the cost price and price with 4, and costamount
        // becomes 2 × 4 = 8.
        assertEquals(asList("4", "4", "8"), asList(amount(row.get("costprice")), amount(row.get("price")), amount(row.get("costamount"))));
    }

    @Test
    public void customerClearsEveryShopAndSaleQtysGiveTheReachRate() {
        row("mem_shopmanage", 10L);
        row("mem_customer", 2L);
        bill("entryentity", rows(entry(51L, "shop", 10L), entry(52L, "shop", 10L)));
        IDataModel model = edit().getModel();
        model.setValue("customer", 2L);
        // A new customer clears the shop on every row, because the old shops may not belong to the
        // new customer.
        assertEquals(asList(null, null), asList(model.getValue("shop", 0), model.getValue("shop", 1)));
        model.setValue("actualsaleqty", 45, 0);
        // The reach rate stays empty until a plan quantity is there to divide by. Once it is, the
        // rate is 45 / 60 = 75 percent.
        assertNull(model.getValue("reachrate", 0));
        model.setValue("plansaleqty", 60, 0);
        assertEquals("75", amount(model.getValue("reachrate", 0)));
    }

    @Test
    public void rowDatesBeforeTodayAreRefusedAndGiveTheHeaderDates() {
        FormView view = create();
        IDataModel model = view.getModel();
        // Adds a second row so the date checks can be seen on row indexes 0 and 1. The messages
        // number rows from 1.
        model.batchCreateNewEntryRow("entryentity", 1);
        model.setValue("entrybegindate", day(-1), 0);
        model.setValue("entrybegindate", day(2), 0);
        model.setValue("entryenddate", day(1), 0);
        model.setValue("entryenddate", day(-1), 1);
        // Each refused date is left out: yesterday as a begin date, day 1 as an end date before
        // the begin date of day 2, and yesterday as row 2's end date.
        assertEquals(asList(day(2), null, null), asList(model.getValue("entrybegindate", 0), model.getValue("entryenddate", 0), model.getValue("entryenddate", 1)));
        assertEquals(asList("message: 第1行开始日期不能小于当前日期.", "message: 第1行结束日期不能小于开始日期.", "message: 第2行结束日期必须大于当前日期."), view.messages);

        model.setValue("entrybegindate", day(1), 1);
        model.setValue("entryenddate", day(5), 0);
        model.setValue("entryenddate", day(3), 1);
        // Header dates take the earliest row begin date (day 1, from row 1) and the latest row end
        // date (day 5, from row 0).
        assertEquals(asList(day(1), day(5)), asList(model.getValue("begindate"), model.getValue("enddate")));
    }

    @Test
    public void unfreezeIsRefusedWhileAWorkflowRuns() {
        bill("entryentity", rows(entry(51L)));
        FormView view = edit();
        view.invokeOperation("btnunfreeze", null);
        // With no workflow running, btnunfreeze goes ahead. After a workflow is started for bill
        // 50, unfreeze is refused with a message.
        assertTrue(view.operations.containsKey("btnunfreeze"));
        WorkflowServiceHelper.start(50L);
        view.invokeOperation("unfreeze", null);
        assertFalse(view.operations.containsKey("unfreeze"));
        assertEquals(asList("message: 已提交解冻工作流"), view.messages);
    }

    @Test
    public void changeshopLeavesShopsOfBegunRowsLocked() {
        bill("billstatus", "E", "entryentity", rows(entry(51L, "entrybegindate", day(-1)), entry(52L, "entrybegindate", day(1))));
        FormView view = edit();
        view.invokeOperation("changeshop", null);
        // Row 0 began yesterday, so its shop stays locked. Row 1 begins tomorrow, so it can change
        // shop.
        assertTrue(view.isEnabled(-1, "shop") && view.isEnabled(1, "shop"));
        assertFalse(view.isEnabled(0, "shop"));

        bill("billstatus", "E", "entryentity", rows(entry(51L, "entrybegindate", day(-1)), entry(52L)));
        view = edit();
        view.invokeOperation("changeshop", null);
        // Here row 1 has no begin date, so no row begins after today, and changeshop is refused
        // with an error.
        assertFalse(view.operations.containsKey("changeshop") || view.isEnabled(-1, "shop"));
        assertEquals(asList("error: 当前时间大于所有的开始时间,不能变更门店"), view.messages);
    }

    @Test
    public void scopesaveSavesWithTheScopeOption() {
        bill("entryentity", rows(entry(51L)));
        FormView view = edit();
        view.getModel().setValue("billno", "FY-2");
        view.invokeOperation("scopesave", null);
        // scopesave runs no operation of its own. It runs save with isExecScopeSave set to "TRUE",
        // and that save writes the changed bill number to the store.
        assertFalse(view.operations.containsKey("scopesave"));
        assertEquals("TRUE", view.operations.get("save").getVariableValue("isExecScopeSave"));
        assertEquals("FY-2", Store.get("mem_market_costapply", 50L).getString("billno"));
    }

    @Test
    public void submitAuditCloseAndConfirmRefreshTheView() {
        FormView view = create();
        for (String key : new String[]{"submit", "audit", "closebill", "confirmchange", "save"}) {
            view.invokeOperation(key, null);
        }
        // Five operations give four refreshes, because save is the only one of them that does not
        // refresh the view.
        assertEquals(4, view.updates);
    }

    @Test
    public void viewexecdetailOpensTheCurrentRowsExecutions() {
        bill("entryentity", rows(entry(51L), entry(52L)));
        FormView view = edit();
        ((BillModel) view.getModel()).setEntryCurrentRowIndex("entryentity", 1);
        view.invokeOperation("viewexecdetail", null);
        FormShowParameter shown = view.shownForms.get(0);
        assertEquals("mem_costexecutedetail", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        // The current row is index 1, so entry 52's id is passed to the execution detail form.
        assertEquals(52L, shown.getCustomParam("COST_APPLY_ENTRYID"));
    }

    @Test
    public void deleteAndAddEntryRecomputeTotalsAndDates() {
        bill("entryentity", rows(entry(51L, "amount", bd("100"), "entrybegindate", day(1), "entryenddate", day(4)),
                entry(52L, "amount", bd("50"), "entrybegindate", day(2), "entryenddate", day(3))));
        FormView view = edit();
        IDataModel model = view.getModel();
        // The row removed is entry 51, as the remaining total of 50 and entry 52's dates from day
        // 2 to day 3 show.
        view.invokeOperation("deleteentry", null);
        assertEquals("50", amount(model.getValue("totalamount")));
        assertEquals(asList(day(2), day(3)), asList(model.getValue("begindate"), model.getValue("enddate")));
        view.invokeOperation("addentry", null);
        // Adding a row gives two rows again and a total amount of 100.
        assertEquals(2, model.getEntryEntity("entryentity").size());
        assertEquals("100", amount(model.getValue("totalamount")));
    }
}
