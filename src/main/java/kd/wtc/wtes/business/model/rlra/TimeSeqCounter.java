/*
 * Numbers the shift segments of a day while it is split: each kind of segment (before, work,
 * rest, after) counts how often it was entered, and the seq id of a bucket is the id of the shift
 * period (SHIFT_PERIOD) of that kind with that position, or null when there is none.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.base.ShiftPeriod;
import kd.wtc.wtes.business.model.base.ShiftTypeEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public class TimeSeqCounter {

    private final TieContextStd context;

    private final Map<ShiftTypeEnum, Integer> indexes = new EnumMap<>(ShiftTypeEnum.class);

    public TimeSeqCounter(TieContextStd context) {
        this.context = context;
        indexes.put(ShiftTypeEnum.BEFORE_SHIFT, 0);
    }

    private static ShiftTypeEnum typeOf(ShiftTimeBucketPropertyEnum property) {
        switch (property) {
            case ATTENDANCE:
            case CORE_ATT:
                return ShiftTypeEnum.WORK;
            case REST:
                return ShiftTypeEnum.REST;
            case AFTER_SHIFT:
                return ShiftTypeEnum.AFTER_SHIFT;
            default:
                return ShiftTypeEnum.BEFORE_SHIFT;
        }
    }

    public Long getTimeSeqId(ShiftTimeBucketPropertyEnum property) {
        ShiftTypeEnum type = typeOf(property);
        Integer index = indexes.get(type);
        if (index == null || context.getInitParam("SHIFT_PERIOD") == null) {
            return null;
        }
        List<ShiftPeriod> periods = ContextUtil.getShiftPeriodByType(context, type);
        return index < periods.size() ? periods.get(index).getId() : null;
    }

    private void enter(ShiftTypeEnum type) {
        Integer index = indexes.get(type);
        indexes.put(type, index == null ? 0 : index + 1);
    }

    /**
     * A point that switches the bucket property (see ShiftTimeBucketPropertyEnum) enters a new
     * segment of the kind it switches to.
     */
    public void switchTimeSeqIndex(AbstractCardPoint cardPoint) {
        ShiftTimeBucketPropertyEnum entered = ShiftTimeBucketPropertyEnum.BEFORE_SHIFT
                .switchShiftTimeBucketPropertyStatus(cardPoint, false);
        if (entered != ShiftTimeBucketPropertyEnum.BEFORE_SHIFT) {
            enter(typeOf(entered));
        }
    }
}
