// Stand-in of the host platform (kd.bos): the context of the current request,
// holding the current user, which the host side sets.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();
    private long userId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return userId;
    }

    /** Host side: a user signs in. */
    public void setCurrUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "RequestContext[user " + userId + "]";
    }
}
