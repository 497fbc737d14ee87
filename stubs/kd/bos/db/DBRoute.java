// Stand-in of the host platform's API: the database a statement runs on; this stand-in has one.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute basedata = new DBRoute();

    private DBRoute() {
    }
}
