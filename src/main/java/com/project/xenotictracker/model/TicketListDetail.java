/*
 * Holds one ticket entry mapped two ways at once: Gson reads each field from the JSON key in its
 * @SerializedName, and ORMLite stores each field as a column of the same name. idTable differs: it
 * has no explicit JSON key and its value is generated by the database. Instances come from Gson,
 * from ORMLite queries through the no-argument constructor, or from the full constructor, and are
 * then read and changed through plain getters and setters.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class TicketListDetail implements Serializable {

    /**
     * Local primary key that ORMLite assigns on insert because generatedId is set; it has no
     * getter or setter, and the full constructor leaves it null, so only toString exposes it.
     */
    @DatabaseField(columnName = "idTable",generatedId=true)
    private Integer idTable;

    /**
     * Server-side id, separate from idTable; the column has no unique constraint, so two rows may
     * hold the same id.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id")
    private Integer id;

    /**
     * ticketId is text while id is an Integer; Gson accepts JSON numbers here and stores their
     * string form.
     */
    @SerializedName("ticketId")
    @DatabaseField(columnName = "ticketId")
    private String ticketId;

    @SerializedName("replyId")
    @DatabaseField(columnName = "replyId")
    private String replyId;

    @SerializedName("sender")
    @DatabaseField(columnName = "sender")
    private Integer sender;

    @SerializedName("receipt")
    @DatabaseField(columnName = "receipt")
    private Integer receipt;

    /**
     * Like sender, receipt, statusId and the other numeric flags, this is a boxed Integer: a key
     * missing from the JSON leaves null rather than 0, and unboxing it into an int throws
     * NullPointerException.
     */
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

    @SerializedName("replyFromAdmin")
    @DatabaseField(columnName = "replyFromAdmin")
    private Integer replyFromAdmin;

    @SerializedName("isDelete")
    @DatabaseField(columnName = "isDelete")
    private Integer isDelete;

    /**
     * isEdit is a String while isDelete and isRead are Integers, so compare it as text.
     */
    @SerializedName("isEdit")
    @DatabaseField(columnName = "isEdit")
    private String isEdit;

    @SerializedName("isRead")
    @DatabaseField(columnName = "isRead")
    private Integer isRead;

    /**
     * Both timestamps are stored as the raw strings the JSON sends; nothing here parses them, so
     * sorting them compares text, not time.
     */
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private String created_at;

    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private String updated_at;

    /**
     * Used by ORMLite when it builds objects from query rows; ORMLite needs a no-argument
     * constructor, so removing it breaks reads from the table.
     */
    public TicketListDetail(){}

    /**
     * Sets every mapped field except idTable, which stays null until the database assigns it on
     * insert.
     */
    public TicketListDetail(Integer id, String ticketId, String replyId, Integer sender, Integer receipt, Integer isSupport, Integer statusId, String subject, String message, String priority, Integer replyFromAdmin, Integer isDelete, String isEdit, Integer isRead, String created_at, String updated_at) {
        this.id = id;
        this.ticketId = ticketId;
        this.replyId = replyId;
        this.sender = sender;
        this.receipt = receipt;
        this.isSupport = isSupport;
        this.statusId = statusId;
        this.subject = subject;
        this.message = message;
        this.priority = priority;
        this.replyFromAdmin = replyFromAdmin;
        this.isDelete = isDelete;
        this.isEdit = isEdit;
        this.isRead = isRead;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public static  void clear(Context context){
    }

    public static List<TicketListDetail> getAll(Context context){
        return null;
    }

    public static int insert(Context context,TicketListDetail ticket){
        return -1;
    }

    public static void insert(Context context,List<TicketListDetail> ticket){
    }

    /**
     * The accessors below read and write fields directly with no checks; null passes through in
     * both directions.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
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

    public Integer getIsSupport() {
        return isSupport;
    }

    public void setIsSupport(Integer isSupport) {
        this.isSupport = isSupport;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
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

    public Integer getReplyFromAdmin() {
        return replyFromAdmin;
    }

    public void setReplyFromAdmin(Integer replyFromAdmin) {
        this.replyFromAdmin = replyFromAdmin;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Prints every field including idTable, which shows null until a value is assigned; message
     * and subject appear in full.
     */
    @Override
    public String toString() {
        return "TicketListDetail{" +
                "idTable=" + idTable +
                ", id=" + id +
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
}
