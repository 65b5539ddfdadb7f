/*
 * Serves both as the Gson target for "userInfo" and as an ORMLite row, with pkId as the table's id
 * column. Each static helper opens its own DataBaseHelper, closed after the call, with a null
 * context replaced by the application context. Errors are printed or dropped rather than thrown.
 */
package com.project.xenotictracker.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;
import com.project.xenotictracker.App;
import com.project.xenotictracker.helper.DataBaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user, from the "userInfo" of the login and activation replies, kept as the only
 * row of its table. pkId holds the server "id".
 */
public class UserInfoModel implements Serializable {

    /**
     * id = true makes the server id the primary key, so it is not generated; an absent "id" leaves
     * 0.
     */
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "pkId")
    private int pkId;
    @SerializedName("firstName")
    @DatabaseField(columnName = "firstName")
    private String firstName;
    @SerializedName("lastName")
    @DatabaseField(columnName = "lastName")
    private String lastName;
    @SerializedName("email")
    @DatabaseField(columnName = "email")
    private String email;
    @SerializedName("cellPhone")
    @DatabaseField(columnName = "cellPhone")
    private String cellPhone;

    /**
     * ORMLite needs this no-arg constructor to build rows from queries.
     */
    public UserInfoModel() {
    }

    public UserInfoModel(int pkId, String firstName, String lastName, String email, String cellPhone) {
        this.pkId = pkId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.cellPhone = cellPhone;
    }

    public static void insert(Context context, UserInfoModel user) {
        try (DataBaseHelper helper = new DataBaseHelper(context == null ? App.getAppContext() : context)) {
            // createOrUpdate replaces the row with the same pkId; a user with a different pkId is
            // added as a second row next to the old one.
            helper.getUserInfoDao().createOrUpdate(user);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when the query fails.
     */
    public static List<UserInfoModel> getAll(Context context) {
        List<UserInfoModel> users = new ArrayList<>();
        try (DataBaseHelper helper = new DataBaseHelper(context == null ? App.getAppContext() : context)) {
            users = helper.getUserInfoDao().queryForAll();
        } catch (Exception ignored) {
        }
        return users;
    }

    public static void clear(Context context) {
        try (DataBaseHelper helper = new DataBaseHelper(context == null ? App.getAppContext() : context)) {
            Dao<UserInfoModel, Integer> dao = helper.getUserInfoDao();
            // Removes all rows but keeps the table; failures are dropped silently.
            TableUtils.clearTable(dao.getConnectionSource(), UserInfoModel.class);
        } catch (Exception ignored) {
        }
    }

    public int getPkId() {
        return pkId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCellPhone() {
        return cellPhone;
    }
}
