/* Stand-in for the host platform (kd.bos): date formatting; the first argument is the pattern (default yyyy-MM-dd HH:mm:ss). */
package kd.bos.login.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(Date date, Object... args) {
        if (date == null) {
            return null;
        }
        String pattern = args != null && args.length > 0 && args[0] != null ? args[0].toString() : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern).format(date);
    }
}
