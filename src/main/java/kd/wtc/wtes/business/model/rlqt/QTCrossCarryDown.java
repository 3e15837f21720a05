/*
 * Cross-organisation part of a carry-down rule: whether quota follows the attendance file to its
 * new organisation, all of it or part (a fixed value or a percentage), and what happens to the rest.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

public class QTCrossCarryDown implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean cross;

    private String crossCarryMode;

    private String partialCarryType;

    private String remainProcesMode;

    private BigDecimal crossCarryValue;

    private BigDecimal crossCarryPercent;

    public boolean isCross() {
        return cross;
    }

    public void setCross(Boolean cross) {
        this.cross = Boolean.TRUE.equals(cross);
    }

    public String getCrossCarryMode() {
        return crossCarryMode;
    }

    public void setCrossCarryMode(String crossCarryMode) {
        this.crossCarryMode = crossCarryMode;
    }

    public String getPartialCarryType() {
        return partialCarryType;
    }

    public void setPartialCarryType(String partialCarryType) {
        this.partialCarryType = partialCarryType;
    }

    public String getRemainProcesMode() {
        return remainProcesMode;
    }

    public void setRemainProcesMode(String remainProcesMode) {
        this.remainProcesMode = remainProcesMode;
    }

    public BigDecimal getCrossCarryValue() {
        return crossCarryValue;
    }

    public void setCrossCarryValue(BigDecimal crossCarryValue) {
        this.crossCarryValue = crossCarryValue;
    }

    public BigDecimal getCrossCarryPercent() {
        return crossCarryPercent;
    }

    public void setCrossCarryPercent(BigDecimal crossCarryPercent) {
        this.crossCarryPercent = crossCarryPercent;
    }
}
