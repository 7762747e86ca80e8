/*
 * Holds a winner's name, raw timestamp and prize as strings. The timestamp stays unparsed and is
 * exposed two ways: as a short display string and as a Date parsed in UTC.
 */
package com.ixnobex.developer.idcard.model;

import com.ixnobex.developer.idcard.util.Tools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Winners {
    private String winnerName;
    private String winnerDate;
    private String winnerPrize;

    public String getWinnerName() {
        return winnerName;
    }

    public void setWinnerName(String winnerName) {
        this.winnerName = winnerName;
    }

    /**
     * Returns the reformatted month-day-year text, so reading after setWinnerDate does not give
     * back the stored raw string.
     */
    public String getWinnerDate() {
        return Tools.formatDate(winnerDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "MM-dd-yy");
    }

    public void setWinnerDate(String winnerDate) {
        this.winnerDate = winnerDate;
    }

    public String getwinnerPrize() {
        return winnerPrize;
    }

    public void setWinnerPrize(String winnerPrize) {
        this.winnerPrize = winnerPrize;
    }

    public Date getUTCDate() {
        Date date = null;
        try {
            DateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            // The pattern quotes Z as plain text, so setting UTC here makes the time be read as
            // UTC rather than in the device's zone.
            dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = dateFormatUTC.parse(this.winnerDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a ParseException, the current time is returned instead of null, so callers always
            // get a Date in that case.
            return new Date();
        }
        return date;
    }
}
