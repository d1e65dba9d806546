/* Stand-in server (see StandIn): one page of a list, and whether another follows. */
package standin;

import java.util.List;

public final class Page<T> {
    public final List<T> rows;
    public final boolean hasNext;

    Page(List<T> rows, boolean hasNext) {
        this.rows = rows;
        this.hasNext = hasNext;
    }
}
