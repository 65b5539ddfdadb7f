/*
 * Wraps a JSON object whose "tickets" array Gson maps into TicketListDetail entries; the list
 * starts null and stays null when the key is absent.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TicketListDetailModel implements Serializable {
    @SerializedName("tickets")
    @Expose
   private List<TicketListDetail> ticketList = null;

    public List<TicketListDetail> getTickets() {
        return ticketList;
    }

    public void setTickets(List<TicketListDetail> tickets) {
        this.ticketList = tickets;
    }

    @Override
    public String toString() {
        // The printed label is HistoryTicketModel, the same one TicketListModel prints.
        return "HistoryTicketModel{" +
                "tickets=" + ticketList +
                '}';
    }
}
