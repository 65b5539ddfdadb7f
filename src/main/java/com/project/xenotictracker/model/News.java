/*
 * Stores news items received as JSON in a local ORMLite table and reads them back. Gson fills
 * newsId, newsText and createdAt from the JSON keys, while idTable is the table's own generated
 * key and isRead starts false. Each static method uses the application context when given null,
 * opens a fresh DataBaseHelper, runs one DAO operation and closes the helper. Exceptions are
 * swallowed, so callers get -1, null, an empty list or no change instead.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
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

public class News implements Serializable {

  /**
   * Server-side id, kept in column "id", which getNews filters on; separate from the generated
   * idTable.
   */
  @SerializedName("id")
  @DatabaseField(columnName = "id")
  private Integer newsId;
  @SerializedName("newsText")
  @DatabaseField(columnName = "newsText")
  private String newsText;
  @SerializedName("created_at")
  @DatabaseField(columnName = "createdAt")
  private String createdAt;
  /**
   * Has no JSON mapping, so decoded items keep it null until setSubject is called.
   */
  @DatabaseField(columnName = "subject")
  private String subject;
  /**
   * Local primary key that ORMLite assigns on create, returned by insert and getId.
   */
  @DatabaseField(generatedId = true, columnName = "idTable")
  private Integer idTable;
  @DatabaseField(columnName = "isRead")
  private Boolean isRead = false;

  /**
   * Returns the generated idTable, which create writes back into the object; any exception falls
   * through to -1.
   */
  public static int insert(Context context, News ticket) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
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
   * Inserts the list in one DAO batch. createIfNotExists checks the generated idTable, so items
   * that lack one are inserted even when a row with the same server id is already stored.
   */
  public static void insert(Context context, List<News> ticket) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      dao.callBatchTasks(() -> {
        for (News item : ticket)
          dao.createIfNotExists(item);
        return null;
      });
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      dbH.close();
    }
  }

  public static List<News> getAll(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    List<News> tmpNotifications = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);

    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      tmpNotifications = dao.queryForAll();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tmpNotifications;
  }

  /**
   * Looks up by server id. When no row matches, get(0) throws and the catch turns that into null,
   * so callers must check for null; with several matches the first one returned wins.
   */
  public static News getNews(Context context, Integer id) {
    if (context == null) {
      context = App.getAppContext();
    }
    List<News> tmpNotifications = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);

    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      QueryBuilder<News, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.where().eq("id", id);
      tmpNotifications = queryBuilder.query();
      dbH.close();
      return tmpNotifications.get(0);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Deletes every row but keeps the table.
   */
  public static void clear(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      TableUtils.clearTable(dao.getConnectionSource(), News.class);
    } catch (Exception ignored) {
    } finally {
      dbH.close();
    }
  }

  /**
   * Has no where clause, so it sets isRead to true on every row at once.
   */
  public static void updateRow(Context context) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      UpdateBuilder<News, Integer> updateBuilder = dao.updateBuilder();
      updateBuilder.updateColumnValue("isRead", true);
      updateBuilder.update();
    } catch (Exception ignored) {
    } finally {
      dbH.close();
    }
  }

  /**
   * Returns rows whose isRead equals flag, e.g. false gives the unread items; empty on failure.
   */
  public static List<News> getNotificationWithFlag(Context context, Boolean flag) {
    if (context == null) {
      context = App.getAppContext();
    }
    List<News> tmpNotifications = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);

    try {
      Dao<News, Integer> dao = dbH.getNewsDao();
      QueryBuilder<News, Integer> queryBuilder = dao.queryBuilder();
      queryBuilder.where().eq("isRead", flag);
      tmpNotifications = queryBuilder.query();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tmpNotifications;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getNewsText() {
    return newsText;
  }

  public void setNewsText(String newsText) {
    this.newsText = newsText;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public Integer getNewsId() {
    return newsId;
  }

  public void setNewsId(Integer newsId) {
    this.newsId = newsId;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  /**
   * Returns the local generated key, not the server id held in newsId.
   */
  public Integer getId() {
    return idTable;
  }
}
