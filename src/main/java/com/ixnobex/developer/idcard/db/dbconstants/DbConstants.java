package com.ixnobex.developer.idcard.db.dbconstants;

/**
 * Table and column names shared by ChekingDb. onCreate runs only when the database file does not
 * yet exist, so renaming a constant here does not rename tables in an existing database.
 */
public interface DbConstants {

    String DB_NAME = "id_card_db";
    int DB_VERSION = 1;
    // Checking Tables
    String TABLE_NAME_ONE = "_ONE_PER_DAY";
    String TABLE_NAME_THREE = "_THREE_PER_DAY";
    // Alert's Table + Deleted Table
    String TABLE_NAME_ALERT_DETAILS = "_ALERT_TABLE_DETAILS";
    String TABLE_NAME_DELETED_ALERTS = "_TABLE_NAME_DELETED_ALERTS";
    // Constants for Alert Table
    String ID = "_id";
    String TITLE = "_title";
    String MESSAGE = "_message";
    String PUBLISHED = "_published";
    String CREATED = "_created";
    String UPDATED = "_updated";
    String IS_READ = "_is_read";
    // ID one table constants
    String ID_ONE = "_ID_ONE";
    String LESS_FEEDS = "_LESS_FEEDS";
    String LESS_TIME_STAMP = "_LESS_TIME_STAMP";

    // ID three table constants
    String ID_THREE = "_ID_THREE";
    String FEEDS = "_FEEDS";
    String FEED_TIME_STAMP = "_FEED_TIME_STAMP";

    // Deleted received ids.
    String DELETED_ID = "deleted_id";
}
