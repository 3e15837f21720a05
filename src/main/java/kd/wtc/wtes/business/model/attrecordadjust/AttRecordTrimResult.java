/*
 * The outcome of applying one revision in a period summary: the revision, the value before and
 * after it, and, for a move, the target item's value before and after, with the id of the
 * person's attendance period the revision was applied in.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;

public class AttRecordTrimResult {

    private AttRecordAdjust attRecordAdjust;
    private BigDecimal valueBefore;
    private BigDecimal valueAfter;
    private BigDecimal valueToBefore;
    private BigDecimal valueToAfter;
    private Long attperiodId;

    private AttRecordTrimResult() {
    }

    public static Builder with() {
        return new Builder();
    }

    public AttRecordAdjust getAttRecordAdjust() {
        return attRecordAdjust;
    }

    public Long getAttperiodId() {
        return attperiodId;
    }

    public BigDecimal getValueBefore() {
        return valueBefore;
    }

    public BigDecimal getValueAfter() {
        return valueAfter;
    }

    public BigDecimal getValueToBefore() {
        return valueToBefore;
    }

    public BigDecimal getValueToAfter() {
        return valueToAfter;
    }

    public static class Builder {

        private final AttRecordTrimResult result = new AttRecordTrimResult();

        public Builder attRecordAdjust(AttRecordAdjust attRecordAdjust) {
            result.attRecordAdjust = attRecordAdjust;
            return this;
        }

        public Builder valueBefore(BigDecimal valueBefore) {
            result.valueBefore = valueBefore;
            return this;
        }

        public Builder valueAfter(BigDecimal valueAfter) {
            result.valueAfter = valueAfter;
            return this;
        }

        public Builder valueToBefore(BigDecimal valueToBefore) {
            result.valueToBefore = valueToBefore;
            return this;
        }

        public Builder valueToAfter(BigDecimal valueToAfter) {
            result.valueToAfter = valueToAfter;
            return this;
        }

        public Builder attperiodId(Long attperiodId) {
            result.attperiodId = attperiodId;
            return this;
        }

        public AttRecordTrimResult build() {
            return result;
        }
    }
}
