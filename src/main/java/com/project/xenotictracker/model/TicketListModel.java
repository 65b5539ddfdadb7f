/*
 * Wraps a JSON object whose "tickets" array Gson maps into TicketList items; the field stays null
 * when the key is missing, so check it before iterating.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketListModel implements Serializable {
    @SerializedName("tickets")
    @Expose
   private List<TicketList> ticketList = null;

    public List<TicketList> getTickets() {
        return ticketList;
    }

    public void setTickets(List<TicketList> tickets) {
        this.ticketList = tickets;
    }

    @Override
    public String toString() {
        // Same label as the toString of TicketListDetailModel.
        return "HistoryTicketModel{" +
                "tickets=" + ticketList +
                '}';
    }
}
