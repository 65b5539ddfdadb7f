/*
 * Describes one device alarm that Gson can read from JSON and ORMLite stores in a local table.
 * Each static method takes its own DataBaseHelper, runs one Alarm DAO call and closes the helper,
 * using App.getAppContext() when the context is null. Most failures are swallowed, so the query
 * methods then return an empty list. getAlarmMode turns the stored raw code into a Persian label.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.DataBaseHelper;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class Alarm implements Serializable {

    /**
     * Generated key of the local row, stored in the "id" column; getAllWithid orders by it, and it
     * is separate from the JSON id kept in pkId.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int idTabel;

    /**
     * Receives the JSON "id"; the lookup, update and delete methods below match on this column,
     * not on idTabel.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "pkId")
    private String pkId;

    @Expose
    @DatabaseField(columnName = "deviceId")
    private Integer deviceId;

    @Expose
    @DatabaseField(columnName = "latitude")
    private String latitude;

    @Expose
    @DatabaseField(columnName = "longitude")
    private String longitude;

    @Expose
    @DatabaseField(columnName = "speed")
    private String speed;

    @Expose
    @DatabaseField(columnName = "gpsInformation")
    private String gpsInformation;

    @Expose
    @DatabaseField(columnName = "course")
    private String course;

    @Expose
    @DatabaseField(columnName = "mcc")
    private String mcc;

    @Expose
    @DatabaseField(columnName = "mnc")
    private String mnc;

    @Expose
    @DatabaseField(columnName = "lac")
    private String lac;

    @Expose
    @DatabaseField(columnName = "cellId")
    private String cellId;

    @Expose
    @DatabaseField(columnName = "terminalInformation")
    private String terminalInformation;

    @Expose
    @DatabaseField(columnName = "voltageLevel")
    private String voltageLevel;

    @Expose
    @DatabaseField(columnName = "gsmSignal")
    private String gsmSignal;

    /**
     * Raw alarm code as it arrives, such as "0B" or "41"; getAlarmMode decodes it.
     */
    @Expose
    @DatabaseField(columnName = "alarmMode")
    private String alarmMode;

    @Expose
    @DatabaseField(columnName = "language")
    private String language;

    @Expose
    @DatabaseField(columnName = "date")
    private String date;

    @Expose
    @DatabaseField(columnName = "serialNumber")
    private String serialNumber;

    /**
     * updateDateRow writes to this column by its name "created_at".
     */
    @Expose
    @SerializedName("created_at")
    @DatabaseField(columnName = "created_at")
    private String createdAt;

    @Expose
    @SerializedName("updated_at")
    @DatabaseField(columnName = "updated_at")
    private String updatedAt;

    /**
     * Runs createIfNotExists for every alarm in a single ORMLite batch; the existence check goes
     * by the generated idTabel, so alarms that still have idTabel 0 are added as new rows.
     */
    public static void insert(Context context, final List<Alarm> ticket) {
        if (context == null)
            context = App.getAppContext();
        // A new helper is opened per call and closed after the try, whether or not the batch
        // failed.
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            final Dao dao = helper.getAlarmDao();
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Alarm alarm : ticket) {
                        dao.createIfNotExists(alarm);
                    }
                    return null;
                }

            });
        } catch (Exception e) {
            // A failure part way through the batch, including a null list, is only printed here
            // and never reaches the caller.
            e.printStackTrace();
        }
        helper.close();
    }

    /**
     * Returns every stored alarm, or an empty list if the query throws.
     */
    public static List<Alarm> getAll(Context context) {
        if (context == null)
            context = App.getAppContext();
        List<Alarm> ticket = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            ticket = helper.getAlarmDao().queryForAll();
            helper.close();
        } catch (Exception e) {

        }
        return ticket;
    }

    /**
     * Returns a device's alarms newest first, split at five: with isSelectedNew the five newest,
     * otherwise everything after them. With 8 rows of ids 1 to 8 the list becomes 8..1, so true
     * gives 8,7,6,5,4 and false gives 3,2,1. With 5 or fewer rows both calls return the whole
     * list.
     */
    public static List<Alarm> getAllWithid(Context context, int id, boolean isSelectedNew) {
        if (context == null)
            context = App.getAppContext();
        List<Alarm> ticket = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            final Dao<Alarm, Integer> dap = helper.getAlarmDao();
            // "id" is the column of the generated idTabel, so ascending order is insertion order.
            ticket = dap.queryBuilder().orderBy("id", true).where().eq("deviceId", id).query();
            helper.close();
            // Reversing the ascending list in place gives newest first, which the subList bounds
            // below rely on.
            Collections.reverse(ticket);
            if (isSelectedNew) {
                // subList returns a view of the reversed list, not a separate copy.
                if (ticket.size() >= 5)
                    ticket = ticket.subList(0, 5);
            } else {
                if (ticket.size() > 5)
                    ticket = ticket.subList(5, ticket.size());
            }
        } catch (Exception e) {

        }
        return ticket;
    }

    /**
     * Deletes every Alarm row but keeps the table; errors are ignored.
     */
    public static void clear(Context context) {
        if (context == null)
            context = App.getAppContext();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            Dao<Alarm, Integer> dap = helper.getAlarmDao();
            TableUtils.clearTable(dap.getConnectionSource(), Alarm.class);
        } catch (Exception e) {

        }
        helper.close();
    }

    /**
     * Returns rows whose "replyId" column is null; on any exception the empty list comes back.
     */
    public static List<Alarm> getListChat(Context context) {
        if (context == null)
            context = App.getAppContext();
        List<Alarm> ticket = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            ticket = helper.getAlarmDao().queryBuilder().where().isNull("replyId").query();
            helper.close();
        } catch (Exception e) {

        }
        return ticket;
    }

    /**
     * Returns all rows whose pkId equals the given value, or an empty list on failure.
     */
    public static List<Alarm> getListOfAlarmWithId(Context context, Integer pkId) {
        if (context == null)
            context = App.getAppContext();
        List<Alarm> ticket = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            ticket = helper.getAlarmDao().queryForEq("pkId", pkId);
            helper.close();
        } catch (Exception e) {

        }
        return ticket;
    }

    /**
     * Sets created_at on every row with the given pkId; the count of changed rows is dropped, and
     * when no row matches nothing changes.
     */
    public static void updateDateRow(Context context, int pkId, String data) {
        if (context == null)
            context = App.getAppContext();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            UpdateBuilder<Alarm, Integer> updateBuilder = helper.getAlarmDao().updateBuilder();
            updateBuilder.where().eq("pkId", pkId);
            updateBuilder.updateColumnValue("created_at", data);
            updateBuilder.update();
        } catch (Exception e) {

        }
        helper.close();
    }

    /**
     * Deletes every row with the given pkId; only SQLException is caught here, so other exceptions
     * reach the caller.
     */
    public static void clearWithPk(Context context, Integer pkId) {
        if (context == null)
            context = App.getAppContext();
        DataBaseHelper helper = new DataBaseHelper(context);
        try {
            DeleteBuilder<Alarm, Integer> deleteBuilder = helper.getAlarmDao().deleteBuilder();
            deleteBuilder.where().eq("pkId", pkId);
            deleteBuilder.delete();
        } catch (SQLException e) {

        }
        helper.close();
    }

    /**
     * Returns the JSON id held in pkId, not the local idTabel.
     */
    public String getId() {
        return pkId;
    }

    public void setId(String id) {
        this.pkId = id;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getGpsInformation() {
        return gpsInformation;
    }

    public void setGpsInformation(String gpsInformation) {
        this.gpsInformation = gpsInformation;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getTerminalInformation() {
        return terminalInformation;
    }

    public void setTerminalInformation(String terminalInformation) {
        this.terminalInformation = terminalInformation;
    }

    public String getVoltageLevel() {
        return voltageLevel;
    }

    public void setVoltageLevel(String voltageLevel) {
        this.voltageLevel = voltageLevel;
    }

    public String getGsmSignal() {
        return gsmSignal;
    }

    public void setGsmSignal(String gsmSignal) {
        this.gsmSignal = gsmSignal;
    }

    /**
     * Maps the raw code to a label. alarmMode must not be null, since a switch on a null String
     * throws NullPointerException. Single-digit codes match with or without a leading zero, and
     * hex letters match in either case, so "b", "0b", "B" and "0B" give one label. The codes 10 to
     * 43 match only in the exact form listed. The Context argument plays no part in the result.
     */
    public String getAlarmMode(Context c) {
        switch (alarmMode) {
            case "0":
            case "00":
                return "عادی";
            case "1":
            case "01":
                return "هشدار اضطراری";
            case "2":
            case "02":
                return "هشدار قطع برق";
            case "3":
            case "03":
                return "هشدار لرزش";
            case "4":
            case "04":
                return "هشدار ورود به محدوده";
            case "5":
            case "05":
                return "هشدار خروج از محدوده";
            case "6":
            case "06":
                return "هشدار سرعت غیرمجاز";
            case "9":
            case "09":
                return "هشدار جابجایی";
            case "a":
            case "0a":
            case "A":
            case "0A":
                return "ورود به منطقه\u200cی هشدار GPS";
            case "b":
            case "0b":
            case "B":
            case "0B":
                return "خروج از منطقه\u200cی هشدار GPS";
            case "c":
            case "0c":
            case "C":
            case "0C":
                return "هشدار روشن شدن دستگاه";
            case "d":
            case "0d":
            case "D":
            case "0D":
                return "اولین اعلان تنظیم GPS";
            case "e":
            case "0e":
            case "E":
            case "0E":
                return "هشدار کمبود باتری";
            case "f":
            case "0f":
            case "F":
            case "0F":
                return "هشدار کمبود باتری پشتیبان";
            case "3F":
            case "3f":
                return "دزدگیر غیرفعال شد";
            case "40":
                return "دزدگیر فعال شد";
            case "41":
                return "خودرو بی صدا شد";
            case "42":
                return "جستجو خودرو";
            case "43":
                return "درب صندوق باز است";
            case "FE":
            case "fe":
                return "هشدار روشن شدن ACC";
            case "FF":
            case "ff":
                return "هشدار خاموش شدن ACC";
            case "10":
                return "اعلان تعویض سیمکارت";
            case "11":
                return "هشدار خاموش شدن دستگاه";
            case "12":
                return "هشدار حالت هواپیما";
            case "13":
                return "هشدار مجزا سازی دستگاه";
            case "14":
                return "هشدار باز بودن درب خودرو";
            case "19":
                return "هشدار ضعف باتری";
        }

        // Any code not listed, such as "07" or "7", is returned unchanged.
        return alarmMode;
    }

    public void setAlarmMode(String alarmMode) {
        this.alarmMode = alarmMode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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
     * Lists every field, both keys included, for logging.
     */
    @Override
    public String toString() {
        return "Alarm{" +
                "idTabel=" + idTabel +
                ", pkId=" + pkId +
                ", deviceId=" + deviceId +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", speed='" + speed + '\'' +
                ", gpsInformation='" + gpsInformation + '\'' +
                ", course='" + course + '\'' +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", lac='" + lac + '\'' +
                ", cellId='" + cellId + '\'' +
                ", terminalInformation='" + terminalInformation + '\'' +
                ", voltageLevel='" + voltageLevel + '\'' +
                ", gsmSignal='" + gsmSignal + '\'' +
                ", alarmMode='" + alarmMode + '\'' +
                ", language='" + language + '\'' +
                ", date='" + date + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }
}
