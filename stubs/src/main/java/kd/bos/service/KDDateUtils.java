/* Stand-in for the host platform (kd.bos): the system time zone (property "kd.sys.timezone", else the JVM default). */
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    public static TimeZone getSysTimeZone() {
        String id = System.getProperty("kd.sys.timezone");
        return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }
}
