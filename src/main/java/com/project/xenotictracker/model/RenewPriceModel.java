/*
 * Wraps a list of RenewPrice entries so it can be passed around and printed as one object.
 */
package com.project.xenotictracker.model;

import java.util.ArrayList;
import java.util.List;

public class RenewPriceModel{

    List<RenewPrice> renewPriceList ;

    /**
     * Keeps the caller's own list reference, so later changes to that list show through
     * getRenewPriceList.
     */
    public RenewPriceModel(List<RenewPrice> renewPriceList){
        this.renewPriceList = new ArrayList<RenewPrice>();
        this.renewPriceList = renewPriceList;
    }

    public List<RenewPrice> getRenewPriceList() {
        return renewPriceList;
    }

    @Override
    public String toString() {
        return "RenewPriceModel{" +
                "renewPriceList=" + renewPriceList +
                '}';
    }
}
