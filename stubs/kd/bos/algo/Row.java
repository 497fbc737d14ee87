// Stand-in of the host platform's API: one row of a query result.
package kd.bos.algo;

public interface Row {
    /** The column's value as text, by name in any case. */
    String getString(String column);
}
