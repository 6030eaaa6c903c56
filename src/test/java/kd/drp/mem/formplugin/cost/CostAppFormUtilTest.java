/*
 * Tests CostAppFormUtil against rows saved through Host. It covers who may see which cost bills,
 * the org-scope filter, field settings per expense type, the entry image list and how the
 * execution detail form is opened. Each test starts from an empty store with user 1000 signed in
 * and three customers. Filters are checked by testing them on unsaved rows built by obj, not by
 * running queries.
 */
package kd.drp.mem.formplugin.cost;

import static kd.drp.mem.formplugin.cost.Host.obj;
import static kd.drp.mem.formplugin.cost.Host.row;
import static kd.drp.mem.formplugin.cost.Host.rows;
import static kd.drp.mem.formplugin.cost.Host.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.ImageList;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class CostAppFormUtilTest {

    private DynamicObject outer;
    private DynamicObject inner;
    private DynamicObject dispatched;

    /**
     * Customer 1 is external and 2 internal; 3 is internal with isdispatcher set, which Host.user
     * copies onto the channel link, making the user a dispatcher of 3.
     */
    @Before
    public void setUp() {
        Host.reset();
        outer = row("mem_customer", 1L, "isinnerorg", false);
        inner = row("mem_customer", 2L, "isinnerorg", true);
        dispatched = row("mem_customer", 3L, "isinnerorg", true, "isdispatcher", true);
    }

    /**
     * Tests a filter against a mem_market_costapply row holding just this one property; e.g. a
     * customer = 1 filter passes customer 1 and fails customer 2.
     */
    private static boolean matches(QFilter filter, String property, Object value) {
        return filter.test(obj("mem_market_costapply", property, value));
    }

    /**
     * True if the filter lets any of the three customers through; false means it blocks them all.
     */
    private static boolean matchesAnyCustomer(QFilter filter) {
        return matches(filter, "customer", 1L) || matches(filter, "customer", 2L) || matches(filter, "customer", 3L);
    }

    @Test
    public void mobSetFilterDependsOnTheKindOfUser() {
        // An external channel user is limited to that customer's bills.
        user(outer);
        QFilter filter = CostAppFormUtil.getMobSetFilter();
        assertTrue(matches(filter, "customer", 1L));
        assertFalse(matches(filter, "customer", 2L));

        Host.reset();
        // A dispatcher gets no filter at all, null.
        user(dispatched);
        assertNull(CostAppFormUtil.getMobSetFilter());

        Host.reset();
        // An internal user is limited by dept to main org 600 and its subtree. Org 601 (01!02!01)
        // passes, while 602 (01!023) fails although its long number starts with the same
        // characters as 01!02.
        user(inner);
        filter = CostAppFormUtil.getMobSetFilter();
        assertTrue(matches(filter, "dept", 600L) && matches(filter, "dept", 601L));
        assertFalse(matches(filter, "dept", 602L));
        // Building the filter must leave DataSet.open at 0.
        assertEquals(0, DataSet.open);

        Host.reset();
        // A user linked both as external and internal, or to no channel at all, gets a filter that
        // matches none of the customers.
        user(outer, inner);
        assertFalse(matchesAnyCustomer(CostAppFormUtil.getMobSetFilter()));
        Host.reset();
        user();
        assertFalse(matchesAnyCustomer(CostAppFormUtil.getMobSetFilter()));
    }

    private FormView view;

    /**
     * Opens a new bill view, attaches it to a bare mobile plug-in and runs setMobSetFilter on a
     * fresh event; the view is kept in a field so tests can check closing and messages.
     */
    private List<QFilter> setFilter() {
        view = Host.bill(OperationStatus.ADDNEW, null);
        AbstractMobFormPlugin ui = new AbstractMobFormPlugin();
        ui.setView(view);
        SetFilterEvent e = new SetFilterEvent();
        CostAppFormUtil.setMobSetFilter(ui, e);
        return e.getQFilters();
    }

    @Test
    public void setSetFilterAddsTheUsersFilterOrClosesTheView() {
        user(outer);
        assertTrue(matches(setFilter().get(0), "customer", 1L));
        Host.reset();
        user(inner);
        assertTrue(matches(setFilter().get(0), "dept", 601L));
        Host.reset();
        user(dispatched);
        // For a dispatcher nothing is added to the event.
        assertTrue(setFilter().isEmpty());

        Host.reset();
        // Both kinds of channel close the view with a message that the user is both internal and
        // external; no channel closes it with a message that none is set.
        user(outer, inner);
        setFilter();
        assertTrue(view.closed);
        assertEquals("message: 用户设置有误，请联系管理员。当前用户既是内部用户，又是外部用户。", view.messages.get(0));
        Host.reset();
        user();
        setFilter();
        assertTrue(view.closed);
        assertEquals("message: 用户设置有误，请联系管理员。当前用户尚未设置所属渠道.", view.messages.get(0));
    }

    @Test(expected = KDBizException.class)
    public void aMainOrgWithoutStructureIsAnError() {
        user(inner);
        // Saves user 1000 again with main org 699, which has no bos_adminorg_structure row, so
        // building the dept filter is expected to throw KDBizException.
        row("bos_user", Host.USER, "mainorg", 699L);
        setFilter();
    }

    @Test
    public void setSetFilterOfAnEventTakesTheExternalCustomers() {
        // Unlike setMobSetFilter, this variant does not reject a user with both kinds of channel:
        // it filters on external customer 1 only.
        user(outer, inner);
        SetFilterEvent e = new SetFilterEvent();
        CostAppFormUtil.setSetFilter(e);
        assertTrue(matches(e.getQFilters().get(0), "customer", 1L));
        assertFalse(matches(e.getQFilters().get(0), "customer", 2L));
    }

    @Test
    public void depScopeFilterTakesTheOrgSubtreeForTheUserOrAnyone() {
        // A scope row passes when its org lies in the subtree of main org 600 and its user is 1000
        // or 0; one passing row is enough for the whole set.
        user(inner);
        QFilter filter = CostAppFormUtil.getDepSopeFilter();
        // 602 with user 7 fails but 601 with user 1000 passes, so the set passes.
        assertTrue(filter.test(scopes(scope(602L, 7L), scope(601L, Host.USER))));
        // User 0 counts as anyone.
        assertTrue(filter.test(scopes(scope(600L, 0L))));
        // 602 is outside the subtree even for user 1000, and 601 fails for user 999.
        assertFalse(filter.test(scopes(scope(602L, Host.USER))));
        assertFalse(filter.test(scopes(scope(601L, 999L))));
    }

    /**
     * Builds an unsaved scope entry row whose execorg and execuser are referenced rows holding
     * only an id.
     */
    private static DynamicObject scope(long org, long user) {
        return obj("execscope", "execorg", obj("bos_org", "id", org), "execuser", obj("bos_user", "id", user));
    }

    private static DynamicObject scopes(DynamicObject... scopes) {
        return obj("mem_costexecscope", "execscopentity", scopes);
    }

    @Test
    public void displayEntryHidesShowsAndRequiresFields() {
        // Expense type 40 shows and requires qty and hides amtapproved.
        row("mem_expensetype", 40L, "mem_billconfigentrys", rows(
                obj("config", "fieldname", obj("field", "number", "qty"), "isdisplay", true, "isrequired", true),
                obj("config", "fieldname", obj("field", "number", "amtapproved"), "isdisplay", false, "isrequired", false)));
        FormView view = Host.bill(OperationStatus.ADDNEW, null);
        Map map = CostAppFormUtil.displayEntry(view, 40L, "entryentity");
        // Only displayed fields go into the map, with their required flag as the value:
        // {qty=true}.
        assertEquals(1, map.size());
        assertEquals(true, map.get("qty"));
        assertTrue(view.visible.get("qty") && ((FieldEdit) view.getControl("qty")).isMustInput());
        // price has no setting and is hidden; amtapproved gets no visibility entry at all.
        assertFalse(view.visible.get("price"));
        assertFalse(view.visible.containsKey("amtapproved"));
    }

    @Test
    public void imageListTakesOneUrlARowInOrder() {
        FormView form = Host.bill(OperationStatus.ADDNEW, null);
        // The new bill already has row 0 and this adds row 1, so two thumbnail urls are set.
        form.getModel().batchCreateNewEntryRow("entryentity", 1);
        form.getModel().getEntryRowEntity("entryentity", 0).set("thumbnailurl", " a.png ");
        form.getModel().getEntryRowEntity("entryentity", 1).set("thumbnailurl", "b.png");
        ImageList images = new ImageList();
        // The view answers any call whose first argument is "imagelist" with the image list and
        // every other call with null.
        IFormView view = (IFormView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IFormView.class},
                (proxy, method, args) -> "imagelist".equals(args[0]) ? images : null);
        CostAppFormUtil.initImgList(view, form.getModel(), "imagelist", "entryentity");
        // Urls come out trimmed and in row order.
        assertArrayEquals(new String[]{"a.png", "b.png"}, images.getImageUrls());
    }

    @Test
    public void costExecuteDetailOpensOnTheBillElseTheEntry() {
        FormView view = Host.bill(OperationStatus.ADDNEW, null);
        // With a bill id the detail form opens for the bill, with target key "50" and
        // COST_APPLY_BILLID. With a null bill id it opens for entry 52, with COST_APPLY_ENTRYID
        // and no bill parameter.
        CostAppFormUtil.openCostExecuteDetailForm(view, 50L, 51L, ShowType.MainNewTabPage);
        CostAppFormUtil.openCostExecuteDetailForm(view, null, 52L, ShowType.Floating);
        FormShowParameter byBill = view.shownForms.get(0);
        FormShowParameter byEntry = view.shownForms.get(1);
        assertEquals("mem_costexecutedetail", byBill.getFormId());
        assertEquals("50", byBill.getOpenStyle().getTargetKey());
        assertEquals(50L, byBill.getCustomParam("COST_APPLY_BILLID"));
        assertEquals("52", byEntry.getOpenStyle().getTargetKey());
        assertEquals(52L, byEntry.getCustomParam("COST_APPLY_ENTRYID"));
        assertNull(byEntry.getCustomParam("COST_APPLY_BILLID"));
    }
}
