/*
 * Wraps Joda-Time to count whole units between two java.util.Date values. Each date becomes a
 * DateTime in the default time zone. A result is negative when end is before start, and partial
 * units are dropped.
 */
package il.co.telvevan.mobile.android.childev.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.Years;

public class DateUtil {

    public static int getDayDiff(Date start, Date end) {
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);
        Days days = Days.daysBetween(dateTime1, dateTime2);
        return days.getDays();
    }

    public static int getMonthDiff(Date start, Date end){
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);
        Months months = Months.monthsBetween(dateTime1, dateTime2);
        return months.getMonths();
    }

    public static int getMonthDayDiff(Date start, Date end){
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);

        // Splits the span into years, months and days and returns only the leftover days. For
        // example, Jan 10 to Mar 15 is 2 months and 5 days, giving 5.
        Period period = new Period(dateTime1, dateTime2, PeriodType.yearMonthDay());
        return period.getDays();
    }

    public static int getYearDiff(Date start, Date end){
        DateTime dateTime1 = new DateTime(start);
        DateTime dateTime2 = new DateTime(end);
        Years years = Years.yearsBetween(dateTime1, dateTime2);
        return years.getYears();
    }
}
