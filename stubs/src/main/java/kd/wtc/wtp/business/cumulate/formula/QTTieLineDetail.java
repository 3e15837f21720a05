/* Stand-in for the wtp module (kd.wtc.wtp): a quota line detail as quota formulas read and return it. */
package kd.wtc.wtp.business.cumulate.formula;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTTieLineDetail {
    private long id;
    private long bid;
    private String busstatus;
    private String source;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    private BigDecimal genValue = BigDecimal.ZERO;
    private BigDecimal ownValue = BigDecimal.ZERO;
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    private BigDecimal pastValue = BigDecimal.ZERO;
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    private BigDecimal settlementValue = BigDecimal.ZERO;
    private BigDecimal usableValue = BigDecimal.ZERO;
    private BigDecimal freezeValue = BigDecimal.ZERO;
    private BigDecimal usedValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    private BigDecimal useOdValue = BigDecimal.ZERO;
    private BigDecimal fmCdInvalidValue = BigDecimal.ZERO;
    private List<QTTieLineDetailSign> qtTieLineDetailSigns;

    public long getId() {
        return id;
    }

    public long getBid() {
        return bid;
    }

    public String getBusstatus() {
        return busstatus;
    }

    public void setBusstatus(String busstatus) {
        this.busstatus = busstatus;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        this.ownOdValue = ownOdValue;
    }

    public BigDecimal getNoUseGenValue() {
        return noUseGenValue;
    }

    public void setNoUseGenValue(BigDecimal noUseGenValue) {
        this.noUseGenValue = noUseGenValue;
    }

    public BigDecimal getPastValue() {
        return pastValue;
    }

    public void setPastValue(BigDecimal pastValue) {
        this.pastValue = pastValue;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public void setCarryDownedValue(BigDecimal carryDownedValue) {
        this.carryDownedValue = carryDownedValue;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public BigDecimal getFmCdInvalidValue() {
        return fmCdInvalidValue;
    }

    public void setFmCdInvalidValue(BigDecimal fmCdInvalidValue) {
        this.fmCdInvalidValue = fmCdInvalidValue;
    }

    public List<QTTieLineDetailSign> getQtTieLineDetailSigns() {
        return qtTieLineDetailSigns;
    }

    public QTTieLineDetail() {
    }

    /**
     * A formula-side copy of a stored or current line; the status becomes its text.
     */
    public QTTieLineDetail(QTLineDetail line) {
        this.id = line.getId();
        this.bid = line.getBid();
        this.source = line.getSource();
        this.genStartDate = line.getGenStartDate();
        this.genEndDate = line.getGenEndDate();
        this.useStartDate = line.getUseStartDate();
        this.useEndDate = line.getUseEndDate();
        this.genValue = line.getGenValue();
        this.ownValue = line.getOwnValue();
        this.ownOdValue = line.getOwnOdValue();
        this.noUseGenValue = line.getNoUseGenValue();
        this.pastValue = line.getPastValue();
        this.carryDownedValue = line.getCarryDownedValue();
        this.settlementValue = line.getSettlementValue();
        this.usableValue = line.getUsableValue();
        this.freezeValue = line.getFreezeValue();
        this.usedValue = line.getUsedValue();
        this.canBeOdValue = line.getCanBeOdValue();
        this.frozenOdValue = line.getFrozenOdValue();
        this.useOdValue = line.getUseOdValue();
        this.fmCdInvalidValue = line.getFmCdInvalidValue();
        this.busstatus = QTFormulaKDString.textOf(line.getBusstatus(), QTFormulaUtils.getLang());
    }

    /**
     * The line business status ("0"/"1") the status text stands for, or null when it stands for none.
     */
    public String getQTLineDetailBusStatus() {
        return QTFormulaKDString.statusOf(busstatus);
    }

    @Override
    public String toString() {
        return "QTTieLineDetail{id=" + id + ", bid=" + bid + ", source=" + source + ", busstatus=" + busstatus
                + ", genValue=" + genValue + ", ownValue=" + ownValue + ", ownOdValue=" + ownOdValue + "}";
    }
}
