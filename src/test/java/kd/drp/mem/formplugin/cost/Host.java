/*
 * Test helpers that build and save rows, sign in user 1000, set up that user's org tree and
 * channel links, and open the cost bill and the to-be-executed list form. reset must run first in
 * each test, because rows saved here stay in the store until it is cleared.
 */
package kd.drp.mem.formplugin.cost;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.Store;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test support: rows in the stand-in's store, and the forms opened by the stand-in host.
 */
class Host {

    static final long USER = 1000L;

    /** An empty store and user 1000 signed in. */
    static void reset() {
        Store.clear();
        RequestContext.get().setCurrUserId(USER);
    }

    /** The start of today, moved by days. */
    static Date day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** A row not stored. */
    static DynamicObject obj(String entity, Object... pairs) {
        return with(new DynamicObject(entity), pairs);
    }

    /** Sets the pairs on a row; a DynamicObject[] value fills an entry. */
    static DynamicObject with(DynamicObject row, Object... pairs) {
        // Pairs alternate key and value; a DynamicObject[] value is appended to the entry
        // collection under that key rather than set, which is how obj builds entry rows.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof DynamicObject[]) {
                row.getDynamicObjectCollection((String) pairs[i]).addAll(Arrays.asList((DynamicObject[]) pairs[i + 1]));
            } else {
                row.set((String) pairs[i], pairs[i + 1]);
            }
        }
        return row;
    }

    static DynamicObject save(DynamicObject row) {
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    /**
     * Unlike obj, the row is saved, once, with the id set before the pairs.
     */
    static DynamicObject row(String entity, Object id, Object... pairs) {
        return save(with(obj(entity, "id", id), pairs));
    }

    static BigDecimal bd(String value) {
        return new BigDecimal(value);
    }

    /** An amount without trailing zeros. */
    static String amount(Object value) {
        // E.g. 102.40 gives "102.4" and 100 gives "100", since toPlainString avoids the 1E+2 form
        // that stripTrailingZeros leaves.
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }

    static DynamicObject[] rows(DynamicObject... rows) {
        return rows;
    }

    /** A user of channels (dispatcher of those marked isdispatcher), main org 600 ("01!02"; 601 under it, 602 beside it). */
    static void user(DynamicObject... owners) {
        // 602's long number 01!023 starts with 600's 01!02 as text but is not under it, while
        // 601's 01!02!01 is.
        row("bos_user", USER, "mainorg", 600L);
        row("bos_adminorg_structure", 61L, "org", 600L, "longnumber", "01!02");
        row("bos_adminorg_structure", 62L, "org", 601L, "longnumber", "01!02!01");
        row("bos_adminorg_structure", 63L, "org", 602L, "longnumber", "01!023");
        for (DynamicObject owner : owners) {
            // Each owner gets its own link row with a null id, and the dispatcher flag is copied
            // from the owner row.
            row("dbd_drp_user", null, "sysuser", USER, "owner", owner, "isdispatcher", owner.getBoolean("isdispatcher"));
        }
    }

    /**
     * Opens mem_market_costapply in the given status for the given pk; the tests pass null for a
     * new bill.
     */
    static FormView bill(OperationStatus status, Object pk) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId("mem_market_costapply");
        parameter.setStatus(status);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    /**
     * Opens the to-be-executed list with custom parameters given as alternating name and value
     * pairs.
     */
    static MobileFormView list(Object... params) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId("mem_tobeexecutedlistmob");
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return (MobileFormView) FormView.open(parameter);
    }
}
