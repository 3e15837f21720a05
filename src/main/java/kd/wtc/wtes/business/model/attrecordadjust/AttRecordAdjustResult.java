/*
 * The outcome of applying one revision to an item value on a day: the revision and the value
 * before and after it.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;

public class AttRecordAdjustResult {

    private final AttRecordAdjust attRecordAdjust;

    private final BigDecimal valueBefore;

    private final BigDecimal valueAfter;

    public AttRecordAdjustResult(AttRecordAdjust attRecordAdjust, BigDecimal valueBefore, BigDecimal valueAfter) {
        this.attRecordAdjust = attRecordAdjust;
        this.valueBefore = valueBefore;
        this.valueAfter = valueAfter;
    }

    public AttRecordAdjust getAttRecordAdjust() {
        return attRecordAdjust;
    }

    public BigDecimal getValueBefore() {
        return valueBefore;
    }

    public BigDecimal getValueAfter() {
        return valueAfter;
    }
}
