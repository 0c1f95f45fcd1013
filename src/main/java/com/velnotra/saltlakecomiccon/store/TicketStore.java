package com.velnotra.saltlakecomiccon.store;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.JSONNetworkLoader;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.velnotra.saltlakecomiccon.model.Ticket;
import com.velnotra.saltlakecomiccon.utils.Constants;
import com.velnotra.saltlakecomiccon.utils.FileUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The tickets of the orders the user has looked up, kept on disk across restarts. A ticket's
 * position in getTickets() is the "ticketIndex" TicketDetailActivity reads.
 */
public class TicketStore implements JSONNetworkListener {

    private static final String TAG = "TicketStore";
    private static final String REQUEST_ID_FIND_ORDER = "REQUEST_ID_FIND_ORDER";
    private static final String TICKETS_FILENAME = "tickets.txt";
    private static final String NOT_FOUND = "No order was found for that email address and order number.";

    private static TicketStore instance;

    private ArrayList<Ticket> tickets;
    private Context context;
    private OrderListener orderListener;

    /**
     * Told, on the main thread, how a findOrder lookup ended.
     */
    public interface OrderListener {
        void orderFound(int ticketIndex);
        void orderNotFound(String message);
    }

    /** The order lookup's answer; its "Order" part is not kept. */
    private static class OrderAnswer {
        ArrayList<Ticket> Tickets;
    }

    public static TicketStore getInstance(Context ctx) {
        if (instance == null) {
            instance = new TicketStore(ctx);
        }
        return instance;
    }

    private TicketStore(Context ctx) {
        context = ctx.getApplicationContext();
        Type type = new TypeToken<ArrayList<Ticket>>(){}.getType();
        tickets = (ArrayList<Ticket>) FileUtil.readJsonObjectFromDisk(TICKETS_FILENAME, ctx, type);
        if (tickets == null) tickets = new ArrayList<Ticket>();
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    public void removeTicket(int index, Context ctx) {
        tickets.remove(index);
        FileUtil.writeJsonObjectToDisk(TICKETS_FILENAME, ctx, tickets);
    }

    /**
     * Looks the order up on the server; its tickets not yet stored are added to the store and the
     * listener is given the position of the first of them.
     */
    public void findOrder(Context ctx, String emailAddress, String orderNumber, OrderListener listener) {
        String url;
        try {
            url = Constants.serverURL(EventConfiguration.getInstance(ctx).getOrderVerificationURL())
                    + "?email=" + URLEncoder.encode(emailAddress, "UTF-8")
                    + "&order=" + URLEncoder.encode(orderNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        orderListener = listener;
        JSONNetworkLoader.getInstance().registerListener(this);
        JSONNetworkLoader.getInstance().executeGet(TAG, REQUEST_ID_FIND_ORDER, url, OrderAnswer.class);
    }

    @Override
    public void JSONLoaded(String requestId, Object data) {
        JSONNetworkLoader.getInstance().unregisterListener(this);
        OrderAnswer answer = (OrderAnswer) data;
        if (answer == null || answer.Tickets == null || answer.Tickets.isEmpty()) {
            orderListener.orderNotFound(NOT_FOUND);
            return;
        }
        // A ticket already stored (the same code) is not added again; the listener still gets the
        // place of the order's first ticket.
        int first = -1;
        for (Ticket ticket : answer.Tickets) {
            int index = 0;
            while (index < tickets.size() && !tickets.get(index).code.equals(ticket.code)) index++;
            if (index == tickets.size()) tickets.add(ticket);
            if (first < 0) first = index;
        }
        FileUtil.writeJsonObjectToDisk(TICKETS_FILENAME, context, tickets);
        orderListener.orderFound(first);
    }

    @Override
    public void JSONError(String requestId, String message) {
        JSONNetworkLoader.getInstance().unregisterListener(this);
        orderListener.orderNotFound(NOT_FOUND);
    }

    @Override
    public String getContainerTag() {
        return TAG;
    }
}
