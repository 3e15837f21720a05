/*
 * One version of a custom duration (wtp_attcustime): an attendance item computed from other
 * items. Each duration entry adds (or, with calc method "2"/"-", subtracts) an item's value; each
 * condition entry drops an item from the sum when another item has a non-zero value. Built
 * through create()...build().
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public class AttCustomDuration extends AbstractTimeSeqVersion {

    /**
     * Kept in its own field and returned by the getTimeSeqInfo override. The private no-arg
     * constructor passes nothing to the superclass.
     */
    private TimeSeqInfo timeSeqInfo;

    /**
     * Each tuple pairs an item bid (key) with its calc method (value). The empty default makes sum
     * return zero.
     */
    private List<Tuple<Long, String>> durationEntryList = Collections.emptyList();

    /**
     * Each tuple is (trigger item bid, bid of the item to drop). Several entries may drop the same
     * item.
     */
    private List<Tuple<Long, Long>> condEntryList = Collections.emptyList();

    private String attItemNumber;

    private Long attItemBid;

    private AttCustomDuration() {
    }

    public static Builder create() {
        return new Builder(new AttCustomDuration());
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public String getAttItemNumber() {
        return attItemNumber;
    }

    public Long getAttItemBid() {
        return attItemBid;
    }

    /**
     * A trigger counts only when its value is present and non-zero. For example, with entry (C, B)
     * and C = 0.5, B is excluded; with C = 0 or C missing, it is not.
     */
    private Set<Long> excludedItems(Map<Long, BigDecimal> dataMap) {
        Set<Long> excluded = new HashSet<>();
        for (Tuple<Long, Long> cond : condEntryList) {
            BigDecimal exist = dataMap.get(cond.getKey());
            if (exist != null && exist.signum() != 0) {
                excluded.add(cond.getValue());
            }
        }
        return excluded;
    }

    /**
     * Worked example: entries (A,"1") and (B,"2"), condition (C,B), data A=8, B=3. With C=0 the
     * result is 8-3=5; with C=1, B is dropped and the result is 8. Items absent from dataMap are
     * skipped, and any method other than "2" or "-", including null, adds.
     */
    private BigDecimal sum(Map<Long, BigDecimal> dataMap) {
        Set<Long> excluded = excludedItems(dataMap);
        BigDecimal total = BigDecimal.ZERO;
        for (Tuple<Long, String> entry : durationEntryList) {
            if (excluded.contains(entry.getKey())) {
                continue;
            }
            BigDecimal value = dataMap.get(entry.getKey());
            if (value == null) {
                continue;
            }
            String method = entry.getValue();
            total = "2".equals(method) || "-".equals(method) ? total.subtract(value) : total.add(value);
        }
        return total;
    }

    /**
     * The duration in seconds from item seconds by bid.
     */
    public BigDecimal getSeconds(Map<Long, BigDecimal> dataMap) {
        // Same arithmetic as getTimes; the two differ only in which map the caller passes.
        return sum(dataMap);
    }

    /**
     * The count from item counts by bid.
     */
    public BigDecimal getTimes(Map<Long, BigDecimal> timeDataMap) {
        return sum(timeDataMap);
    }

    /**
     * The nodes carrying one of the items this duration is computed from, as its parents.
     */
    public List<TieDataNodeStd> filterAttItems(List<TieDataNodeStd> dataNodes) {
        // Only duration entry bids are matched, not condition entries. Nodes with null instances,
        // or with instances lacking an item spec, are skipped, and the input order is kept.
        Set<Long> bids = durationEntryList.stream().map(Tuple::getKey).collect(Collectors.toSet());
        return dataNodes.stream().filter(node -> {
            List<AttItemInstance> instances = node.getAttItemInstances();
            return instances != null && instances.stream()
                    .anyMatch(instance -> instance.getAttItemSpec() != null && bids.contains(instance.getAttItemSpec().getBid()));
        }).collect(Collectors.toList());
    }

    public static class Builder {

        private final AttCustomDuration duration;

        protected Builder(AttCustomDuration duration) {
            this.duration = duration;
        }

        public Builder setTimeSeqInfo(TimeSeqInfo timeSeqInfo) {
            duration.timeSeqInfo = timeSeqInfo;
            return this;
        }

        public Builder setDurationEntryList(List<Tuple<Long, String>> durationEntryList) {
            duration.durationEntryList = durationEntryList;
            return this;
        }

        public Builder setCondEntryList(List<Tuple<Long, Long>> condEntryList) {
            duration.condEntryList = condEntryList;
            return this;
        }

        public Builder setAttItemNumber(String attItemNumber) {
            duration.attItemNumber = attItemNumber;
            return this;
        }

        public Builder setAttItemBid(Long attItemBid) {
            duration.attItemBid = attItemBid;
            return this;
        }

        /**
         * Returns the one instance the Builder set fields on, with no validation.
         */
        public AttCustomDuration build() {
            return duration;
        }
    }
}
