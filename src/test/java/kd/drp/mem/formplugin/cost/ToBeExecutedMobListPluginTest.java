/*
 * Checks the mobile list of cost apply entries waiting to be executed. It stores audited bills of
 * customer 1, opens the list through the test host and reads its card rows by their entrypk
 * strings, their labels, panel visibility, messages and opened forms. The row order depends on the
 * shop distance, which is recomputed when a device location arrives through located. The search
 * box, the date range parameters and the system property mem.splitmdeapp change which rows are
 * listed. Tapping a row checks the entry's stored dates, then opens a shop chooser, the current
 * user's latest execution or a new execution, and closing the chooser stores the shop and reloads
 * the list.
 */
package kd.drp.mem.formplugin.cost;

import static java.util.Arrays.asList;
import static kd.drp.mem.formplugin.cost.Host.bd;
import static kd.drp.mem.formplugin.cost.Host.day;
import static kd.drp.mem.formplugin.cost.Host.obj;
import static kd.drp.mem.formplugin.cost.Host.row;
import static kd.drp.mem.formplugin.cost.Host.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.LocateEvent.MobLocation;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.list.MobileSearch;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.Store;

public class ToBeExecutedMobListPluginTest {

    /**
     * A fixed device location, used as the position from which shop distances are measured.
     */
    private static final MobLocation LUOHU = new MobLocation(bd("114.125"), bd("22.545"), "440300");

    @Before
    public void setUp() {
        Host.reset();
        row("mem_customer", 1L, "name", "Outer");
        // Shop 10 and shop 11 lie at different distances from LUOHU, so the list order shows the
        // distance sort.
        row("mem_shopmanage", 10L, "name", "Shop Futian", "longitude", bd("113.97"), "latitude", bd("22.54"));
        row("mem_shopmanage", 11L, "name", "Shop Luohu", "longitude", bd("114.13"), "latitude", bd("22.55"));
        row("mem_iteminfo", 20L, "name", "Shelf display", "title", "Shelf title", "modelnum", "SD-1");
        row("mem_iteminfo", 21L, "name", "Poster");
        // Type 40 is executable and type 41 is not. Test bills use type 40 by default.
        row("mem_expensetype", 40L, "name", "Display fee", "isexecute", true);
        row("mem_expensetype", 41L, "isexecute", false);
    }

    /** An audited bill of customer 1 and expense type 40. */
    private static void bill(long id, Object... pairs) {
        // Stored with billstatus E, customer 1 and type 40. The pairs are applied after these
        // defaults, so they can override them.
        Host.save(Host.with(obj("mem_market_costapply", "id", id, "billstatus", "E", "customer", 1L, "expensetype", 40L), pairs));
    }

    /** An entry of item 20 that runs today. */
    private static DynamicObject entry(long id, Object shop, Object... pairs) {
        // The amount 12.345 shows as 12.35 in the labels, and the default dates run from yesterday
        // to tomorrow.
        return Host.with(obj("mem_market_costapplyentry", "id", id, "shop", shop, "iteminfo", 20L, "amount", bd("12.345"),
                "entrybegindate", day(-1), "entryenddate", day(1)), pairs);
    }

    private static List<Object> pks(MobileFormView list) {
        List<Object> pks = new ArrayList<>();
        // entrypk holds the entry id as a string, so the test compares against "51", not 51L.
        list.getModel().getEntryEntity("entryentity").forEach(row -> pks.add(row.get("entrypk")));
        return pks;
    }

    private static void tap(MobileFormView list, String entryPk) {
        ((CardEntry) list.getControl("entryentity")).tap(pks(list).indexOf(entryPk));
    }

    @Test
    public void listShowsTodaysEntriesOfExecutableAuditedBillsNearestFirst() {
        bill(50L, "entryentity", rows(entry(51L, 11L), entry(52L, 10L), entry(53L, null)));
        // None of these entries are listed: bill 60's entries ended yesterday or begin tomorrow,
        // bill 70 has status A, and bill 80's expense type is not executable.
        bill(60L, "billstatus", "F", "entryentity", rows(entry(61L, 10L, "entryenddate", day(-1)), entry(62L, 10L, "entrybegindate", day(1))));
        bill(70L, "billstatus", "A", "entryentity", rows(entry(71L, 10L)));
        bill(80L, "expensetype", 41L, "entryentity", rows(entry(81L, 10L)));
        row("mem_marketcostexecute", 90L, "costapplyentry", Store.get("mem_market_costapplyentry", 51L), "creator", Host.USER);
        row("mem_marketcostexecute", 91L, "costapplyentry", Store.get("mem_market_costapplyentry", 52L), "creator", 7L);
        MobileFormView list = Host.list();
        // The entry with no shop comes first, then the rows by distance: 52 at 0.86 km before 51
        // at 17.33 km.
        assertEquals(asList("53", "52", "51"), pks(list));
        // The row without a shop gets the "未指定门店" name and no distance. Only entry 51, which was
        // executed by the current user, gets the result link; entry 52, executed by user 7, does
        // not.
        assertEquals("{0={lb_amount=12.35, lb_costtype=Display fee, lb_itemname=Shelf display, lb_modelnum=SD-1, lb_shopname=未指定门店}, "
                + "1={lb_amount=12.35, lb_costtype=Display fee, lb_distance=0.86km, lb_itemname=Shelf display, lb_modelnum=SD-1, lb_shopname=Shop Futian}, "
                + "2={lb_amount=12.35, lb_costtype=Display fee, lb_distance=17.33km, lb_itemname=Shelf display, lb_link=查看结果, lb_modelnum=SD-1, lb_shopname=Shop Luohu}}",
                list.rowLabels().toString());
        assertEquals(asList(true, false), asList(list.visible.get("flexpanelap"), list.visible.get("flexpanelap2")));

        list = Host.list("customerId", "2");
        // Customer 2 has no bills, so the empty panel replaces the list panel.
        assertTrue(pks(list).isEmpty());
        assertEquals(asList(false, true), asList(list.visible.get("flexpanelap"), list.visible.get("flexpanelap2")));
    }

    @Test
    public void dateRangeTakesBillsStartingInItOrRunningAtItsStart() {
        bill(50L, "begindate", day(2), "enddate", day(20), "entryentity", rows(entry(51L, 10L, "entryenddate", day(-1))));
        bill(60L, "begindate", day(-8), "enddate", day(-5), "entryentity", rows(entry(61L, 10L)));
        bill(70L, "begindate", day(-8), "enddate", day(-6), "entryentity", rows(entry(71L, 10L)));
        bill(80L, "begindate", day(6), "enddate", day(9), "entryentity", rows(entry(81L, 10L)));
        // For the range day −5 to day 5, bill 50 begins inside it and bill 60 ends on its first
        // day. Bill 70 ends before the range and bill 80 begins after it. Bill 50's entry ended
        // yesterday but is still listed.
        assertEquals(asList("51", "61"), pks(Host.list("beginDate", day(-5), "endDate", day(5))));
    }

    @Test
    public void deviceLocationReordersTheListOrTipsWhenMissing() {
        bill(50L, "entryentity", rows(entry(51L, 11L), entry(52L, 10L)));
        MobileFormView list = Host.list();
        list.located(LUOHU);
        // Measured from LUOHU, shop 11 (entry 51) is nearer than shop 10, which reverses the
        // default order.
        assertEquals(asList("51", "52"), pks(list));
        ((MobileSearch) list.getControl("mobilesearchap")).search("Futian");
        list.located(null);
        assertEquals(asList("tip: 未获取到手机定位信息！"), list.messages);
        // Without a location, a tip is shown and the search filter still applies.
        assertEquals(asList("52"), pks(list));
    }

    private static List<Object> search(MobileFormView list, String text) {
        ((MobileSearch) list.getControl("mobilesearchap")).search(text);
        list.located(LUOHU);
        return pks(list);
    }

    @Test
    public void searchMatchesShopOrItemNameOrItemTitle() {
        bill(50L, "entryentity", rows(entry(51L, 11L, "iteminfo", 21L), entry(52L, 10L)));
        MobileFormView list = Host.list();
        assertEquals(asList("52"), search(list, " Futian "));
        assertEquals(asList("51"), search(list, "Poster"));
        // The search text is trimmed, it matches the shop name or the item name, and an empty text
        // lists every row.
        assertEquals(asList("51", "52"), search(list, ""));
        System.setProperty("mem.splitmdeapp", "true");
        try {
            // Only with mem.splitmdeapp set does the item title "Shelf title" also match. The
            // property is cleared in finally so the following tests do not see it.
            assertEquals(asList("52"), search(list, "title"));
        } finally {
            System.clearProperty("mem.splitmdeapp");
        }
    }

    @Test
    public void rowTapChecksTheDatesThenChoosesAShopOrOpensTheExecution() {
        bill(50L, "entryentity", rows(entry(51L, 10L), entry(52L, null), entry(53L, 11L)));
        DynamicObject executed = Store.get("mem_market_costapplyentry", 51L);
        row("mem_marketcostexecute", 90L, "costapplyentry", executed, "creator", Host.USER, "createtime", day(-2));
        row("mem_marketcostexecute", 91L, "costapplyentry", executed, "creator", Host.USER, "createtime", day(-1));
        // Execution 92 is the newest but was made by user 7. Execution 91 is the newest one by the
        // current user.
        row("mem_marketcostexecute", 92L, "costapplyentry", executed, "creator", 7L, "createtime", day(0));
        MobileFormView list = Host.list();
        tap(list, "52");
        tap(list, "51");
        tap(list, "53");
        FormShowParameter chooser = list.shownForms.get(0);
        // The entry with no shop opens the shop chooser for customer 1 and entry "52", and its
        // result comes back under the closeShopChoose action.
        assertEquals(asList("mem_shopmanlistmob", 1L, "52", "closeShopChoose"), asList(chooser.getFormId(),
                chooser.getCustomParam("customerId"), chooser.getCustomParam("entryId"), chooser.getCloseCallBack().getActionId()));
        MobileBillShowParameter execution = (MobileBillShowParameter) list.shownForms.get(1);
        // The executed entry opens its latest execution by the current user, 91, in VIEW status.
        // Entry 53 opens a new execution with no pk.
        assertEquals(asList("mem_costexecute_editmob", 91L, OperationStatus.VIEW), asList(execution.getFormId(), execution.getPkId(), execution.getStatus()));
        MobileBillShowParameter newExecution = (MobileBillShowParameter) list.shownForms.get(2);
        assertEquals(asList("53", null, OperationStatus.ADDNEW), asList(newExecution.getCustomParam("applyEntryId"), newExecution.getPkId(), newExecution.getStatus()));

        // The dates are changed in the store after the list was loaded. Each tap then reads them,
        // is refused with a tip and opens no form.
        Store.get("mem_market_costapplyentry", 53L).set("entrybegindate", day(1));
        tap(list, "53");
        Store.get("mem_market_costapplyentry", 53L).set("entrybegindate", day(-3));
        Store.get("mem_market_costapplyentry", 53L).set("entryenddate", day(-1));
        tap(list, "53");
        assertEquals(asList("tip: 活动时间未到，不允许执行", "tip: 活动时间结束，不允许执行"), list.messages);
        assertEquals(3, list.shownForms.size());
    }

    @Test
    public void chosenShopIsStoredOnTheEntryAndTheListReloaded() {
        bill(50L, "entryentity", rows(entry(51L, null)));
        MobileFormView list = Host.list();
        tap(list, "51");
        FormShowParameter chooser = list.shownForms.get(0);
        list.closeShownForm(chooser, null);
        // Closing the chooser with no value, or with shop 99 that is not stored, leaves the
        // entry's shop empty and shows no message.
        list.closeShownForm(chooser, 99L);
        assertNull(Store.get("mem_market_costapplyentry", 51L).get("shop"));
        assertTrue(list.messages.isEmpty());

        list.closeShownForm(chooser, 10L);
        assertEquals(10L, Store.get("mem_market_costapplyentry", 51L).getLong("shop"));
        assertEquals(asList("success: 门店指定成功！"), list.messages);
        list.located(LUOHU);
        // After the reload, entry 51 shows the chosen shop's name.
        assertEquals("Shop Futian", list.rowLabels().get(0).get("lb_shopname"));
    }
}
