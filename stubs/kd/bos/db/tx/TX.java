// Stand-in of the host platform's API: transactions on the one connection of this stand-in.
package kd.bos.db.tx;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TX {
    public static TXHandle requiresNew(String name) {
        DB.execute(DBRoute.basedata, "SET AUTOCOMMIT FALSE");
        return new TXHandle();
    }
}
