// Stand-in of the host platform's API: the context of the logged-in user; the host sets the login org.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long loginOrg;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getLoginOrg() {
        return loginOrg;
    }

    public void setLoginOrg(long loginOrg) {
        this.loginOrg = loginOrg;
    }
}
