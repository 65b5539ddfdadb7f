/*
 * OrmLite SQLite helper for the app's database file, holding tables for user info, device
 * information, tickets, notifications, alarms and news. onCreate builds all six tables, and
 * onUpgrade adds columns for installs coming from versions 2 or 3. There are three ways to clear
 * data: drop the tables with raw SQL, drop them through OrmLite and delete the file, or delete
 * every row and keep the tables. DAOs are created lazily and cached in fields, one per entity.
 */
package com.project.xenotictracker.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.model.Alarm;
import com.project.xenotictracker.model.DeviceInformation;
import com.project.xenotictracker.model.News;
import com.project.xenotictracker.model.NotificationModel;
import com.project.xenotictracker.model.Ticket;
import com.project.xenotictracker.model.UserInfoModel;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "gtcgps2.db";
    /**
     * Raising this needs a matching branch in onUpgrade; the 2 → 3 step adds the inFreeSupport
     * column, the 3 → 4 step the news read flag.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Kept so delete() can remove the database file through the Context.
     */
    private Context context;


    public DataBaseHelper(Context c) {
        super(c, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = c;
    }

    /**
     * Tables are created in a fixed order inside one try. If one fails, the tables after it are
     * not created, and the error is only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserInfoModel.class);
            TableUtils.createTable(connectionSource, DeviceInformation.class);
            TableUtils.createTable(connectionSource, Ticket.class);
            TableUtils.createTable(connectionSource, NotificationModel.class);
            TableUtils.createTable(connectionSource, Alarm.class);
            TableUtils.createTable(connectionSource, News.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Only the steps from version 2 on are migrated; older versions leave the schema as it is.
        // The News DAO just carries the raw ALTER on DeviceInformation, and any SQLException, such
        // as an existing column, is ignored.
        if(oldVersion == 2){
            try {
                getNewsDao().executeRaw("ALTER TABLE `DeviceInformation` ADD COLUMN inFreeSupport BOOL;");
            } catch (SQLException e) {

            }
        }
        // A version 3 install only needs the News column, while version 2 gets both ALTERs in
        // order. The inFreeSupport step runs first.
        if (oldVersion == 2 || oldVersion == 3) {
            try {
                getNewsDao().executeRaw("ALTER TABLE `News` ADD COLUMN isRead BOOL;");
            } catch (SQLException e) {

            }
        }

    }

    /**
     * Table names come from the entity classes' simple names, the same names the onUpgrade ALTERs
     * use. The tables are dropped but nothing here recreates them, and the database handle opened
     * here is closed at the end.
     */
    public void resetDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + UserInfoModel.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + DeviceInformation.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + Ticket.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + NotificationModel.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + Alarm.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + News.class.getSimpleName());

        db.close();

    }

    /**
     * Drops each table through OrmLite; the true flag tells it to ignore errors such as a missing
     * table. It then deletes the database file itself. The cached DAO fields are not cleared by
     * this.
     */
    public void delete() {
        try {
            TableUtils.dropTable(getConnectionSource(), UserInfoModel.class, true);
            TableUtils.dropTable(getConnectionSource(), DeviceInformation.class, true);
            TableUtils.dropTable(getConnectionSource(), Ticket.class, true);
            TableUtils.dropTable(getConnectionSource(), NotificationModel.class, true);
            TableUtils.dropTable(getConnectionSource(), Alarm.class, true);
            TableUtils.dropTable(getConnectionSource(), News.class, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        context.deleteDatabase(DATABASE_NAME);

    }

    /**
     * Empties every table but keeps the schema. Unlike resetDatabase, it leaves the database open.
     */
    public void allData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + UserInfoModel.class.getSimpleName());
        db.execSQL("delete from " + DeviceInformation.class.getSimpleName());
        db.execSQL("delete from " + Ticket.class.getSimpleName());
        db.execSQL("delete from " + NotificationModel.class.getSimpleName());
        db.execSQL("delete from " + Alarm.class.getSimpleName());
        db.execSQL("delete from " + News.class.getSimpleName());
    }

    /**
     * The DAO fields below start null. Each getter fills its own field on first use and returns
     * the same instance afterwards.
     */
    private Dao<UserInfoModel, Integer> userInfoDao;

    private Dao<News, Integer> newsDao;

    private Dao<DeviceInformation, Integer> deviceInfoDao;

    private Dao<Alarm, Integer> alarmDao;

    private Dao<Ticket, Integer> ticketDao;

    private Dao<NotificationModel , Integer> notificationModelDao;

    /**
     * getDao throws SQLException on failure, and the field then stays null so the next call tries
     * again. The other getters follow the same pattern.
     */
    public Dao<UserInfoModel, Integer> getUserInfoDao() throws SQLException {
        if (userInfoDao == null) {
            userInfoDao = getDao(UserInfoModel.class);
        }
        return userInfoDao;
    }

    public Dao<News, Integer> getNewsDao() throws SQLException {
        if (newsDao == null) {
            newsDao = getDao(News.class);
        }
        return newsDao;
    }

    public Dao<DeviceInformation, Integer> getDeviceInfoDao() throws SQLException {
        if (deviceInfoDao == null) {
            deviceInfoDao = getDao(DeviceInformation.class);
        }
        return deviceInfoDao;
    }

    public Dao<Alarm, Integer> getAlarmDao() throws SQLException {
        if (alarmDao == null) {
            alarmDao = getDao(Alarm.class);
        }
        return alarmDao;
    }

    public Dao<Ticket, Integer> getTicketDao() throws SQLException {
        if (ticketDao == null) {
            ticketDao = getDao(Ticket.class);
        }
        return ticketDao;
    }

    public Dao<NotificationModel , Integer> getNotificationModelDao() throws SQLException {
        if (notificationModelDao == null) {
            notificationModelDao = getDao(NotificationModel.class);
        }
        return notificationModelDao;
    }

}
