/*
 * Maps support tickets and their replies between JSON and a local ORMLite table. Gson fills the
 * server fields, while idTable is a local generated key, and replies point to a ticket through
 * replyId. Each static method uses the application context when given null, opens a fresh
 * DataBaseHelper, performs one DAO operation and closes it. Exceptions are swallowed, so callers
 * see -1, an empty list or no change.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.DataBaseHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Ticket implements Serializable {

  /**
   * Local primary key in column "id"; the JSON "id" goes to pkId, not here.
   */
  @DatabaseField(generatedId = true, columnName = "id")
  private Integer idTable;
  /**
   * Server id from JSON; getId and setId read and write this field, not idTable.
   */
  @SerializedName("id")
  @DatabaseField(columnName = "pkId")
  private Integer pkId;
  @SerializedName("replyId")
  @DatabaseField(columnName = "replyId")
  private Integer replyId;
  @SerializedName("sender")
  @DatabaseField(columnName = "sender")
  private Integer sender;
  @SerializedName("receipt")
  @DatabaseField(columnName = "receipt")
  private Integer receipt;
  @SerializedName("subject")
  @DatabaseField(columnName = "subject")
  private String subject;
  @SerializedName("isSupport")
  @DatabaseField(columnName = "isSupport")
  private Integer isSupport;
  /**
   * Has no DatabaseField, so it lives only in memory and reads back as null from the table.
   */
  @SerializedName("replyFromAdmin")
  private Integer replyFromAdmin;
  @SerializedName("message")
  @DatabaseField(columnName = "message")
  private String message;
  @SerializedName("priority")
  @DatabaseField(columnName = "priority")
  private String priority;
  @SerializedName("created_at")
  @DatabaseField(columnName = "created_at")
  private String createdAt;
  @SerializedName("updated_at")
  @DatabaseField(columnName = "updated_at")
  private String updatedAt;

  /**
   * Returns the generated idTable that create writes back into the object, or -1 if the insert
   * throws.
   */
  public static int insert(Context context, Ticket ticket) {
    if (context == null)
      context = App.getAppContext();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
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
   * Inserts all items in one DAO batch. createIfNotExists checks the generated idTable, so decoded
   * items that lack one are inserted even when their pkId is already stored.
   */
  public static void insert(Context context, List<Ticket> ticket) {
    if (context == null)
      context = App.getAppContext();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      dao.callBatchTasks(() -> {
        for (Ticket item : ticket)
          dao.createIfNotExists(item);
        return null;
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
    dbH.close();
  }

  /**
   * Returns every stored row, or an empty list when the query fails.
   */
  public static List<Ticket> getAll(Context context) {
    if (context == null)
      context = App.getAppContext();
    List<Ticket> tickets = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      tickets = dao.queryForAll();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tickets;
  }

  /**
   * Empties the table but leaves it in place.
   */
  public static void clear(Context context) {
    if (context == null)
      context = App.getAppContext();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      TableUtils.clearTable(dao.getConnectionSource(), Ticket.class);
    } catch (Exception ignored) {
    }
    dbH.close();
  }

  /**
   * Returns the rows whose replyId is null, meaning the entries that do not answer another one.
   */
  public static List<Ticket> getListChat(Context context) {
    if (context == null)
      context = App.getAppContext();
    List<Ticket> tickets = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      QueryBuilder<Ticket, Integer> qb = dao.queryBuilder();
      Where<Ticket, Integer> where = qb.where();
      where.isNull("replyId");
      tickets = qb.query();
      dbH.close();
    } catch (Exception ignored) {
    }
    return tickets;
  }

  /**
   * Returns the rows whose replyId equals id; the list is empty when none match or the query
   * fails.
   */
  public static List<Ticket> getListOfTicketWithId(Context context, Integer id) {
    if (context == null)
      context = App.getAppContext();
    List<Ticket> tickets = new ArrayList<>();
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      tickets = dao.queryForEq("replyId", id);
      dbH.close();
    } catch (Exception ignored) {
    }
    return tickets;
  }

  /**
   * Overwrites created_at with date on each row whose pkId equals id; if no row matches, nothing
   * changes.
   */
  public static void updateDateRow(Context context, int id, String date) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      UpdateBuilder<Ticket, Integer> updateBuilder = dao.updateBuilder();
      updateBuilder.where().eq("pkId", id);
      updateBuilder.updateColumnValue("created_at", date);
      updateBuilder.update();
    } catch (Exception ignored) {
    }
    dbH.close();
  }

  /**
   * Deletes each row whose pkId equals pk. Only SQLException is caught here, so runtime exceptions
   * reach the caller after finally closes the helper.
   */
  public static void clearWithPk(Context context, Integer pk) {
    if (context == null) {
      context = App.getAppContext();
    }
    DataBaseHelper dbH = new DataBaseHelper(context);
    try {
      Dao<Ticket, Integer> dao = dbH.getTicketDao();
      DeleteBuilder<Ticket, Integer> deleteBuilder = dao.deleteBuilder();
      deleteBuilder.where().eq("pkId", pk);
      deleteBuilder.delete();
    } catch (SQLException ignored) {
    } finally {
      dbH.close();
    }
  }

  public Integer getReplyFromAdmin() {
    return replyFromAdmin;
  }

  public void setReplyFromAdmin(Integer replyFromAdmin) {
    this.replyFromAdmin = replyFromAdmin;
  }

  /**
   * Returns the server id pkId, whereas News.getId returns its local key.
   */
  public Integer getId() {
    return pkId;
  }

  public void setId(Integer id) {
    this.pkId = id;
  }

  public Integer getReplyId() {
    return replyId;
  }

  public void setReplyId(Integer replyId) {
    this.replyId = replyId;
  }

  public Integer getSender() {
    return sender;
  }

  public void setSender(Integer sender) {
    this.sender = sender;
  }

  public Integer getReceipt() {
    return receipt;
  }

  public void setReceipt(Integer receipt) {
    this.receipt = receipt;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getPriority() {
    return priority;
  }

  public void setPriority(String priority) {
    this.priority = priority;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(String updatedAt) {
    this.updatedAt = updatedAt;
  }

  /**
   * Has no setter, so isSupport is filled only from JSON or from the database.
   */
  public Integer getIsSupport() {
    return isSupport;
  }

  /**
   * Prints both idTable and pkId, so log lines tell local rows apart from server ids.
   */
  @Override
  public String toString() {
    return "Ticket{" +
        "idTable=" + idTable +
        ", pkId=" + pkId +
        ", replyId=" + replyId +
        ", sender=" + sender +
        ", receipt=" + receipt +
        ", replyFromAdmin=" + replyFromAdmin +
        ", subject='" + subject + '\'' +
        ", message='" + message + '\'' +
        ", priority='" + priority + '\'' +
        ", createdAt='" + createdAt + '\'' +
        ", updatedAt='" + updatedAt + '\'' +
        ", isSupport=" + isSupport +
        '}';
  }
}
