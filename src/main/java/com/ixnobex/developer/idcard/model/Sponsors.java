/*
 * Groups a sponsor's id, logo, name and last message time with the array of its messages, all set
 * through setters.
 */
package com.ixnobex.developer.idcard.model;

/**
 * A sponsor the user has messages with, and those messages.
 */
public class Sponsors {
    private String sponsor_id;
    private String sponsor_logo;
    private String sponsor_name;
    /**
     * Kept as the string it was set to; nothing here parses or orders it.
     */
    private String last_message_time;
    /**
     * The same array reference is stored and returned, so changes made through either side show in
     * this object. It is null until setMessages is called.
     */
    private Messages[] messages;

    public String getSponsor_id() {
        return sponsor_id;
    }

    public void setSponsor_id(String sponsor_id) {
        this.sponsor_id = sponsor_id;
    }

    public String getSponsor_logo() {
        return sponsor_logo;
    }

    public void setSponsor_logo(String sponsor_logo) {
        this.sponsor_logo = sponsor_logo;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getLast_message_time() {
        return last_message_time;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }

    public Messages[] getMessages() {
        return messages;
    }

    public void setMessages(Messages[] messages) {
        this.messages = messages;
    }
}
