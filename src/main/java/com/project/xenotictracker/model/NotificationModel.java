/*
 * Stores raw notification payloads as strings in a local ORMLite table, each with a read flag.
 * Every static method uses the application context when given null, opens its own DataBaseHelper,
 * runs one DAO operation and closes it, swallowing exceptions so callers get -1, an empty list or
 * no change.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationModel implements Serializable {

  /**
   * Generated primary key in column "id"; insert returns it after create fills it in.
   */
  @DatabaseField(columnName = "id", generatedId = true)
  private Integer idTable;
  @DatabaseField(columnName = "data")
  private String data;
  @DatabaseField(columnName = "isRead")
  private Boolean isRead;

  /**
   * No-argument constructor that ORMLite uses to build the rows it reads; it leaves isRead null.
   */
  public NotificationModel() {
  }

  /**
   * Marks a new notification unread. Rows whose isRead is null, such as those built with the
   * no-argument constructor, match neither true nor false in getNotificationWithFlag.
   */
  public NotificationModel(Integer idTable, String data) {
    this.idTable = idTable;
    this.data = data;
    isRead = false;
  }

  public static int insert(Context context, NotificationModel ticket) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<NotificationModel, Integer> dao = dbH.getNotificationModelDao();
      dao.create(ticket);
      return ticket.idTable;
    } catch (Exception e) {
      e.toString();
    } finally {
      dbH.close();
    }
    return -1;
  }

  /**
   * Returns every row, or an empty list if the query fails.
   */
  public static List<NotificationModel> getAll(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    List<NotificationModel> tmpNotifications = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);

    try {
      Dao<NotificationModel, Integer> dao = dbH.getNotificationModelDao();
      tmpNotifications = dao.queryForAll();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tmpNotifications;
  }

  /**
   * Removes every row while keeping the table.
   */
  public static void clear(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<NotificationModel, Integer> dao = dbH.getNotificationModelDao();
      TableUtils.clearTable(dao.getConnectionSource(), NotificationModel.class);
    } catch (Exception ignored) {
    } finally {
      dbH.close();
    }
  }

  /**
   * Has no where clause, so every stored notification is marked read at once.
   */
  public static void updateRow(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<NotificationModel, Integer> dao = dbH.getNotificationModelDao();
      UpdateBuilder<NotificationModel, Integer> updateBuilder = dao.updateBuilder();
      updateBuilder.updateColumnValue("isRead", true);
      updateBuilder.update();
    } catch (Exception ignored) {
    } finally {
      dbH.close();
    }
  }

  /**
   * Filters on the isRead column, e.g. flag false returns only unread notifications.
   */
  public static List<NotificationModel> getNotificationWithFlag(Context context, Boolean flag) {
    if (context == null) {
      context = App.getAppContext();
    }
    List<NotificationModel> tmpNotifications = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);

    try {
      Dao<NotificationModel, Integer> dao = dbH.getNotificationModelDao();
      QueryBuilder<NotificationModel, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.where().eq("isRead", flag);
      tmpNotifications = queryBuilder.query();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tmpNotifications;
  }
}
