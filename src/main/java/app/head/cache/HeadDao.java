/*
 * Storage for head rows: lookup by md5, insert, delete, list ids.
 */
package app.head.cache;

import com.talriza.chat.room.head.table.Head;

import java.util.List;

public interface HeadDao {

    long getIdByMd5(String md5);

    long insert(Head head);

    void deleteById(long id);

    void clear();

    List<Long> getAllIds();
}
