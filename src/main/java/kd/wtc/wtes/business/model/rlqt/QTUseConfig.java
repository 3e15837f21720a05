/*
 * Use config version of a quota rule: when generated quota may be used (start and end date kinds,
 * delays and their units, reference-date limits) and the attendance items for used and frozen quota.
 */
package kd.wtc.wtes.business.model.rlqt;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;

public class QTUseConfig extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /**
     * Start kind among cycle start, cycle end and generation date; null until set.
     */
    private QTDateConfigTypeEnum useStartDate;

    /**
     * A boxed Boolean, so it can be null as well as true or false; unboxing it in a plain
     * condition throws NullPointerException when it is unset.
     */
    private Boolean startDelay;

    /**
     * Read together with startDelay and startFloatUnit; as a primitive int it reads 0 when unset.
     */
    private int sDelay;

    private QTFloatUnitEnum startFloatUnit;

    /**
     * The end side mirrors the start side: useEndDate, endDelay, eDelay and endFloatUnit play the
     * same parts for the end of the use period.
     */
    private QTDateConfigTypeEnum useEndDate;

    /**
     * Boxed like startDelay, so null is possible alongside true and false.
     */
    private Boolean endDelay;

    private int eDelay;

    private QTFloatUnitEnum endFloatUnit;

    /**
     * startLimit and endLimit are primitive longs; unset, they read 0, not null.
     */
    private long startLimit;

    private long endLimit;

    /**
     * Primitive longs like the limits; 0 means never set, since nothing here gives another
     * default.
     */
    private long useDuration;

    private long freeze;

    /**
     * Only the time-sequence info is set here; enums and Booleans start null and numbers start at
     * 0 until their setters run.
     */
    public QTUseConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTDateConfigTypeEnum getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(QTDateConfigTypeEnum useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Boolean getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(Boolean startDelay) {
        this.startDelay = startDelay;
    }

    public int getsDelay() {
        return sDelay;
    }

    public void setsDelay(int sDelay) {
        this.sDelay = sDelay;
    }

    public QTFloatUnitEnum getStartFloatUnit() {
        return startFloatUnit;
    }

    public void setStartFloatUnit(QTFloatUnitEnum startFloatUnit) {
        this.startFloatUnit = startFloatUnit;
    }

    public QTDateConfigTypeEnum getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(QTDateConfigTypeEnum useEndDate) {
        this.useEndDate = useEndDate;
    }

    public Boolean getEndDelay() {
        return endDelay;
    }

    public void setEndDelay(Boolean endDelay) {
        this.endDelay = endDelay;
    }

    public int geteDelay() {
        return eDelay;
    }

    public void seteDelay(int eDelay) {
        this.eDelay = eDelay;
    }

    public QTFloatUnitEnum getEndFloatUnit() {
        return endFloatUnit;
    }

    public void setEndFloatUnit(QTFloatUnitEnum endFloatUnit) {
        this.endFloatUnit = endFloatUnit;
    }

    public long getStartLimit() {
        return startLimit;
    }

    public void setStartLimit(long startLimit) {
        this.startLimit = startLimit;
    }

    public long getEndLimit() {
        return endLimit;
    }

    public void setEndLimit(long endLimit) {
        this.endLimit = endLimit;
    }

    public long getUseDuration() {
        return useDuration;
    }

    public void setUseDuration(long useDuration) {
        this.useDuration = useDuration;
    }

    public long getFreeze() {
        return freeze;
    }

    public void setFreeze(long freeze) {
        this.freeze = freeze;
    }
}
