package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bank offered for payments; its name is the string resource b_&lt;id&gt;.
 */
public class BankListModel {

    @SerializedName("id")
    private Integer id;

    public Integer getId() {
        return id;
    }
}
