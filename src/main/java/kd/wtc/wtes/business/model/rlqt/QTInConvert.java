/*
 * Entry (on-duty) conversion rule of a quota rule: how quota of a cycle someone joins in the middle
 * of is reduced, by method, range type, factor and proportional bands.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;
import java.util.List;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;

public class QTInConvert extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /**
     * Starts null; nothing here gives it a default, so code that reads the rule must handle an
     * unset method.
     */
    private QTConvertMethodEnum convertMethod;

    /**
     * The whole-cycle or after-joining range; like the other fields it stays null until its setter
     * runs.
     */
    private QTConvertTypeEnum convertType;

    private BigDecimal convertFactor;

    /**
     * Proportional bands; not defaulted to an empty list, so null until set, and the setter keeps
     * the caller's list itself rather than a copy.
     */
    private List<QTInConvertEntry> inConvertEntries;

    /**
     * Built from an id and number, unlike the versions built from a TimeSeqInfo; every rule
     * setting is filled in afterwards through setters.
     */
    public QTInConvert(long id, String number) {
        super(id, number);
    }

    public QTConvertMethodEnum getConvertMethod() {
        return convertMethod;
    }

    public void setConvertMethod(QTConvertMethodEnum convertMethod) {
        this.convertMethod = convertMethod;
    }

    public QTConvertTypeEnum getConvertType() {
        return convertType;
    }

    public void setConvertType(QTConvertTypeEnum convertType) {
        this.convertType = convertType;
    }

    public BigDecimal getConvertFactor() {
        return convertFactor;
    }

    public void setConvertFactor(BigDecimal convertFactor) {
        this.convertFactor = convertFactor;
    }

    public List<QTInConvertEntry> getInConvertEntries() {
        return inConvertEntries;
    }

    public void setInConvertEntries(List<QTInConvertEntry> inConvertEntries) {
        this.inConvertEntries = inConvertEntries;
    }
}
