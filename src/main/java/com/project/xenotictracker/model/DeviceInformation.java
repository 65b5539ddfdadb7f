/*
 * Maps each device to one ORMLite table row and wraps the DAO in static helpers that each do a
 * single create, query, update or delete, mostly keyed by the pkId column. No helper throws:
 * errors are printed or dropped, and queries then return an empty list or null. Instances come
 * either from the long constructor, which leaves idTable, selected and lastAlarmId unset, or from
 * ORMLite through the no-arg constructor.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device of the user as stored locally, built from the server's DeviceInfoResponse. pkId is the
 * server's device id. Each static helper builds a new DataBaseHelper, closed after its call, and
 * falls back to the application context when the context is null; failures leave the table as it
 * was.
 */
public class DeviceInformation implements Serializable {

    /**
     * Local key that the database assigns on create; it differs from pkId, so lookups by server id
     * go through a where on the pkId column instead of queryForId.
     */
    @DatabaseField(generatedId = true, columnName = "idTable")
    private Integer idTable;
    /**
     * No unique constraint is declared, so inserting the same device twice leaves two rows with
     * one pkId.
     */
    @DatabaseField(columnName = "pkId")
    private Integer pkId;
    @DatabaseField(columnName = "userId")
    private Integer userId;
    @DatabaseField(columnName = "deviceName")
    private String deviceName;
    @DatabaseField(columnName = "deviceModel")
    private String deviceModel;
    @DatabaseField(columnName = "deviceType")
    private String deviceType;
    @DatabaseField(columnName = "deviceImei")
    private String deviceImei;
    @DatabaseField(columnName = "devicePhone")
    private String devicePhone;
    @DatabaseField(columnName = "carPelak")
    private String carPelak;
    @DatabaseField(columnName = "carOwner")
    private String carOwner;
    @DatabaseField(columnName = "carOwnerPhone")
    private String carOwnerPhone;
    @DatabaseField(columnName = "carOwnerCellPhone")
    private String carOwnerCellPhone;
    @DatabaseField(columnName = "color")
    private String color;
    @DatabaseField(columnName = "expireDate")
    private String expireDate;
    @DatabaseField(columnName = "deviceIp")
    private String deviceIp;
    @DatabaseField(columnName = "devicePort")
    private String devicePort;
    @DatabaseField(columnName = "isConnected")
    private Integer isConnected;
    @DatabaseField(columnName = "locationId")
    private Integer locationId;
    @DatabaseField(columnName = "lat")
    private String lat;
    @DatabaseField(columnName = "lng")
    private String lng;
    @DatabaseField(columnName = "expire")
    private Boolean expire;
    @DatabaseField(columnName = "speed")
    private String speed;
    @DatabaseField(columnName = "dateUpdate")
    private String dateUpdate;
    @DatabaseField(columnName = "gps")
    private String gps;
    @DatabaseField(columnName = "acc")
    private String acc;
    @DatabaseField(columnName = "timeOffline")
    private String timeOffline;
    /**
     * Primitive, so it reads false rather than null until a value is set.
     */
    @DatabaseField(columnName = "inFreeSupport")
    private boolean inFreeSupport;
    /**
     * Not set by the long constructor, so new rows start false; updateRow writes it and
     * getAllSelectedDevice filters on it.
     */
    @DatabaseField(columnName = "selected")
    private boolean selected;
    /**
     * Starts null on insert and is filled only through updateAlarmId or setLastAlarmId.
     */
    @DatabaseField(columnName = "lastAlarmId")
    private Integer lastAlarmId;

    /**
     * ORMLite needs a no-arg constructor to build objects from query results.
     */
    public DeviceInformation() {
    }

    /**
     * Copies the server fields; idTable stays null so create can assign it.
     */
    public DeviceInformation(Integer pkId, Integer userId, String deviceName, String deviceModel, String deviceType, String deviceImei, String devicePhone, String carPelak, String carOwner, String carOwnerPhone, String carOwnerCellPhone, String color, String expireDate, String deviceIp, String devicePort, Integer isConnected, Integer locationId, String lat, String lng, Boolean expire, String speed, String dateUpdate, String gps, String acc, String timeOffline, boolean inFreeSupport) {
        this.pkId = pkId;
        this.userId = userId;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceImei = deviceImei;
        this.devicePhone = devicePhone;
        this.carPelak = carPelak;
        this.carOwner = carOwner;
        this.carOwnerPhone = carOwnerPhone;
        this.carOwnerCellPhone = carOwnerCellPhone;
        this.color = color;
        this.expireDate = expireDate;
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.isConnected = isConnected;
        this.locationId = locationId;
        this.lat = lat;
        this.lng = lng;
        this.expire = expire;
        this.speed = speed;
        this.dateUpdate = dateUpdate;
        this.gps = gps;
        this.acc = acc;
        this.timeOffline = timeOffline;
        this.inFreeSupport = inFreeSupport;
    }

    /**
     * Each call returns a new helper; callers open it in try-with-resources so it is closed when
     * their single operation ends.
     */
    private static DataBaseHelper helper(Context context) {
        return new DataBaseHelper(context == null ? App.getAppContext() : context);
    }

    public static void insert(Context context, DeviceInformation device) {
        try (DataBaseHelper helper = helper(context)) {
            // create adds a row without checking for an existing pkId.
            helper.getDeviceInfoDao().create(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void insert(Context context, final List<DeviceInformation> devices) {
        try (DataBaseHelper helper = helper(context)) {
            final Dao<DeviceInformation, Integer> dao = helper.getDeviceInfoDao();
            // All creates run inside one callBatchTasks call; an exception from any create leaves
            // the loop and is printed below.
            dao.callBatchTasks(() -> {
                for (DeviceInformation device : devices)
                    dao.create(device);
                return null;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when the query fails.
     */
    public static List<DeviceInformation> getAll(Context context) {
        List<DeviceInformation> devices = new ArrayList<>();
        try (DataBaseHelper helper = helper(context)) {
            devices = helper.getDeviceInfoDao().queryForAll();
        } catch (Exception ignored) {
        }
        return devices;
    }

    public static List<DeviceInformation> getAllSelectedDevice(Context context) {
        List<DeviceInformation> devices = new ArrayList<>();
        try (DataBaseHelper helper = helper(context)) {
            // Same fallback as getAll: the list stays empty, not null, when the query fails.
            devices = helper.getDeviceInfoDao().queryForEq("selected", true);
        } catch (Exception ignored) {
        }
        return devices;
    }

    /**
     * Looks up by the server's device id; null when it is not stored.
     */
    public static DeviceInformation getDeviceWithId(Context context, Integer pkId) {
        try (DataBaseHelper helper = helper(context)) {
            List<DeviceInformation> devices = helper.getDeviceInfoDao().queryForEq("pkId", pkId);
            // With duplicate pkId rows only the first returned is given back; the helper is closed
            // after this value is computed.
            return devices.isEmpty() ? null : devices.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * columns and values are parallel arrays of equal length, so values[i] goes into columns[i].
     * Every row with the given pkId changes in one UPDATE, and when none matches nothing happens.
     * For example, updateLocationId passes three pairs and sets locationId, lat and lng together.
     */
    private static void update(Context context, Integer pkId, String[] columns, Object[] values) {
        try (DataBaseHelper helper = helper(context)) {
            UpdateBuilder<DeviceInformation, Integer> updateBuilder = helper.getDeviceInfoDao().updateBuilder();
            for (int i = 0; i < columns.length; i++)
                updateBuilder.updateColumnValue(columns[i], values[i]);
            updateBuilder.where().eq("pkId", pkId);
            updateBuilder.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateRow(Context context, boolean selected, int pkId) {
        // Toggles the flag that getAllSelectedDevice filters on.
        update(context, pkId, new String[]{"selected"}, new Object[]{selected});
    }

    public static void updateStatus(Context context, int isConnected, Integer pkId) {
        // Writes only isConnected; other columns keep their values.
        update(context, pkId, new String[]{"isConnected"}, new Object[]{isConnected});
    }

    public static void updateAlarmId(Context context, String alarmId, Integer pkId) {
        // Integer.valueOf runs before update's try block, so a null or non-numeric alarmId throws
        // NumberFormatException to the caller instead of being printed.
        update(context, pkId, new String[]{"lastAlarmId"}, new Object[]{Integer.valueOf(alarmId)});
    }

    public static void updateLocationId(Context context, Integer locationId, Integer pkId, String lat, String lng) {
        // Location id and coordinates change in one statement, so no row is left with a new
        // locationId but old lat and lng.
        update(context, pkId, new String[]{"locationId", "lat", "lng"}, new Object[]{locationId, lat, lng});
    }

    /**
     * Deletes every row carrying this pkId, duplicates included.
     */
    public static void clearWithPk(Context context, int pkId) {
        try (DataBaseHelper helper = helper(context)) {
            DeleteBuilder<DeviceInformation, Integer> deleteBuilder = helper.getDeviceInfoDao().deleteBuilder();
            deleteBuilder.where().eq("pkId", pkId);
            deleteBuilder.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear(Context context) {
        try (DataBaseHelper helper = helper(context)) {
            // Empties the table but keeps it; unlike most other writers, a failure here is dropped
            // without a trace.
            TableUtils.clearTable(helper.getDeviceInfoDao().getConnectionSource(), DeviceInformation.class);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unboxes pkId, so an object whose pkId is null throws NullPointerException here.
     */
    public int getPkId() {
        return pkId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public String getDevicePhone() {
        return devicePhone;
    }

    public String getCarPelak() {
        return carPelak;
    }

    public String getCarOwner() {
        return carOwner;
    }

    public String getCarOwnerPhone() {
        return carOwnerPhone;
    }

    public String getCarOwnerCellPhone() {
        return carOwnerCellPhone;
    }

    public String getColor() {
        return color;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    /**
     * Boxed, so it is null when the column was never written.
     */
    public Integer getIsConnected() {
        return isConnected;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public Boolean getExpire() {
        return expire;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public String getGps() {
        return gps;
    }

    public String getAcc() {
        return acc;
    }

    public String getTimeOffline() {
        return timeOffline;
    }

    public boolean getInFreeSupport() {
        return inFreeSupport;
    }

    /**
     * These four setters change only the object in memory; none of the static helpers writes acc,
     * dateUpdate, gps or speed back to the table.
     */
    public void setAcc(String acc) {
        this.acc = acc;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public void setGps(String gps) {
        this.gps = gps;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Changes only this object; updateRow is what stores the flag.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Integer getLastAlarmId() {
        return lastAlarmId;
    }

    /**
     * Changes only this object; updateAlarmId stores the value.
     */
    public void setLastAlarmId(Integer lastAlarmId) {
        this.lastAlarmId = lastAlarmId;
    }
}
