package com.lorvobex.androidapp.sfkat.model.POJOs;

/**
 * One queued user event, sent in a batch inside UserEvent. event and deal_id are null for events
 * that are not about a deal.
 */
public class Events {
    String action;
    String event;
    Integer deal_id;
    String date;

    public Events(String action, String event, Integer deal_id, String date) {
        this.action = action;
        this.event = event;
        this.deal_id = deal_id;
        this.date = date;
    }

    public String getAction() {
        return action;
    }

    public Integer getDeal_id() {
        return deal_id;
    }

    public String getDate() {
        return date;
    }
}
