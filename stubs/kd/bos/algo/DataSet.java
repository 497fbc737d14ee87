// Stand-in of the host platform's API: the rows of a query, read into memory.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    /** The rows are already read, so nothing is held open. */
    public void close() {
    }
}
