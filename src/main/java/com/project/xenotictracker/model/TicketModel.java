/*
 * Wraps a JSON object holding one TicketList under the "ticket" key; the field stays null when
 * that key is absent.
 */
package com.project.xenotictracker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TicketModel implements Serializable {

    @SerializedName("ticket")
    @Expose
    private TicketList ticket;

    public TicketList getTicket() {
        return ticket;
    }

    public void setTicket(TicketList ticket) {
        this.ticket = ticket;
    }

}
