// Stand-in of the host platform's API: an open transaction; closing it commits what ran since it began.
package kd.bos.db.tx;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
        DB.execute(DBRoute.basedata, "COMMIT");
        DB.execute(DBRoute.basedata, "SET AUTOCOMMIT TRUE");
    }
}
