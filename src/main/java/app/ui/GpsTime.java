/*
 * Converts between GPS week plus seconds-of-week and UTC calendar time, using the leap seconds in
 * the table. One constructor goes from week and seconds to a UTC calendar, the other from a
 * calendar to week and seconds. Both rely on countLeapSeconds, which counts table rows earlier
 * than an instant. The result is fixed at construction and read through getters.
 */
package app.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class GpsTime {

    // UTC moments after which a leap second was inserted, with the number of seconds added.
    private final String[][] LEAP_SECOND_TABLE = {
            {"30 Jun 1981 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1982 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1983 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1985 23:59:59 GMT+00:00", "1"},
            {"31 Dec 1987 23:59:59 GMT+00:00", "1"},
            {"31 Dec 1989 23:59:59 GMT+00:00", "1"},
            {"31 Dec 1990 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1992 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1993 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1994 23:59:59 GMT+00:00", "1"},
            {"31 Dec 1995 23:59:59 GMT+00:00", "1"},
            {"30 Jun 1997 23:59:59 GMT+00:00", "1"},
            {"31 Dec 1998 23:59:59 GMT+00:00", "1"},
            {"31 Dec 2005 23:59:59 GMT+00:00", "1"},
            {"31 Dec 2008 23:59:59 GMT+00:00", "1"},
            {"30 Jun 2012 23:59:59 GMT+00:00", "1"},
            {"30 Jun 2015 23:59:59 GMT+00:00", "1"},
            {"31 Dec 2016 23:59:59 GMT+00:00", "1"}
    };
    private Calendar _calendar;
    private double _seconds;
    private int _week;

    public GpsTime(int week, int seconds) {
        // GPS epoch: 6 January 1980 00:00:00 UTC
        Calendar gpsBase = new GregorianCalendar(1980, 0, 6, 0, 0, 0);
        gpsBase.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        gpsBase.set(Calendar.ZONE_OFFSET, 0);
        // Adding days of the year rolls over year boundaries.
        gpsBase.add(Calendar.DAY_OF_YEAR, week * 7);
        gpsBase.add(Calendar.SECOND, seconds);
        // The GPS instant is first treated as if it were UTC to count leap seconds before it; any
        // point after the last row gives 18, putting UTC 18 s earlier.
        Date gpsCurrent = gpsBase.getTime();
        int deltaSeconds = countLeapSeconds(gpsCurrent);
        Calendar utcCurrent = (Calendar) gpsBase.clone();
        utcCurrent.add(Calendar.SECOND, -deltaSeconds);
        Date utcCurrentDate = utcCurrent.getTime();
        DateFormat utcSdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
        utcSdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        if (deltaSeconds > 0) {
            try {
                // Row deltaSeconds-1 is the latest leap counted; calendarNext is the formatter's
                // calendar, left at that parsed moment, then moved back by deltaSeconds.
                Date leapDate = utcSdf.parse(LEAP_SECOND_TABLE[deltaSeconds - 1][0]);
                Calendar calendarNext = utcSdf.getCalendar();
                calendarNext.add(Calendar.SECOND, -deltaSeconds);
                Date utcNext = calendarNext.getTime();
                // If stepping back lands strictly between that leap moment less deltaSeconds and
                // the leap moment itself, UTC is still before that leap, so one fewer second is
                // taken off. A parse failure skips this check.
                if (utcCurrentDate.compareTo(leapDate) < 0 && utcCurrentDate.compareTo(utcNext) > 0) {
                    deltaSeconds--;
                }
            } catch (Exception ignored) {
            }
        }
        // gpsBase becomes the UTC result, while week and seconds are stored exactly as given.
        gpsBase.add(Calendar.SECOND, -deltaSeconds);
        this._calendar = (Calendar) gpsBase.clone();
        this._week = week;
        this._seconds = seconds;
    }

    public GpsTime(Calendar cal) {
        Calendar calendarUtc = (Calendar) cal.clone();
        calendarUtc.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        this._calendar = calendarUtc;
        Date d = this._calendar.getTime();
        // The count on the UTC instant is the GPS-minus-UTC offset that updateWeekAndSeconds adds
        // back.
        int deltaSeconds = countLeapSeconds(d);
        updateWeekAndSeconds(this._calendar, deltaSeconds);
    }

    /**
     * Returns how many rows fall strictly before utcDate, 0 to 18; an instant exactly at a leap
     * moment does not count that leap, and a row that fails to parse is skipped.
     */
    private int countLeapSeconds(Date utcDate) {
        DateFormat utcSdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss zzz", Locale.US);
        utcSdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        int deltaSeconds = 0;
        for (String[] row : this.LEAP_SECOND_TABLE) {
            String leapDateStr = row[0];
            try {
                Date leapDate = utcSdf.parse(leapDateStr);
                if (utcDate.compareTo(leapDate) > 0) {
                    deltaSeconds++;
                }
            } catch (Exception ignored) {
            }
        }
        return deltaSeconds;
    }

    private void updateWeekAndSeconds(Calendar calendar, int deltaSeconds) {
        double daysPerWeek = 7;
        Calendar gpsBase = new GregorianCalendar(1980, 0, 6, 0, 0, 0);
        gpsBase.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        gpsBase.set(Calendar.ZONE_OFFSET, 0);
        Calendar gpsNow = (Calendar) calendar.clone();
        gpsNow.add(Calendar.SECOND, deltaSeconds);
        double elapsedMillis = gpsNow.getTimeInMillis() - gpsBase.getTimeInMillis();
        // Floored whole weeks: a GPS instant 10 days after the epoch gives 864,000,000 /
        // 604,800,000 ≈ 1.43, so week 1.
        int week = (int) Math.floor(elapsedMillis / (daysPerWeek * 86400.0 * 1000.0));
        // Moves the base to the start of the found week.
        gpsBase.add(Calendar.WEEK_OF_YEAR, week);
        double weekMillis = gpsNow.getTimeInMillis() - gpsBase.getTimeInMillis();
        this._week = week;
        // The rest of the week in seconds, keeping the millisecond fraction; the 10-day example
        // leaves 3 days, 259200.0.
        this._seconds = weekMillis / 1000.0;
    }

    public final double getSeconds() {
        return this._seconds;
    }

    /**
     * Hands out a clone so callers cannot change the stored moment; getTime clones its Date the
     * same way.
     */
    public final Calendar getCalendar() {
        return (Calendar) this._calendar.clone();
    }

    public final Date getTime() {
        return (Date) this._calendar.getTime().clone();
    }

    public final int getWeek() {
        return this._week;
    }

    @Override
    public String toString() {
        // Always formatted in UTC, with English month abbreviations from Locale.US.
        DateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss zzz", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(this._calendar.getTime());
    }
}
