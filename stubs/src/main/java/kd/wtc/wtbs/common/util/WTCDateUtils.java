/* Stand-in for the wtbs base module: date arithmetic and conversions between Date, LocalDate and LocalDateTime (system zone unless one is given). */
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private static final LocalDate MAX_END_DATE = LocalDate.of(2999, 12, 31);
    private static final LocalDate MIN_DATE = LocalDate.of(1900, 1, 1);

    private WTCDateUtils() {
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    // ---- conversions ----

    public static Date toDate(LocalDate localDate) {
        return toDate(localDate, zone());
    }

    public static Date toDate(LocalDate localDate, ZoneId zoneId) {
        if (localDate == null) {
            return null;
        }
        return Date.from(localDate.atStartOfDay(zoneId == null ? zone() : zoneId).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return toDate(localDateTime, zone());
    }

    public static Date toDate(LocalDateTime localDateTime, ZoneId zoneId) {
        if (localDateTime == null) {
            return null;
        }
        return Date.from(localDateTime.atZone(zoneId == null ? zone() : zoneId).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return toLocalDate(date, zone());
    }

    public static LocalDate toLocalDate(Date date, ZoneId zoneId) {
        if (date == null) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(zoneId == null ? zone() : zoneId).toLocalDate();
    }

    public static LocalDate toLocalDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : localDateTime.toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        return toLocalDateTime(date, zone());
    }

    public static LocalDateTime toLocalDateTime(Date date, ZoneId zoneId) {
        if (date == null) {
            return null;
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), zoneId == null ? zone() : zoneId);
    }

    public static LocalDateTime toLocalDateTime(LocalDate localDate) {
        return localDate == null ? null : localDate.atStartOfDay();
    }

    // ---- arithmetic ----

    /** Adds amount units of the Calendar field (1 year, 2 month, 5 day, ...). */
    public static Date add(Date date, int calendarField, int amount) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(calendarField, amount);
        return c.getTime();
    }

    public static LocalDate add(LocalDate date, int calendarField, int amount) {
        return toLocalDate(add(toDate(date), calendarField, amount));
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static LocalDate addDays(LocalDate date, int days) {
        return date == null ? null : date.plusDays(days);
    }

    public static Date getNextDate(Date date) {
        return addDays(date, 1);
    }

    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    /** The date moved on by the given number of months. */
    public static Date getCustomMouth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    /** Whole days from start to end (negative when end is before start), by calendar day. */
    public static int daysBetween(Date start, Date end) {
        return daysBetween(toLocalDate(start), toLocalDate(end));
    }

    public static int daysBetween(LocalDate start, LocalDate end) {
        return (int) ChronoUnit.DAYS.between(start, end);
    }

    // ---- day bounds ----

    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date getDayBegin() {
        return getZeroDate(new Date());
    }

    public static Date getDayBegin(Date date) {
        return getZeroDate(date);
    }

    public static Date getDayStart(Date date) {
        return getZeroDate(date);
    }

    /** 23:59:59 of the date's day. */
    public static Date getDayLastDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(getZeroDate(date));
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }

    public static Date getMaxEndDate() {
        return toDate(MAX_END_DATE);
    }

    public static Date getMinEndDate() {
        return toDate(MIN_DATE);
    }

    // ---- month / quarter bounds ----

    public static Date getBeginDayOfMonth(Date date) {
        LocalDate d = toLocalDate(date);
        return d == null ? null : toDate(d.withDayOfMonth(1));
    }

    public static Date getEndDayOfMonth(Date date) {
        LocalDate d = toLocalDate(date);
        return d == null ? null : toDate(d.withDayOfMonth(d.lengthOfMonth()));
    }

    public static Date getLastDayOfMonth(Date date) {
        return getEndDayOfMonth(date);
    }

    public static Date getBeginDayOfQuarter(Date date) {
        LocalDate d = toLocalDate(date);
        if (d == null) {
            return null;
        }
        int firstMonth = (d.getMonthValue() - 1) / 3 * 3 + 1;
        return toDate(LocalDate.of(d.getYear(), firstMonth, 1));
    }

    public static Date getLastDayOfQuarter(Date date) {
        LocalDate d = toLocalDate(date);
        if (d == null) {
            return null;
        }
        int lastMonth = (d.getMonthValue() - 1) / 3 * 3 + 3;
        LocalDate first = LocalDate.of(d.getYear(), lastMonth, 1);
        return toDate(first.withDayOfMonth(first.lengthOfMonth()));
    }

    // ---- comparisons ----

    public static Date getMaxDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.before(b) ? b : a;
    }

    public static Date getMinDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.after(b) ? b : a;
    }

    public static boolean isSameDate(Date a, Date b) {
        if (a == null || b == null) {
            return a == b;
        }
        return toLocalDate(a).equals(toLocalDate(b));
    }

    /** start <= date <= end, by instant; a null bound is open. */
    public static boolean betweenDate(Date date, Date start, Date end) {
        if (date == null) {
            return false;
        }
        return (start == null || !date.before(start)) && (end == null || !date.after(end));
    }

    public static boolean betweenDate(LocalDate date, LocalDate start, LocalDate end) {
        if (date == null) {
            return false;
        }
        return (start == null || !date.isBefore(start)) && (end == null || !date.isAfter(end));
    }

    /** start <= date <= end, compared by calendar day; a null bound is open. */
    public static boolean betweenDay(Date date, Date start, Date end) {
        return betweenDate(toLocalDate(date), toLocalDate(start), toLocalDate(end));
    }

    public static boolean betweenDay(LocalDate date, Date start, Date end) {
        return betweenDate(date, toLocalDate(start), toLocalDate(end));
    }

    public static boolean betweenDay(LocalDate date, LocalDate start, LocalDate end) {
        return betweenDate(date, start, end);
    }

    /** Whether the closed ranges [s1, e1] and [s2, e2] share at least one instant. */
    public static boolean hasIntersectionLCRC(Date s1, Date e1, Date s2, Date e2) {
        if (s1 == null || e1 == null || s2 == null || e2 == null) {
            return false;
        }
        return !s1.after(e2) && !s2.after(e1);
    }

    public static boolean hasIntersectionLCRC(LocalDate s1, LocalDate e1, LocalDate s2, LocalDate e2) {
        if (s1 == null || e1 == null || s2 == null || e2 == null) {
            return false;
        }
        return !s1.isAfter(e2) && !s2.isAfter(e1);
    }

    // ---- text ----

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String date2Str(LocalDate date, String pattern) {
        return date2Str(toDate(date), pattern);
    }

    public static String format(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    public static String format(LocalDate date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    public static Date str2Date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable date: " + text, e);
        }
    }
}
