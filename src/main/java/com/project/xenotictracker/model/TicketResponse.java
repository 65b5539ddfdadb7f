/*
 * Read-only Gson target for one ticket entry: it uses the same JSON keys as TicketListDetail but
 * has no database mapping, no constructor and no setters, so its values come only from Gson
 * filling the fields by reflection. Every field a response leaves out stays null.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

public class TicketResponse {

    /**
     * The JSON key "id" lands in pkId, so the getter is getPkId rather than getId.
     */
    @SerializedName("id")
    private Integer pkId;

    /**
     * ticketId and replyId are held as text while pkId is numeric; a JSON number in these keys is
     * kept as its string form.
     */
    @SerializedName("ticketId")
    private String ticketId;

    @SerializedName("replyId")
    private String replyId;

    @SerializedName("sender")
    private Integer sender;

    @SerializedName("receipt")
    private Integer receipt;

    @SerializedName("isSupport")
    private Integer isSupport;

    @SerializedName("statusId")
    private Integer statusId;

    @SerializedName("subject")
    private String subject;

    @SerializedName("message")
    private String message;

    @SerializedName("priority")
    private String priority;

    /**
     * The numeric flags are boxed Integers and stay null when their key is missing; unboxing them
     * into an int throws NullPointerException.
     */
    @SerializedName("replyFromAdmin")
    private Integer replyFromAdmin;

    @SerializedName("isDelete")
    private Integer isDelete;

    /**
     * isEdit is a String, unlike isDelete and isRead.
     */
    @SerializedName("isEdit")
    private String isEdit;

    @SerializedName("isRead")
    private Integer isRead;

    /**
     * Timestamps are kept as the raw strings from the JSON and are not parsed.
     */
    @SerializedName("created_at")
    private String created_at;

    @SerializedName("updated_at")
    private String updated_at;

    public Integer getPkId() {
        return pkId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getReplyId() {
        return replyId;
    }

    public Integer getSender() {
        return sender;
    }

    public Integer getReceipt() {
        return receipt;
    }

    public Integer getIsSupport() {
        return isSupport;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getPriority() {
        return priority;
    }

    public Integer getReplyFromAdmin() {
        return replyFromAdmin;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public Integer getIsRead() {
        return isRead;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    @Override
    public String toString() {
        // Labelled Ticket and prints the "id" value under the name pkId.
        return "Ticket{" +
                "pkId=" + pkId +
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
