/*
 * Wraps the TicketList that TicketAdapter posts when a ticket row is tapped.
 */
package com.project.xenotictracker.event;

import com.project.xenotictracker.model.TicketList;

public class SendTicketEvent {

    public TicketList ticket;

    public SendTicketEvent(TicketList ticket) {
        this.ticket = ticket;
    }


}
