// Stand-in of the host platform (kd.bos): the current user, and a user's main
// org, the mainorg of its bos_user row.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;

public class UserServiceHelper {

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static long getUserMainOrgId(long userId) {
        DynamicObject user = Store.get("bos_user", userId);
        return user == null ? 0L : user.getLong("mainorg");
    }
}
