/*
 * Maps the chain date's time pairs to attendance items: each pair's label (its punch-card tag,
 * or else its shift time-bucket property code) selects the items configured for it
 * (ATT_LABEL_RELATION), and the pair's duration is counted into each of them. Without that
 * configuration or a shift the pairs are returned as they are.
 */
package kd.wtc.wtes.business.executor.rlra.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

public final class AttendItemUtils {

    private AttendItemUtils() {
    }

    public static List<TimeBucket> attendItemCal(TieContextStd context, List<TimeBucket> timeBuckets) {
        AttItemLabelConfigData labelConfig = ContextUtil.getAttItemLabelConfigData(context);
        LocalDate chainDate = context.getChainDate();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        if (labelConfig == null || shiftTableSingle.getShiftSpec(chainDate) == null) {
            return timeBuckets;
        }
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        for (TimeBucket timeBucket : timeBuckets) {
            // the tag may hold several codes ("1020_S,1030_S"); an untagged pair goes by its property
            List<String> labels = new ArrayList<>(2);
            if (!timeBucket.getPunchCardTag().isEmpty()) {
                labels.addAll(Arrays.asList(timeBucket.getPunchCardTag().split(",")));
            } else if (timeBucket.getShiftTimeBucketProperty() != null) {
                labels.add(timeBucket.getShiftTimeBucketProperty().code);
            }
            Set<Long> bids = new LinkedHashSet<>(4);
            for (String label : labels) {
                bids.addAll(labelConfig.getAttItemBids(label));
            }
            List<AttItemInstance> instances = new ArrayList<>();
            for (Long bid : bids) {
                AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(bid, chainDate);
                if (attItemSpec != null) {
                    instances.add(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(timeBucket.getDurationOfSecond()),
                            shiftTableSingle, attItemSpec));
                }
            }
            if (!instances.isEmpty()) {
                timeBucket.setAttItemInstances(instances);
            }
        }
        return timeBuckets;
    }
}
