/*
 * Applies ascription strategies to a person's ordered time pairs: picks the pairs that belong to
 * a date, and, before the first date of a line or on a begin date, drops the pairs that the two
 * previous days' strategies already gave to those days.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

public final class AscriptionActuator {

    private AscriptionActuator() {
    }

    /**
     * The pairs, in list order, that start within the time the strategy gives to the date.
     */
    public static List<TimeBucket> getTimeBucketsByDate(LocalDate date, List<TimeBucket> ascOrderedTimeBucketList,
                                                        AscriptionStrategy strategy, TieContextStd context,
                                                        ShiftTableSingle shiftTableSingle) {
        return ascOrderedTimeBucketList.stream()
                .filter(timeBucket -> strategy.belongsTo(date, timeBucket))
                .collect(Collectors.toList());
    }

    /**
     * Removes from the list the pairs that belong to the day before (by preStrategy) or two days
     * before (by prePreStrategy) the chain date.
     */
    public static void preProcessAscription(LocalDate chainDate, List<TimeBucket> ascOrderedTimeBucketList,
                                            AscriptionStrategy preStrategy, AscriptionStrategy prePreStrategy,
                                            TieContextStd context, ShiftTableSingle shiftTableSingle) {
        LocalDate preDate = chainDate.minusDays(1);
        LocalDate prePreDate = chainDate.minusDays(2);
        ascOrderedTimeBucketList.removeIf(timeBucket -> preStrategy.belongsTo(preDate, timeBucket)
                || prePreStrategy.belongsTo(prePreDate, timeBucket));
    }
}
