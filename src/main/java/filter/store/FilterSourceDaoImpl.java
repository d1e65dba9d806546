/*
 * Generated-style Room data access code for the FilterSource table, holding three statement
 * adapters, for insert, delete by id and full-row update, that all share the one RoomDatabase
 * passed to the constructor. Each adapter pairs a fixed SQL string from createQuery with a bind
 * method that fills its placeholders from a FilterSource. The id is bound as a long and the four
 * text columns as strings or SQL NULL.
 */
package filter.store;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talriza.chat.camera.recorder.filter.bean.FilterSource;

import java.util.Collections;
import java.util.List;

public final class FilterSourceDaoImpl implements FilterSourceDao {
    /**
     * Database that every adapter is built against; the adapters compile and run their statements
     * through it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FilterSource> __insertionAdapterOfFilterSource;

    private final EntityDeletionOrUpdateAdapter<FilterSource> __deletionAdapterOfFilterSource;

    private final EntityDeletionOrUpdateAdapter<FilterSource> __updateAdapterOfFilterSource;

    public FilterSourceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Binds values in the same order as the column list in the SQL: id, name, url, md5, icon.
        this.__insertionAdapterOfFilterSource = new EntityInsertionAdapter<FilterSource>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a row whose id already exists fail the statement instead of
                // replacing the stored row.
                return "INSERT OR ABORT INTO `FilterSource` (`id`,`name`,`url`,`md5`,`icon`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterSource value) {
                stmt.bindLong(1, value.getId());
                // A null field is written as SQL NULL, because bindString cannot take null; the
                // same pattern repeats for each text column.
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMd5());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIcon());
                }
            }
        };
        // Deletion matches on id alone, so only getId of the passed entity matters; the other
        // fields are ignored.
        this.__deletionAdapterOfFilterSource = new EntityDeletionOrUpdateAdapter<FilterSource>(__db) {
            @Override
            public String createQuery() {
                // An id with no matching row deletes nothing.
                return "DELETE FROM `FilterSource` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterSource value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Rewrites every column of the row whose id matches, so fields left null in the entity
        // become NULL in the table.
        this.__updateAdapterOfFilterSource = new EntityDeletionOrUpdateAdapter<FilterSource>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `FilterSource` SET `id` = ?,`name` = ?,`url` = ?,`md5` = ?,`icon` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FilterSource value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUrl());
                }
                if (value.getMd5() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMd5());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIcon());
                }
                // The WHERE placeholder gets the same id as the SET id, so this update can never
                // move a row to a new id.
                stmt.bindLong(6, value.getId());
            }
        };
    }

    /**
     * Room calls this to learn which type converters the DAO needs; none are needed, because every
     * bound column is a long or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
