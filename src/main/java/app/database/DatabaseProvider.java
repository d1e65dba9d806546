/*
 * Builds and hands out one shared Room database, AppDatabase, stored under the name
 * database-event, together with an ordered chain of schema migrations that step the schema from
 * version 1 through 24. getInstance returns the single provider, and getDatabase builds the
 * database on its first call and returns that same object afterwards. Each Migration field
 * upgrades the schema by exactly one version with raw SQL. buildDatabase registers all of them, so
 * Room can chain whichever steps an installed database needs.
 */
package app.database;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.Room;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.room.AppDatabase;

import androidx.room.migration.Migration;

/**
 * @desc:所有的database集合
 */
public class DatabaseProvider {

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on first
     * access from getInstance. Class initialization is serialized by the JVM, so no lock is needed
     * here.
     */
    private static final class SingletonHolder {
        static final DatabaseProvider INSTANCE = new DatabaseProvider();
    }

    public static DatabaseProvider getInstance() {
        return DatabaseProvider.SingletonHolder.INSTANCE;
    }

    /**
     * Built lazily by getDatabase. It is volatile so that a thread reading it outside the lock
     * sees a fully constructed database, which double-checked locking depends on.
     */
    private volatile AppDatabase database;
    /**
     * Adds the offline_like table. IF NOT EXISTS lets the statement pass if the table is already
     * there. After all steps run, Room compares each table with its entity, so these column
     * definitions must match the entity exactly or opening fails.
     */
    private Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `offline_like` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`vid` TEXT, " +
                    "`liked` INTEGER NOT NULL, " +
                    "`uid` TEXT)");
        }
    };
    /**
     * SQLite's ALTER TABLE adds only one column per statement, hence three calls; the COLUMN
     * keyword is optional after ADD. Existing events rows get NULL in the new TEXT columns.
     */
    private Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `events` " +
                            "ADD `extra_1` TEXT");
            database.execSQL(
                    "ALTER TABLE `events` " +
                            "ADD `extra_2` TEXT");
            database.execSQL(
                    "ALTER TABLE `events` " +
                            "ADD `user_status` TEXT");
        }
    };
    /**
     * Runs two independent changes in one step: a new queryRecentInfo table and a nullable
     * report_nth column on events.
     */
    private Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `queryRecentInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL," +
                    " `name` TEXT, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL);");
            database.execSQL("ALTER TABLE `events` ADD `report_nth` INTEGER");
        }
    };
    /**
     * Creates operation_message with several NOT NULL columns that have no default. That works for
     * a new, empty table, but SQLite would reject such columns in ALTER TABLE ADD COLUMN.
     */
    private Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgType` INTEGER NOT " +
                    "NULL, " +
                    "`extra` TEXT, `msgId` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` " +
                    "TEXT, " +
                    "`networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgValidStartTime` INTEGER, " +
                    "`msgValidEndTime` INTEGER, `configId` TEXT, `showStatus` INTEGER NOT " +
                    "NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER)");
        }
    };
    /**
     * Creates Sticker keyed by id. The steps 7To8, 9To10, 13To14, 15To16, 17To18, 19To20 and
     * 23To24 later add columns to it, so this is only its starting shape.
     */
    private Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS  `Sticker` (`id` INTEGER NOT NULL, `chartletId` TEXT, `type` INTEGER NOT NULL, " +
                    "`platform_type` INTEGER NOT NULL, `icon` TEXT, `url` TEXT, `md5` TEXT, `name` TEXT, `createTime` INTEGER " +
                    "NOT NULL, `isLocalRes` INTEGER NOT NULL, `download` INTEGER NOT NULL, `chartletDesc` TEXT, " +
                    "`position` INTEGER NOT NULL, `musicId` TEXT, `min_android_version` TEXT, `desc_image` TEXT, " +
                    "`is_beauty` INTEGER NOT NULL, `minAndroidDisplayVersion` TEXT, `platformType` TEXT, " +
                    "`androidScopeMemory` TEXT, `activityId` TEXT, `activityTitle` TEXT, `faceDetectNoticeType` INTEGER NOT NULL, " +
                    "`chartletJoinNum` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, " +
                    "`downStatus` INTEGER NOT NULL, `configpath` TEXT, `musicPath` TEXT, `useTime` INTEGER NOT NULL, " +
                    "`chartletRecUrl` TEXT, `chartletEntryUrl` TEXT, `sourceType` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        }
    };
    private Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `events` " +
                            "ADD `google_id` TEXT");

        }
    };
    /**
     * SQLite refuses to add a NOT NULL column without a non-null default. DEFAULT 2 satisfies that
     * rule and fills every existing Sticker row with 2.
     */
    private Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `Sticker` ADD COLUMN " +
                            " `chartletSource` INTEGER NOT NULL DEFAULT 2");
        }
    };

    /**
     * Follows the same rule as the Sticker change above: existing operation_message rows get
     * displayMode 0.
     */
    private Migration migration8To9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `operation_message` ADD COLUMN " +
                            " `displayMode` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * The required default gives every existing Sticker row a shootResetMode of 3.
     */
    private Migration migration9To10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `Sticker` ADD COLUMN " +
                            " `shootResetMode` INTEGER NOT NULL DEFAULT 3");
        }
    };
    private Migration migration10To11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS  `DownLoadInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`md5` TEXT, " +
                            "`sourcePath` TEXT," +
                            "`localPath` TEXT," +
                            "`length` INTEGER  NOT NULL )");
        }
    };
    private final Migration migration11To12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS  `domain` (`id` INTEGER PRIMARY KEY NOT NULL, " +
                            "`domain` TEXT, " +
                            "`ipList` TEXT)");
        }
    };
    /**
     * Alters the head table, which no migration here creates, so the table must already exist at
     * version 12. Otherwise the statement throws and the upgrade fails.
     */
    private final Migration migration12To13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `head` ADD COLUMN  `account_type` TEXT");
        }
    };
    /**
     * Two statements: the nullable TEXT column needs no default, while the NOT NULL INTEGER column
     * needs DEFAULT 0 so existing rows can be filled.
     */
    private final Migration migration13To14 = new Migration(13, 14) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `subStickerBeanList` TEXT");
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `isStickerList` INTEGER NOT NULL DEFAULT 0");
        }
    };
    private final Migration migration14To15 = new Migration(14, 15) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `head` ADD COLUMN `current_channel` TEXT");
        }
    };

    /**
     * Mixes column additions on Sticker with the creation of Makeups and FilterSource. Room runs a
     * migration inside the upgrade transaction, so if any statement fails, the whole step is
     * rolled back.
     */
    private final Migration migration15To16 = new Migration(15, 16) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `rec_id` TEXT");
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `alg` TEXT");
            database.execSQL("CREATE TABLE IF NOT EXISTS   `Makeups` (`id` INTEGER NOT NULL, `title` TEXT, `sex` TEXT, `type` INTEGER NOT NULL, `category` INTEGER NOT NULL, " +
                    "`androidCover` TEXT, `resourceUrl` TEXT, `md5` TEXT, `effectValue` INTEGER NOT NULL, `filterId` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, " +
                    "`downStatus` INTEGER NOT NULL, `configpath` TEXT, `chartletEntryUrl` TEXT, PRIMARY KEY(`id`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS   `FilterSource` (`id` INTEGER NOT NULL, `name` TEXT, `url` TEXT, `md5` TEXT, `icon` TEXT, PRIMARY KEY(`id`))");
        }
    };

    private final Migration migration16To17 = new Migration(16, 17) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `RearSticker` (`id` INTEGER NOT NULL, `chartletId` INTEGER NOT NULL, `activityId` TEXT, `chartletname` TEXT, `coverUrl` TEXT, `resourceAddress` TEXT, `resourceMd5` TEXT, `logIconLoadSuccess` INTEGER NOT NULL DEFAULT 0,  PRIMARY KEY(`id`))");
        }
    };

    /**
     * Existing Sticker rows start with costTime 0. The next step adds the same column to Makeups
     * with the same default.
     */
    private final Migration migration17To18 = new Migration(17, 18) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `costTime` INTEGER NOT NULL DEFAULT 0");
        }
    };
    private final Migration migration18To19 = new Migration(18, 19) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Makeups` ADD COLUMN `costTime` INTEGER NOT NULL DEFAULT 0");
        }
    };

    private final Migration migration19To20 = new Migration(19, 20) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `localUpdateTime` INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Creates two tables in one step. cache_table is keyed by the text column file and music by
     * music_id; both keys are declared NOT NULL.
     */
    private final Migration migration20To21 = new Migration(20, 21) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `cache_table` (`file` TEXT NOT NULL, `type` INTEGER NOT NULL, " +
                    "`lastUseTime` INTEGER, `name` TEXT, `icon` TEXT, PRIMARY KEY(`file`))");
            database.execSQL("CREATE TABLE IF NOT EXISTS `music` (`title` TEXT, " +
                    "`display_name` TEXT, `path` TEXT, `musicUrl` TEXT, `avatarUrl` TEXT, `duration` INTEGER NOT NULL, " +
                    "`artist` TEXT, `logo_url` TEXT, `subscribe_id` TEXT, `music_id` TEXT NOT NULL, `music_join_num` INTEGER NOT NULL, " +
                    "`music_view_num` INTEGER NOT NULL, `music_type` TEXT, PRIMARY KEY(`music_id`))");
        }
    };

    private final Migration migration21To22 = new Migration(21, 22) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `autoCleanVideo` (`_id` INTEGER NOT NULL, " +
                    "`vId` TEXT, `vStatus` INTEGER, `files` TEXT, `isSee` INTEGER, `isFromPopular` INTEGER NOT NULL, " +
                    "PRIMARY KEY(`_id`))");
        }
    };
    /**
     * Adds one more nullable column to events, in the same form as the 2To3 and 6To7 steps.
     */
    private Migration migration22To23 = new Migration(22, 23) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE `events` " +
                            "ADD `ua` TEXT");

        }
    };

    private Migration migration23To24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `authorUserId` TEXT");
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `authorName` TEXT");
            database.execSQL("ALTER TABLE `Sticker` ADD COLUMN `authorAvatarUrl` TEXT");
        }
    };

    /**
     * Returns a new AppDatabase on every call; only getDatabase caches one. allowMainThreadQueries
     * stops Room from throwing IllegalStateException when a query runs on the main thread. From
     * the registered migrations, Room picks the path from the installed version to the version
     * declared on AppDatabase. For example, a file at version 21 runs 21To22, 22To23 and 23To24 in
     * that order. If no path exists, Room throws, since no fallback is set here.
     */
    public AppDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, "database-event").allowMainThreadQueries()
                .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7, migration7To8, migration8To9,
                        migration9To10, migration10To11, migration11To12, migration12To13, migration13To14, migration14To15,
                        migration15To16, migration16To17, migration17To18, migration18To19, migration19To20, migration20To21, migration21To22,
                        migration22To23, migration23To24)
                .addCallback(new RoomDatabase.Callback() {
                    // Each override only calls the base method, so creation, destructive migration
                    // and opening keep Room's default behaviour.
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                    }

                    @Override
                    public void onDestructiveMigration(SupportSQLiteDatabase db) {
                        super.onDestructiveMigration(db);
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                    }
                })
                .build();
    }

    /**
     * Double-checked locking on this provider: the first check skips the lock once the database
     * exists, and the second stops two threads that both saw null from building two databases. It
     * passes the application context, so the database keeps no reference to an activity.
     */
    public AppDatabase getDatabase() {
        if (database == null) {
            synchronized (this) {
                if (database == null) {
                    database = buildDatabase(VshowApplication.getInstance().getApplicationContext());
                }
            }
        }
        return database;
    }

    /**
     * Private, so the holder's INSTANCE stays the only provider.
     */
    private DatabaseProvider() {

    }
}
