/*
 * Describes one entry of a ticket list as decoded from JSON by Gson, with the same fields also
 * marked as ORMLite columns. Compared with Ticket, it maps ticketId and replyId as strings and
 * adds a status and markers for deleted, edited and read entries. The local generated key idTable
 * and the server key pkId are kept apart.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class TicketList implements Serializable {

    /**
     * Local generated key in column "id", read and written through getId and setId.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private Integer idTable;
    /**
     * Server id from the JSON key "id", stored in column "pkId".
     */
    @SerializedName("id")
    @DatabaseField(columnName = "pkId")
    private Integer pkId;
    @SerializedName("ticketId")
    @DatabaseField(columnName = "ticketId")
    private String ticketId;
    /**
     * A String here, while Ticket stores replyId as an Integer, so values compared across the two
     * classes need converting.
     */
    @SerializedName("replyId")
    @DatabaseField(columnName = "replyId")
    private String replyId;
    @SerializedName("sender")
    @DatabaseField(columnName = "sender")
    private Integer sender;
    @SerializedName("receipt")
    @DatabaseField(columnName = "receipt")
    private Integer receipt;
    @SerializedName("isSupport")
    @DatabaseField(columnName = "isSupport")
    private Integer isSupport;
    @SerializedName("statusId")
    @DatabaseField(columnName = "statusId")
    private Integer statusId;
    @SerializedName("subject")
    @DatabaseField(columnName = "subject")
    private String subject;
    @SerializedName("message")
    @DatabaseField(columnName = "message")
    private String message;
    @SerializedName("priority")
    @DatabaseField(columnName = "priority")
    private String priority;
    /**
     * Unlike in Ticket, this field is a persisted column.
     */
    @SerializedName("replyFromAdmin")
    @DatabaseField(columnName = "replyFromAdmin")
    private Integer replyFromAdmin;
    @SerializedName("isDelete")
    @DatabaseField(columnName = "isDelete")
    private Integer isDelete;
    /**
     * isEdit is text while isDelete is an Integer, so the two markers are read differently.
     */
    @SerializedName("isEdit")
    @DatabaseField(columnName = "isEdit")
    private String isEdit;
    /**
     * An Integer from JSON, not a Boolean as in News and NotificationModel.
     */
    @SerializedName("isRead")
    @DatabaseField(columnName = "isRead")
    private Integer isRead;
    /**
     * The field keeps the snake_case JSON name, and getCreatedAt and setCreatedAt expose it under
     * camelCase.
     */
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private String created_at;
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private String updated_at;

    public Integer getReplyFromAdmin() {
        return replyFromAdmin;
    }

    public void setReplyFromAdmin(Integer replyFromAdmin) {
        this.replyFromAdmin = replyFromAdmin;
    }

    public Integer getPkId() {
        return pkId;
    }

    public void setPkId(Integer pkId) {
        this.pkId = pkId;
    }

    /**
     * Returns the local key idTable, unlike Ticket.getId, which returns the server id.
     */
    public Integer getId() {
        return idTable;
    }

    public void setId(Integer id) {
        this.idTable = id;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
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
        return created_at;
    }

    public void setCreatedAt(String createdAt) {
        this.created_at = createdAt;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updated_at = updatedAt;
    }

    public Integer getIsSupport() {
        return isSupport;
    }

    /**
     * Prints pkId under the label id and the local key as idTable, so log lines show both.
     */
    @Override
    public String toString() {
        return "TicketList{" +
                "idTable=" + idTable +
                ", id=" + pkId +
                ", ticketId='" + ticketId + '\'' +
                ", replyId='" + replyId + '\'' +
                ", sender=" + sender +
                ", receipt=" + receipt +
                ", isSupport=" + isSupport +
                ", statusId=" + statusId +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", priority='" + priority + '\'' +
                ", replyFromAdmin=" + replyFromAdmin +
                ", isDelete=" + isDelete +
                ", isEdit='" + isEdit + '\'' +
                ", isRead=" + isRead +
                ", created_at='" + created_at + '\'' +
                ", updated_at='" + updated_at + '\'' +
                '}';
    }

    public static int insert(Context context, TicketList ticket) {
        return -1;
    }

    public static void insert(Context context, List<TicketList> ticket) {
    }

    public static List<TicketList> getAll(Context context) {
        return null;
    }

    public static void clear(Context context) {
    }
}
