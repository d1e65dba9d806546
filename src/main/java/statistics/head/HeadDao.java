/*
 * Lookup and insert operations for stored Head records, found either by row id or by md5.
 */
package statistics.head;

import com.tn.lib.statistics.room.head.table.Head;

public interface HeadDao {
    long findIdByMd5(String md5);

    long insert(Head head);

    Head findById(long headId);
}
