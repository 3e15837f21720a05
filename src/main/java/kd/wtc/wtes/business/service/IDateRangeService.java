/*
 * Filters time buckets by a date-range condition set, either loaded from the stored date range of
 * a base data record or given as an AccessDto, and answers whether a day's roster alone meets a
 * condition set.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

public interface IDateRangeService {

    List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std,
                                    String metaNumber, Long pk);

    List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource, TieContextStd context,
                                     List<TimeBucketStd> list, String metaNumber, Long pk);

    List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std,
                                    AccessDto accessDto);

    List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std,
                                    AccessDto accessDto, RuleConditionValues retrievalDimension);

    List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource, TieContextStd context,
                                     List<TimeBucketStd> stds, AccessDto accessDto);

    boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource wtcDateRangeSource, TieContextStd context,
                                          AccessDto accessDto, ShiftTableSingle shiftTableSingle, LocalDate chainLocalDate);
}
