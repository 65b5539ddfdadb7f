/*
 * Drives the support screens end to end against Tracker.SERVER, the server replacement shared by
 * every test. Each test logs in, opens the ticket list from the drawer, acts on it or on
 * AddTicketFragment, and then reads the server's stored messages to see what was sent. The
 * subjects "Device 3 is offline" and "Invoice" are read from the server before any test creates
 * them, so the server already holds them. Server state is not reset between tests, so each test
 * that creates a ticket uses a subject of its own. The @Config qualifiers fix the screen size the
 * lists are laid out on.
 */
package com.project.xenotictracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.project.xenotictracker.fragment.AddTicketFragment;
import com.project.xenotictracker.fragment.ListOfTicket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Support: my tickets, a new ticket, a ticket read and answered. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TicketJobsTest {

    /** Each of my tickets once (its replies are not rows), under its first message; an unread answer flags it. */
    @Test
    public void listsMyTickets() {
        // The reply is stored before login so the list loads with an unread answer on this ticket;
        // "Invoice" gets none here, so its flag is expected to stay GONE.
        Tracker.SERVER.supportReply(ticketId("Device 3 is offline"), "We are looking into it.");
        MainActivity main = Flow.loginAsDemo();
        View list = openSupport(main);
        // Exactly one row means the ticket and its new reply appear as a single row, not one row
        // per message.
        List<View> rows = rows(list, "Device 3 is offline");
        assertEquals(1, rows.size());
        // The row's description is the ticket's first message, not the subject or the support
        // reply just added.
        assertEquals("My motorcycle tracker has been offline since yesterday.",
                ((TextView) rows.get(0).findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.newView).getVisibility());
        assertEquals(View.GONE, rows(list, "Invoice").get(0).findViewById(R.id.newView).getVisibility());
    }

    /** "+", a subject, the priority "Important" and a first message: sent, shown, then listed. */
    @Test
    public void opensATicket() {
        MainActivity main = Flow.loginAsDemo();
        Flow.click(openSupport(main), R.id.add);
        View form = Flow.fragment(main, AddTicketFragment.class).getView();
        Flow.type(form, R.id.name, "Wrong position");
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        Flow.type(form, R.id.text, "The map shows my car in Karaj; it is in Tehran.");
        Flow.click(form, R.id.enter);
        // A GONE header is taken as the sign that the ticket was created and the form turned into
        // the conversation view.
        Flow.until(() -> form.findViewById(R.id.header).getVisibility() == View.GONE);

        // ticket returns one map per stored message of that subject; size 1 means only the first
        // message was sent.
        List<Map<String, Object>> ticket = Tracker.SERVER.ticket("Wrong position");
        assertEquals(1, ticket.size());
        assertEquals("The map shows my car in Karaj; it is in Tehran.", ticket.get(0).get("message"));
        assertEquals(2, ticket.get(0).get("priority"));
        assertEquals(List.of("The map shows my car in Karaj; it is in Tehran."), messages(form));
        // After a send the message field is emptied.
        assertEquals("", ((TextView) form.findViewById(R.id.text)).getText().toString());

        // Back returns to ListOfTicket, which must now include the new subject once loaded.
        main.onBackPressed();
        Flow.until(() -> Flow.fragment(main, ListOfTicket.class) != null
                && !rows(main.findViewById(R.id.content_frame), "Wrong position").isEmpty());
    }

    /** A ticket support has answered: its messages, the ticket marked read, a reply sent and shown. */
    @Test
    public void readsATicketAndReplies() {
        // Read before the reply is added, so the id asserted below is that of the stored ticket.
        int id = ticketId("Invoice");
        Tracker.SERVER.supportReply(id, "The invoice is in your mailbox.");
        MainActivity main = Flow.loginAsDemo();
        rows(openSupport(main), "Invoice").get(0).performClick();
        Flow.settle(1000);
        View screen = Flow.fragment(main, AddTicketFragment.class).getView();
        Flow.until(() -> messages(screen).contains("The invoice is in your mailbox."));
        assertEquals("Please send me the invoice of my last renewal.", messages(screen).get(0));
        // An existing ticket opens straight into the conversation, without the new-ticket header.
        assertEquals(View.GONE, screen.findViewById(R.id.header).getVisibility());
        // Opening the ticket must set isRead on every stored message of it, including support's
        // reply.
        Flow.until(() -> Tracker.SERVER.ticket("Invoice").stream().allMatch(m -> (boolean) m.get("isRead")));

        Flow.type(screen, R.id.text, "Thank you");
        Flow.click(screen, R.id.enter);
        Flow.until(() -> messages(screen).contains("Thank you"));
        List<Map<String, Object>> ticket = Tracker.SERVER.ticket("Invoice");
        // The last stored message is the user's reply: the same ticketId, the typed text, and
        // isSupport false.
        assertEquals(List.of(id, "Thank you", false),
                List.of(ticket.get(ticket.size() - 1).get("ticketId"), ticket.get(ticket.size() - 1).get("message"),
                        ticket.get(ticket.size() - 1).get("isSupport")));

        main.onBackPressed();
        Flow.until(() -> Flow.fragment(main, ListOfTicket.class) != null && !rows(main.findViewById(R.id.content_frame), "Invoice").isEmpty());
        // Because opening marked the ticket read, its row no longer shows the unread flag.
        assertEquals(View.GONE, rows(main.findViewById(R.id.content_frame), "Invoice").get(0).findViewById(R.id.newView).getVisibility());
    }

    /** A second message sent through the send row of a ticket just opened is a reply to it, not a new ticket. */
    @Test
    public void theSendRowRepliesToTheTicketJustOpened() {
        MainActivity main = Flow.loginAsDemo();
        Flow.click(openSupport(main), R.id.add);
        View form = Flow.fragment(main, AddTicketFragment.class).getView();
        Flow.type(form, R.id.name, "Battery drains");
        Flow.type(form, R.id.text, "The battery lasts one day.");
        // This sends through R.id.parentEnter instead of R.id.enter, and the same form state has
        // to yield the same result.
        Flow.click(form, R.id.parentEnter);
        Flow.until(() -> form.findViewById(R.id.header).getVisibility() == View.GONE);
        Flow.type(form, R.id.text, "It is the old model.");
        Flow.click(form, R.id.parentEnter);
        Flow.until(() -> messages(form).contains("It is the old model."));

        List<Map<String, Object>> ticket = Tracker.SERVER.ticket("Battery drains");
        // Two messages under one subject show the second send went into the same ticket.
        assertEquals(2, ticket.size());
        assertEquals("It is the old model.", ticket.get(1).get("message"));
    }

    /** The new-ticket form wants a message, then a subject, and a connection: otherwise nothing is sent. */
    @Test
    public void refusesATicketWithoutMessageSubjectOrConnection() {
        MainActivity main = Flow.loginAsDemo();
        Flow.click(openSupport(main), R.id.add);
        View form = Flow.fragment(main, AddTicketFragment.class).getView();
        Flow.type(form, R.id.name, "No message");
        // The subject is filled but the message is empty, so the message check fires first.
        Flow.click(form, R.id.enter);
        assertEquals(main.getString(R.string.enter_message_text), ShadowToast.getTextOfLatestToast());
        // The subject is cleared to reach the subject check, which comes after the message check.
        Flow.type(form, R.id.name, "");
        Flow.type(form, R.id.text, "A message without a subject");
        Flow.click(form, R.id.enter);
        assertEquals(main.getString(R.string.enter_support_topic), ShadowToast.getTextOfLatestToast());

        Flow.type(form, R.id.name, "Sent offline");
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Every network is set to DISCONNECTED through Robolectric's shadows, so the send fails on
        // connectivity, not on validation.
        for (NetworkInfo info : manager.getAllNetworkInfo())
            Shadows.shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Flow.click(form, R.id.enter);
        assertEquals(main.getString(R.string.error_failur_retrofit), ShadowToast.getTextOfLatestToast());
        Flow.settle(1000);
        // The header is still visible, so the form stayed a new-ticket form after the failed send.
        assertEquals(View.VISIBLE, form.findViewById(R.id.header).getVisibility());
        // Neither the rejected nor the offline subject reached the server.
        assertTrue(Tracker.SERVER.ticket("No message").isEmpty());
        assertTrue(Tracker.SERVER.ticket("Sent offline").isEmpty());
    }

    /**
     * Takes the ticketId of the subject's first stored message; get(0) throws if the server holds
     * no message with that subject.
     */
    private static int ticketId(String subject) {
        return (int) Tracker.SERVER.ticket(subject).get(0).get("ticketId");
    }

    /** The drawer's "Support": my ticket list, loaded. */
    private static View openSupport(MainActivity main) {
        // The drawer item is chosen by its shown label, R.string.support.
        Flow.drawer(main, main.getString(R.string.support));
        // The condition holds only when the list fragment exists and the recycler has at least one
        // row, so an account with no tickets would never satisfy it.
        Flow.until(() -> Flow.fragment(main, ListOfTicket.class) != null
                && ((ViewGroup) main.findViewById(R.id.content_frame).findViewById(R.id.recyclerview)).getChildCount() > 0);
        Flow.dismissGuides(main);
        return main.findViewById(R.id.content_frame);
    }

    /** The rows of the ticket list with this subject. */
    private static List<View> rows(View list, String subject) {
        // Only children currently laid out in the RecyclerView are scanned, so a matching ticket
        // outside the visible area is not found.
        ViewGroup rows = list.findViewById(R.id.recyclerview);
        List<View> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (Flow.shown(rows.getChildAt(i), subject) != null)
                found.add(rows.getChildAt(i));
        return found;
    }

    /** The messages the ticket screen shows, in order. */
    private static List<String> messages(View screen) {
        // The conversation's messages are the children of R.id.list, in display order.
        ViewGroup list = screen.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return texts;
    }
}
