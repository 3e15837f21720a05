/*
 * Reads time-sequence version rows (history tables with boid, bsed and bsled): builds the version
 * info of a row, and the filters selecting versions valid in a date range.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class TimeSeqEntityGenerateUtils {

    private TimeSeqEntityGenerateUtils() {
    }

    public static TimeSeqInfoImpl getTimeSeqEntity(DynamicObject dynamicObject) {
        return TimeSeqInfoImpl.with()
            .bid(dynamicObject.getLong("boid"))
            .id(dynamicObject.getLong("id"))
            .number(dynamicObject.getString("number"))
            .bsed(WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed")))
            .blsed(WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled")))
            .build();
    }

    /**
     * Versions overlapping [startDate, endDate]: starting on or before endDate and ending on or after
     * startDate.
     */
    public static QFilter[] getQueryCondition(LocalDate startDate, LocalDate endDate) {
        QFilter filter = new QFilter("bsed", "<=", WTCDateUtils.toDate(endDate))
            .and("bsled", ">=", WTCDateUtils.toDate(startDate));
        return new QFilter[] {filter};
    }

    /**
     * Versions of the given business objects overlapping [startDate, endDate].
     */
    public static QFilter[] getQueryCondition(Collection<Long> boIds, LocalDate startDate, LocalDate endDate) {
        QFilter filter = new QFilter("boid", "in", boIds)
            .and("bsed", "<=", WTCDateUtils.toDate(endDate))
            .and("bsled", ">=", WTCDateUtils.toDate(startDate));
        return new QFilter[] {filter};
    }
}
