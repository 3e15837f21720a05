/* Stand-in for the wtp module (kd.wtc.wtp): the carry-down (or departure settlement) record of one quota line detail. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;

public class QTCarryDownRecord {
    private Long id = 0L;
    private long qtlineDetailId;
    private String carryMethod;
    private String dpMode;
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    private BigDecimal pastValue = BigDecimal.ZERO;
    private BigDecimal settlementValue = BigDecimal.ZERO;
    private BigDecimal departValue = BigDecimal.ZERO;
    private BigDecimal cdCanBeOdValue = BigDecimal.ZERO;
    private BigDecimal canBeodInvlidvalue = BigDecimal.ZERO;
    private long carryDownedValueId;
    private long pastValueId;
    private long settlementValueId;
    private long invalidOdValueId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getQtlineDetailId() {
        return qtlineDetailId;
    }

    public void setQtlineDetailId(long qtlineDetailId) {
        this.qtlineDetailId = qtlineDetailId;
    }

    public String getCarryMethod() {
        return carryMethod;
    }

    public void setCarryMethod(String carryMethod) {
        this.carryMethod = carryMethod;
    }

    public String getDpMode() {
        return dpMode;
    }

    public void setDpMode(String dpMode) {
        this.dpMode = dpMode;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
    }

    public BigDecimal getDepartValue() {
        return departValue;
    }

    public void setDepartValue(BigDecimal departValue) {
        this.departValue = departValue;
    }

    public BigDecimal getCdCanBeOdValue() {
        return cdCanBeOdValue;
    }

    public void setCdCanBeOdValue(BigDecimal cdCanBeOdValue) {
        this.cdCanBeOdValue = cdCanBeOdValue;
    }

    public BigDecimal getCanBeodInvlidvalue() {
        return canBeodInvlidvalue;
    }

    public void setCanBeodInvlidvalue(BigDecimal canBeodInvlidvalue) {
        this.canBeodInvlidvalue = canBeodInvlidvalue;
    }

    public long getCarryDownedValueId() {
        return carryDownedValueId;
    }

    public void setCarryDownedValueId(long carryDownedValueId) {
        this.carryDownedValueId = carryDownedValueId;
    }

    public long getPastValueId() {
        return pastValueId;
    }

    public void setPastValueId(long pastValueId) {
        this.pastValueId = pastValueId;
    }

    public long getSettlementValueId() {
        return settlementValueId;
    }

    public void setSettlementValueId(long settlementValueId) {
        this.settlementValueId = settlementValueId;
    }

    public long getInvalidOdValueId() {
        return invalidOdValueId;
    }

    public void setInvalidOdValueId(long invalidOdValueId) {
        this.invalidOdValueId = invalidOdValueId;
    }
}
