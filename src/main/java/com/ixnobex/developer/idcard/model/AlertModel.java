/*
 * Holds one alert's fields, each with its own getter and setter, so whatever fills it sets each
 * field separately. The three timestamps stay as strings in whatever form they were set. isRead is
 * false until setIsRead is called.
 */
package com.ixnobex.developer.idcard.model;

/**
 * One alert, as received from the server and as stored in the local alerts table.
 */
public class AlertModel {
    private int id;
    private String title;
    private String message;
    private String published;
    private String created;
    private String updated;
    /**
     * The setter is named setIsRead while the getter is isRead(), so look for both names when
     * searching for uses.
     */
    private boolean isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
}
