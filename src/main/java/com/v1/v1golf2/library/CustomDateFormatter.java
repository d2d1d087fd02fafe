package com.v1.v1golf2.library;

import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Formats an epoch-millisecond time, using SHORT to describe it relative to the current moment.
 */
public class CustomDateFormatter
{
    public enum timeFormatType
    {
        SHORT, LONG, DEBUG
    }

    private timeFormatType mType;
    private long mTime;

    public CustomDateFormatter(long time, timeFormatType type)
    {
        mTime = time;
        mType = type;
    }

    public String format()
    {
        String dateString = "";
        if (mType == timeFormatType.SHORT)
        {
            // Closer times get shorter formats. Same day gives "Today 3:05PM", same week gives
            // "Tue 3:05PM", same year gives "March 4 3:05PM", and anything older gives the full
            // date.
            if (diff(mTime, Calendar.YEAR) == 0)
            {
                if (diff(mTime, Calendar.DAY_OF_YEAR) == 0)
                    dateString = "Today "+ (String) DateFormat.format("h:mma", mTime);
                else
                if (diff(mTime, Calendar.WEEK_OF_YEAR) == 0)
                    dateString = (String) DateFormat.format("EEE h:mma", mTime);
                else
                    dateString = (String) DateFormat.format("MMMM d h:mma", mTime);
            }
            else
                dateString = (String) DateFormat.format("MMMM d, yyyy h:mma", mTime);
        }
        else if (mType == timeFormatType.LONG)
        {
            dateString = (String) DateFormat.format("MMMM d, yyyy h:mma", mTime);
        }
        else if (mType == timeFormatType.DEBUG)
        {
            dateString = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", mTime);
        }
        return dateString;
    }

    /**
     * Finds a time interval measure since {@code now} (assumed to be the current time in milliseconds) until {@code time}. The <CODE>field</CODE> parameter 
     * identifies which field of the time interval is of interest, such as YEAR, MONTH, DATE, HOUR, MINUTE, etc.
     * 
     * @param time End time of interval in milliseconds
     * @param field Time field of interest
     * @return Length of the time interval according to <CODE>field</CODE>
     */
    public static long diff(long time, int field) {
        // YEAR, DAY_OF_YEAR and WEEK_OF_YEAR are compared by local calendar boundaries. Other
        // fields compare bucket indexes: both times are divided by the field length measured now.
        // For a day of 86,400,000 ms the buckets are UTC days, not local ones.
        if (field == Calendar.YEAR || field == Calendar.DAY_OF_YEAR || field == Calendar.WEEK_OF_YEAR)
            return calendarDiff(time, field);
        long f = getFieldInMillis(field);
        
        long cur = Calendar.getInstance().getTimeInMillis();
        return (time / f) - (cur / f);
    }

    private static long calendarDiff(long time, int field) {
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        Calendar c = Calendar.getInstance();
        if (field == Calendar.YEAR)
            return t.get(Calendar.YEAR) - c.get(Calendar.YEAR);
        for (Calendar x : new Calendar[] { t, c }) {
            x.set(Calendar.HOUR_OF_DAY, 0);
            x.set(Calendar.MINUTE, 0);
            x.set(Calendar.SECOND, 0);
            x.set(Calendar.MILLISECOND, 0);
            if (field == Calendar.WEEK_OF_YEAR)
                x.add(Calendar.DAY_OF_MONTH, -((x.get(Calendar.DAY_OF_WEEK) - x.getFirstDayOfWeek() + 7) % 7));
        }
        long days = Math.round((t.getTimeInMillis() - c.getTimeInMillis()) / 86400000.0);
        return field == Calendar.WEEK_OF_YEAR ? days / 7 : days;
    }

    /**
     * Returns the length in milliseconds of the time interval field.
     * @param field The desired time field
     * @return Length of the specified time field in milliseconds
     */
    private static final long getFieldInMillis(int field) {
        Calendar c;
        long t1, t2;

        c = Calendar.getInstance();
        t1 = c.getTimeInMillis();
        // The length is measured from the current instant, so it varies. YEAR is 366 days when a
        // leap day falls in the next year, and a DST change alters a day's length.
        c.add(field, 1);
        t2 = c.getTimeInMillis();

        return t2 - t1;
    }
}
