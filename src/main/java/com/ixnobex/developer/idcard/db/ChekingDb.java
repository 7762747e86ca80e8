/*
 * Stores check-ins and alerts in one SQLite database with four tables, which are created together
 * in onCreate. A check-in is written first to the AUTOINCREMENT table, and the row id it gets is
 * reused as the key of a copy in the second check-in table. Alerts are inserted and updated by
 * their own id, but every write is skipped when that id appears in the deleted-ids table.
 * deleteAlert fills that table, so an alert removed once is not stored again by later inserts or
 * updates. Most methods open the database through the helper and close it on some paths.
 */
package com.ixnobex.developer.idcard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.crashlytics.android.Crashlytics;
import com.ixnobex.developer.idcard.db.dbconstants.DbConstants;
import com.ixnobex.developer.idcard.model.AlertModel;

import java.util.ArrayList;

public class ChekingDb extends SQLiteOpenHelper {

    public ChekingDb(Context context) {
        // onCreate runs only when no database file with DB_NAME exists yet, so every table below
        // is created in a single pass.
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The key is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT because insertMainTable
        // supplies its value, copied from the first check-in table.
        sqLiteDatabase.execSQL("CREATE TABLE " + DbConstants.TABLE_NAME_THREE + "(" +
                DbConstants.ID_THREE + " INTEGER PRIMARY KEY," +
                DbConstants.FEEDS + " TEXT," +
                DbConstants.FEED_TIME_STAMP + " TEXT" + ")");

        // With AUTOINCREMENT, SQLite keeps issuing ids larger than any used before, even after
        // deleteAll has emptied the table.
        sqLiteDatabase.execSQL("CREATE TABLE " + DbConstants.TABLE_NAME_ONE +
                "(" + DbConstants.ID_ONE + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                DbConstants.LESS_FEEDS + " TEXT, " +
                DbConstants.LESS_TIME_STAMP + " TEXT" + ")");

        createAlertTable(sqLiteDatabase);
        createTableForDeletedIds(sqLiteDatabase);
    }

    private void createTableForDeletedIds(SQLiteDatabase sqLiteDatabase) {
        // The id column is the primary key, so recording the same id twice makes insert return -1
        // instead of adding a duplicate row.
        sqLiteDatabase.execSQL("CREATE TABLE " + DbConstants.TABLE_NAME_DELETED_ALERTS + "(" +
                DbConstants.DELETED_ID + " INTEGER PRIMARY KEY" +
                ")");
    }

    private void createAlertTable(SQLiteDatabase sqLiteDatabase) {
        // The caller supplies the ID column from the alert itself, not from SQLite, so a second
        // insert with an existing id fails. IS_READ holds 0 or 1.
        sqLiteDatabase.execSQL("CREATE TABLE " + DbConstants.TABLE_NAME_ALERT_DETAILS + "("
                + DbConstants.ID + " INTEGER PRIMARY KEY" + ","
                + DbConstants.TITLE + " TEXT" + ","
                + DbConstants.MESSAGE + " TEXT" + ","
                + DbConstants.CREATED + " TEXT" + ","
                + DbConstants.UPDATED + " TEXT" + ","
                + DbConstants.IS_READ + " INTEGER" + ","
                + DbConstants.PUBLISHED + " TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns the row id of the new check-in, or -1 if the first insert failed. In either case the
     * same value is then used as the key in the second table.
     */
    public long insertCheckin(String feed, String timestamp) {
        long firstTableRow;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbConstants.LESS_FEEDS, feed);
        values.put(DbConstants.LESS_TIME_STAMP, timestamp);

        firstTableRow = sqLiteDatabase.insert(DbConstants.TABLE_NAME_ONE, null, values);
        // Closing here is harmless for the next step, because insertMainTable calls
        // getWritableDatabase again and gets an open handle.
        sqLiteDatabase.close();
        insertMainTable(firstTableRow, feed, timestamp);
        return firstTableRow;
    }

    private void insertMainTable(long id, String feed, String timeStamp) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // Reusing the first table's id keeps a row in each table under the same key. For example,
        // check-in 7 is stored as 7 in both.
        contentValues.put(DbConstants.ID_THREE, id);
        contentValues.put(DbConstants.FEEDS, feed);
        contentValues.put(DbConstants.FEED_TIME_STAMP, timeStamp);

        sqLiteDatabase.insert(DbConstants.TABLE_NAME_THREE, null, contentValues);

    }

    /**
     * Counts only the rows of the second check-in table, by reading the size of a cursor over its
     * id column.
     */
    public int getCount() {
        Cursor cursor = this.getReadableDatabase()
                .rawQuery("SELECT " + DbConstants.ID_THREE +
                        " FROM " + DbConstants.TABLE_NAME_THREE, null);
        int checkingsCount = cursor.getCount();
        cursor.close();
        return checkingsCount;
    }

    /**
     * Clears both check-in tables. Alerts and recorded deleted ids are left untouched.
     */
    public void deleteAll() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(DbConstants.TABLE_NAME_ONE, null, null);
        sqLiteDatabase.delete(DbConstants.TABLE_NAME_THREE, null, null);
    }

    /**
     * Returns true only when the id is not recorded as deleted and SQLite reports a positive row
     * id. For this table that row id is the alert's own id.
     */
    public boolean insertAlerts(AlertModel alertModel) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbConstants.ID, alertModel.getId());
        values.put(DbConstants.TITLE, alertModel.getTitle());
        values.put(DbConstants.MESSAGE, alertModel.getMessage());
        values.put(DbConstants.PUBLISHED, alertModel.getPublished());
        values.put(DbConstants.CREATED, alertModel.getCreated());
        values.put(DbConstants.UPDATED, alertModel.getUpdated());
        // The boolean is stored as 1 or 0, which is what getUnreadCount filters on and what
        // getAllAlerts turns back into a boolean.
        values.put(DbConstants.IS_READ, alertModel.isRead());

        // The check has to come before the insert, so that an alert the user deleted is not
        // brought back when it is received again.
        boolean isDeleted = isDeletedId(alertModel.getId());

        if (!isDeleted) {
            long id = sqLiteDatabase.insert(DbConstants.TABLE_NAME_ALERT_DETAILS, null, values);

            if (id > 0) {
                return true;
            } else {
                sqLiteDatabase.close();
                return false;
            }
        } else {
            sqLiteDatabase.close();
            return false;
        }
    }

    /**
     * True when at least one row of the deleted-ids table matches. For example, after
     * deleteAlert(42) succeeds, isDeletedId(42) returns true. The int id is built straight into
     * the SQL text.
     */
    private boolean isDeletedId(int id) {
        Cursor c = this.getReadableDatabase().rawQuery("SELECT * FROM " +
                DbConstants.TABLE_NAME_DELETED_ALERTS +
                " WHERE " + DbConstants.DELETED_ID + "=" + id, null);
        if (c != null) {
            if (c.moveToNext()) {
                c.close();
                return true;
            }
            c.close();
        }
        return false;
    }

    /**
     * Overwrites the text fields but not IS_READ, so the read state the user set survives a
     * refresh. Returns false if the id was deleted or no row has that id.
     */
    public boolean update(AlertModel alertModel) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbConstants.TITLE, alertModel.getTitle());
        values.put(DbConstants.MESSAGE, alertModel.getMessage());
        values.put(DbConstants.PUBLISHED, alertModel.getPublished());
        values.put(DbConstants.CREATED, alertModel.getCreated());
        values.put(DbConstants.UPDATED, alertModel.getUpdated());

        boolean isDeleted = isDeletedId(alertModel.getId());

        if (!isDeleted) {
            int rowsUpdated = sqLiteDatabase.update(DbConstants.TABLE_NAME_ALERT_DETAILS, values,
                    DbConstants.ID + "=?", new String[]{alertModel.getId() + ""});

            if (rowsUpdated > 0) {
                return true;
            } else {
                sqLiteDatabase.close();
                return false;
            }
        } else {
            sqLiteDatabase.close();
            return false;
        }
    }

    /**
     * Counts rows whose IS_READ is 0. An empty result leaves the count at 0, and a SQLiteException
     * is sent to Crashlytics and also gives 0.
     */
    public int getUnreadCount() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT " + DbConstants.ID + " FROM " + DbConstants.TABLE_NAME_ALERT_DETAILS
                    + " WHERE " + DbConstants.IS_READ + "=0", null);
            if (c != null) {
                if (c.moveToNext()) {
                    count = c.getCount();
                }
                c.close();
                db.close();
            }
        } catch (SQLiteException e) {
            Crashlytics.logException(e);
        }
        return count;
    }

    /**
     * Rows are sorted by the UPDATED text descending, which is a string comparison of the stored
     * values. With no rows the list is empty, never null.
     */
    public ArrayList<AlertModel> getAllAlerts() {
        ArrayList<AlertModel> alertModels = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + DbConstants.TABLE_NAME_ALERT_DETAILS + " ORDER BY "
                + DbConstants.UPDATED + " DESC;", null);
        if (c != null) {
            while (c.moveToNext()) {
                AlertModel model = new AlertModel();
                model.setId(c.getInt(c.getColumnIndex(DbConstants.ID)));
                model.setTitle(c.getString(c.getColumnIndex(DbConstants.TITLE)));
                model.setMessage(c.getString(c.getColumnIndex(DbConstants.MESSAGE)));
                model.setPublished(c.getString(c.getColumnIndex(DbConstants.PUBLISHED)));
                model.setCreated(c.getString(c.getColumnIndex(DbConstants.CREATED)));
                model.setUpdated(c.getString(c.getColumnIndex(DbConstants.UPDATED)));
                model.setIsRead(c.getInt(c.getColumnIndex(DbConstants.IS_READ)) != 0);
                alertModels.add(model);
            }
            c.close();
            db.close();
        }
        return alertModels;
    }

    /**
     * Changes only IS_READ. Returns true when a row with this id existed, and is not blocked by
     * the deleted-ids check.
     */
    public boolean update(int id, boolean isRead) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DbConstants.IS_READ, isRead);

        int val = db.update(DbConstants.TABLE_NAME_ALERT_DETAILS, cv,
                DbConstants.ID + "=?", new String[]{id + ""});

        db.close();
        return val > 0;
    }

    /**
     * Returns false and records nothing when no row had this id.
     */
    public boolean deleteAlert(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int val = db.delete(DbConstants.TABLE_NAME_ALERT_DETAILS, DbConstants.ID + "=?",
                new String[]{id + ""});
        if (val > 0) {
            // Remember the id so the alert is not stored again
            insertDeletedAlerts(id);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only after a successful delete. Because the column is a primary key, a repeated id is
     * not stored twice.
     */
    private void insertDeletedAlerts(int id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DbConstants.DELETED_ID, id);
        sqLiteDatabase.insert(DbConstants.TABLE_NAME_DELETED_ALERTS, null, values);
    }
}
