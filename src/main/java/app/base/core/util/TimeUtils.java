package app.base.core.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/** Times as the server exchanges them (ISO-8601, UTC) and as the screens show them. */
public class TimeUtils {

    private static final DateTimeFormatter ISO = ISODateTimeFormat.dateTime().withZoneUTC();
    private static final DateTimeFormatter READABLE = DateTimeFormat.forPattern("MMM d, yyyy h:mm a");

    /** The current time as ISO-8601 UTC. */
    public static String now() {
        return ISO.print(DateTime.now(DateTimeZone.UTC));
    }

    /** The time the given number of days from now (negative: in the past), as ISO-8601 UTC. */
    public static String offsetFromNow(int days) {
        return ISO.print(DateTime.now(DateTimeZone.UTC).plusDays(days));
    }

    /** An ISO-8601 time (UTC unless it names its zone) shown in the local time zone. */
    public static String format(String isoTime) {
        DateTime time = ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(isoTime);
        return READABLE.print(time.withZone(DateTimeZone.getDefault()));
    }
}
