package filter.store;

import androidx.room.Dao;

/**
 * Room DAO of the FilterSource table (AppDatabase.filterSourceDao(); FilterSourceDaoImpl holds its insert, delete
 * and update statements). No caller runs a query through it yet.
 */
@Dao
public interface FilterSourceDao {
}
