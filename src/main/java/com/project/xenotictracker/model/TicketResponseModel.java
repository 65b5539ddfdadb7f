package com.project.xenotictracker.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of /api/newTicket and /api/replyTicket: the ticket as the server now holds it.
 */
public class TicketResponseModel {

    @SerializedName("ticket")
    private TicketResponse ticket;

    public TicketResponse getTicket() {
        return ticket;
    }
}
