// Stand-in of the host platform's API: the rows of a query, read into memory. Like the host's, a
// data set is iterated once; copy() gives another pass over the same rows.
package kd.bos.algo;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row> {
    private final List<Row> rows;
    private boolean read;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Row> iterator = read ? Collections.emptyIterator() : rows.iterator();
        read = true;
        return iterator;
    }

    public DataSet copy() {
        return new DataSet(rows);
    }

    /** The rows are already read, so nothing is held open. */
    public void close() {
    }
}
