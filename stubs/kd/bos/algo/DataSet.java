/* Host stand-in: the rows of a query, in memory, with the operations the plug-ins call on them. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /** The rows sorted by the fields, each ascending, empty values first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        Comparator<Row> order = (a, b) -> 0;
        for (String f : fields) {
            order = order.thenComparing(r -> (Comparable) r.get(f), Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        List<Row> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(sorted);
    }

    /** The rows are in memory: there is nothing to release. */
    @Override
    public void close() {
    }
}
