package com.ixnobex.developer.idcard.model;

import java.io.Serializable;

/**
 * One chat message. type is "to" for a message the user sent and "from" for one from the sponsor.
 * Serializable, because message arrays travel in a Bundle.
 */
public class Messages implements Serializable {
    private String message;
    private String date_time;
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
