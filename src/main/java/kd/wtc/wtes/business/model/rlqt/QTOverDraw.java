/*
 * Overdraft config version of a quota rule: how much may be overdrawn (fixed value or percentage),
 * its rounding rule and the attendance items for the raw, used, still available and lapsed overdraft.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;

public class QTOverDraw extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /**
     * Selects which of fixValue and percentValue applies; both are stored, and nothing here clears
     * the unused one.
     */
    private QTOverDrawTypeEnum overDrawType;

    /**
     * Null until set; a BigDecimal keeps the scale it is given, so 5 and 5.00 are equal by
     * compareTo but not by equals.
     */
    private BigDecimal fixValue;

    private BigDecimal percentValue;

    /**
     * Kept as a primitive long, so a rule that was never set reads 0 rather than null.
     */
    private long roundRule;

    /**
     * This and the three item fields below are also primitive longs; a check for a configured item
     * must compare with 0, not null.
     */
    private long oriOverAttItem;

    private long overTimeAttItem;

    private long canOdValue;

    private long odInvalidAttItme;

    /**
     * Only the version's time-sequence info is set here; every overdraft setting keeps its
     * default, null or 0, until the setters run.
     */
    public QTOverDraw(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTOverDrawTypeEnum getOverDrawType() {
        return overDrawType;
    }

    public void setOverDrawType(QTOverDrawTypeEnum overDrawType) {
        this.overDrawType = overDrawType;
    }

    public BigDecimal getFixValue() {
        return fixValue;
    }

    public void setFixValue(BigDecimal fixValue) {
        this.fixValue = fixValue;
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(BigDecimal percentValue) {
        this.percentValue = percentValue;
    }

    public long getRoundRule() {
        return roundRule;
    }

    public void setRoundRule(long roundRule) {
        this.roundRule = roundRule;
    }

    public long getOriOverAttItem() {
        return oriOverAttItem;
    }

    public void setOriOverAttItem(long oriOverAttItem) {
        this.oriOverAttItem = oriOverAttItem;
    }

    public long getOverTimeAttItem() {
        return overTimeAttItem;
    }

    public void setOverTimeAttItem(long overTimeAttItem) {
        this.overTimeAttItem = overTimeAttItem;
    }

    public long getCanOdValue() {
        return canOdValue;
    }

    public void setCanOdValue(long canOdValue) {
        this.canOdValue = canOdValue;
    }

    public long getOdInvalidAttItme() {
        return odInvalidAttItme;
    }

    public void setOdInvalidAttItme(long odInvalidAttItme) {
        this.odInvalidAttItme = odInvalidAttItme;
    }
}
