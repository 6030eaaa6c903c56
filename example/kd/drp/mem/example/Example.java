/*
 * Builds a small data set in the store and then drives two forms as their user would, printing
 * what their plug-ins produce. The data holds two customers, two located shops of the external
 * customer, an item and an expense type whose field settings hide price and require qty. It also
 * holds an approved bill with three entries and a user bound to the external customer. The mobile
 * list form is opened, sent device locations, tapped and given a chooser answer; the bill form
 * then gets values set field by field. All rows are saved and user 1000 is signed in before any
 * form opens, since MEMUtil reads the current user id.
 */
package kd.drp.mem.example;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.events.LocateEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.drp.mem.formplugin.cost.CostAppFormUtil;

/**
 * Plays the host's part: puts a few rows in the stand-in's store, opens the two forms through the stand-in host,
 * acts as their user and prints what the plug-ins computed.
 */
public class Example {

    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000; the long literal makes the constant
     * a long.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    public static void main(String[] args) {
        Date now = new Date();
        // Customer 1 is external (isinnerorg false); it is the channel of both shops and, further
        // down, the owner of user 1000's link. Customer 2 is internal.
        DynamicObject outer = row("mem_customer", 1L, "name", "Outer Trading", "isinnerorg", false);
        row("mem_customer", 2L, "name", "Own Sales Dept", "isinnerorg", true);
        // Coordinates are longitude then latitude; both shops are enabled and belong to customer
        // 1, so they differ only in position.
        DynamicObject near = row("mem_shopmanage", 10L, "name", "Shop Futian", "channel", outer, "enabled", true,
                "longitude", new BigDecimal("114.0550"), "latitude", new BigDecimal("22.5430"));
        DynamicObject far = row("mem_shopmanage", 11L, "name", "Shop Luohu", "channel", outer, "enabled", true,
                "longitude", new BigDecimal("114.1310"), "latitude", new BigDecimal("22.5480"));
        DynamicObject unit = row("mem_unit", 30L, "name", "pcs");
        // Cost price 12.50 is the value the later "price from the cost price" line prints against;
        // base and assist unit both point to unit 30.
        DynamicObject item = row("mem_iteminfo", 20L, "name", "Shelf display", "modelnum", "SD-1", "isonsell", true,
                "costprice", new BigDecimal("12.50"), "baseunit", unit, "assistunit", unit);
        DynamicObject type = new DynamicObject("mem_expensetype");
        // Builds the field settings of expense type 40 as entry rows: every field is displayed
        // except price, and only qty is required.
        for (String field : new String[]{"qty", "price", "amount", "costprice", "costamount"}) {
            DynamicObject config = new DynamicObject("mem_billconfigentry");
            // fieldname points to a saved bos_entityfield row with no id, whose number is the
            // entry field key the setting applies to.
            config.set("fieldname", row("bos_entityfield", null, "number", field));
            config.set("isdisplay", !"price".equals(field));
            config.set("isrequired", "qty".equals(field));
            type.getDynamicObjectCollection("mem_billconfigentrys").add(config);
        }
        set(type, "id", 40L, "name", "Display fee", "isexecute", true);
        DynamicObject bill = new DynamicObject("mem_market_costapply");
        // Bill 50 (billstatus E, BizBillStatusEnum.AUDIDPASS) gets entries 51, 52 and 53 with
        // amounts 300, 200 and 100 (300 - 100 × i) and the shops near, far and none. Each entry
        // runs from one day ago to seven days ahead, so now lies inside every period.
        Object[] shops = {near, far, null};
        for (int i = 0; i < shops.length; i++) {
            bill.getDynamicObjectCollection("entryentity").add(set(new DynamicObject("mem_market_costapplyentry"), "id", 51L + i,
                    "shop", shops[i], "iteminfo", item, "amount", new BigDecimal(300 - 100 * i),
                    "entrybegindate", new Date(now.getTime() - DAY), "entryenddate", new Date(now.getTime() + 7 * DAY)));
        }
        set(bill, "id", 50L, "billno", "FY-0001", "billstatus", "E", "customer", outer, "expensetype", type);
        // Org 601 sits under org 600 because its long number extends 01!02 by one more !-separated
        // part; user 1000's main org is 600.
        row("bos_adminorg_structure", 61L, "org", 600L, "longnumber", "01!02");
        row("bos_adminorg_structure", 62L, "org", 601L, "longnumber", "01!02!01");
        row("bos_user", 1000L, "mainorg", 600L);
        // Binds user 1000 to customer 1 as a non-dispatcher, so MEMUtil.getCustomerIds puts
        // customer 1 under SUPPLIER and leaves OWNER empty.
        row("dbd_drp_user", 70L, "sysuser", 1000L, "owner", outer, "isdispatcher", false);
        // Signs in user 1000, whose rows were saved above; the forms open only after this, so they
        // run as that user.
        RequestContext.get().setCurrUserId(1000L);

        System.out.println("== mem_tobeexecutedlistmob opened, distances from the default point");
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setFormId("mem_tobeexecutedlistmob");
        MobileFormView list = (MobileFormView) FormView.open(listParameter);
        printRows(list);
        System.out.println("== the device answers: near Shop Luohu");
        // Empties the record of client calls before the location arrives, so only calls made after
        // it remain.
        list.clientCalls.clear();
        // By DistanceAndLocationUtil.getDistance, the located point 114.1250, 22.5450 is about
        // 0.70km from Shop Luohu and about 7.19km from Shop Futian.
        list.located(new LocateEvent.MobLocation(new BigDecimal("114.1250"), new BigDecimal("22.5450"), "440300"));
        printRows(list);
        // The entry without a shop is found by its empty shopname; its entrypk is kept so the
        // entry can be looked up again by key rather than by row number.
        int noShop = rowOf(list, "shopname", "");
        Object entryId = list.getModel().getValue("entrypk", noShop);
        System.out.println("== tap the row without a shop (row " + noShop + "), choose Shop Futian in the chooser");
        ((CardEntry) list.getControl("entryentity")).tap(noShop);
        // shownForms index 0 is the first form the list showed after the tap, the chooser, which
        // carries the customer and the entry id as custom parameters.
        FormShowParameter chooser = list.shownForms.get(0);
        System.out.println("shown: " + chooser.getFormId() + " customerId=" + chooser.getCustomParam("customerId")
                + " entryId=" + chooser.getCustomParam("entryId"));
        list.clientCalls.clear();
        // Closing the chooser with 10L hands back Shop Futian's id as the chosen value.
        list.closeShownForm(chooser, 10L);
        list.located(new LocateEvent.MobLocation(new BigDecimal("114.1250"), new BigDecimal("22.5450"), "440300"));
        printRows(list);
        System.out.println("messages: " + list.messages);
        System.out.println("== tap that entry again");
        ((CardEntry) list.getControl("entryentity")).tap(rowOf(list, "entrypk", entryId));
        System.out.println("shown: " + list.shownForms.get(1).getFormId() + " applyEntryId=" + list.shownForms.get(1).getCustomParam("applyEntryId"));

        System.out.println("== mem_market_costapply, a new bill: customer, expense type, item, qty 8, price 12.80");
        FormShowParameter billParameter = new FormShowParameter();
        billParameter.setFormId("mem_market_costapply");
        FormView form = FormView.open(billParameter);
        IDataModel model = form.getModel();
        // hidden lists the keys the view holds as invisible, here before any expense type is
        // chosen.
        System.out.println("execstatus=" + model.getValue("execstatus") + " hidden before the expense type: " + hidden(form));
        // Values are given as ids: customer 1, expense type 40, and item 20 on entry row 0.
        // Setting expensetype is what lets CostFormPlugin.propertyChanged rebuild the
        // entryDisplayMap printed below.
        model.setValue("customer", 1L);
        model.setValue("expensetype", 40L);
        model.setValue("iteminfo", 20L, 0);
        model.setValue("qty", 8, 0);
        // entryDisplayMap is the JSON that CostFormPlugin.cacheEntryDisplayMap keeps in the page
        // cache; it is absent while displayEntry returns an empty map.
        System.out.println("hidden now: " + hidden(form) + " entryDisplayMap=" + form.pageCache.get("entryDisplayMap"));
        System.out.println("price from the cost price: " + model.getValue("price", 0));
        // Overrides the price copied from the cost price; the loop then prints the unit name and
        // the amounts stored on row 0.
        model.setValue("price", new BigDecimal("12.80"), 0);
        for (String key : new String[]{"baseunit.name", "costprice", "costamount", "amount", "amtunapproved"}) {
            System.out.println("row 0 " + key + " = " + model.getEntryRowEntity("entryentity", 0).get(key));
        }
        System.out.println("totalamount=" + model.getValue("totalamount") + " totalamtunapproved=" + model.getValue("totalamtunapproved"));
        // Opening the shop F7 from its control and printing its list filters shows which shops the
        // plug-in lets the user pick.
        System.out.println("shop F7 list filter: " + ((BasedataEdit) form.getControl("shop")).click().getListFilterParameter().getQFilters());
        // User 1000 is a non-dispatcher bound only to external customer 1, the case in which
        // CostAppFormUtilTest expects the filter to admit customer 1's bills.
        System.out.println("== CostAppFormUtil.getMobSetFilter for user 1000: " + CostAppFormUtil.getMobSetFilter());
    }

    /**
     * Sets alternating key and value pairs on the row and saves it at once; pairs need even length
     * and String keys, and the row is returned so calls can nest.
     */
    private static DynamicObject set(DynamicObject row, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Creates a row of the entity with the given id (null allowed) and saves it twice: once with
     * only the id, then again after the pairs are set.
     */
    private static DynamicObject row(String entity, Long id, Object... pairs) {
        return set(set(new DynamicObject(entity), "id", id), pairs);
    }

    /**
     * Returns the first row whose value under key equals value; value must be non-null and must
     * occur, as the scan stops only on a match.
     */
    private static int rowOf(FormView list, String key, Object value) {
        int row = 0;
        while (!value.equals(list.getModel().getValue(key, row))) {
            row++;
        }
        return row;
    }

    /**
     * Joins the keys whose visible flag is false, separated by spaces, e.g. {qty=true,
     * price=false} gives "price"; the result is empty when all are visible.
     */
    private static String hidden(FormView form) {
        StringBuilder keys = new StringBuilder();
        form.visible.forEach((key, visible) -> keys.append(visible ? "" : key + " "));
        return keys.toString().trim();
    }

    /**
     * Prints each row index with the labels the list shows for it, in the iteration order of
     * rowLabels.
     */
    private static void printRows(FormView list) {
        list.rowLabels().forEach((row, labels) -> System.out.println("row " + row + ": " + labels));
    }
}
