/* Stand-in for the wtbs base module: filters and bounds used to read time-sequenced history versions. */
package kd.wtc.wtbs.business.history.service;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.orm.query.QFilter;

public class WTCHisServiceHelper {
    private static final LocalDate MIN = LocalDate.of(1900, 1, 1);
    private static final LocalDate MAX = LocalDate.of(2999, 12, 31);

    private WTCHisServiceHelper() {
    }

    /** Versions whose datastatus is in force. */
    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", WTCCommonHisService.getEffectDataStatus());
    }

    /** Current-version rows (true) or history-version rows (false). */
    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    /** Earliest end date a version can have (the platform's minimum date). */
    public static Date getMinEndDate() {
        return Date.from(MIN.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Latest end date a version can have (the platform's open end). */
    public static Date getMaxEndDate() {
        return Date.from(MAX.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
