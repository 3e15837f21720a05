/*
 * Numbers the pairs of required punches of a day while it is split: every on-duty supposed point
 * (types 2, 3, 19, 21, 22, 25) opens the next pair. The seq id of a bucket is the id of the
 * punch-card pair (PUNCH_CARD_PAIR, in number order) of the current pair; a bucket before the
 * shift takes the first pair. Other buckets before the first pair, or without pair records, get
 * null.
 */
package kd.wtc.wtes.business.model.rlra;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.model.base.PunchCardPair;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public class ShouldPunchCardSeqCounter {

    private final List<PunchCardPair> pairs;

    private int index = -1;

    public ShouldPunchCardSeqCounter(TieContextStd context) {
        List<PunchCardPair> all = ContextUtil.getPunchCardPairs(context);
        this.pairs = all == null ? null
                : all.stream().sorted(Comparator.comparing(PunchCardPair::getNumber)).collect(Collectors.toList());
    }

    public Long getShouldPunchCardSeqId(TimeBucketPositionEnum position) {
        // Time before the shift belongs to the pair the next on-duty point opens.
        int current = index < 0 && position == TimeBucketPositionEnum.BEFORE_SHIFT ? 0 : index;
        if (pairs == null || current < 0 || current >= pairs.size()) {
            return null;
        }
        return pairs.get(current).getId();
    }

    public void switchShouldPunchCardSeqIndex(AbstractCardPoint cardPoint) {
        switch (cardPoint.getPointType()) {
            case 2:
            case 3:
            case 19:
            case 21:
            case 22:
            case 25:
                index++;
                break;
            default:
        }
    }
}
