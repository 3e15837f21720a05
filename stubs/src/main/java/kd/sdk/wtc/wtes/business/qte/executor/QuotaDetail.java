/* Stand-in for the extension SDK (kd.sdk.wtc): a quota line detail as handed to quota-generation plugins; every setter marks the detail modified. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public abstract class QuotaDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private Long attFileVid;
    private Long orgId;
    private Long qtTypeId;
    private Long pCycleId;
    private Integer periodNum;
    private String source;
    private BigDecimal genValue;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    private BigDecimal ownValue;
    private BigDecimal ownOdValue;
    private BigDecimal usableValue;
    private BigDecimal canBeOdValue;
    private Date changeDate;
    private BigDecimal invalidValue;
    private BigDecimal settlementValue;
    private Date vestDay;
    private BigDecimal carryDownedValue;
    private BigDecimal departCarryValue;
    private BigDecimal carryToBusinessValue;
    private String desc;
    private boolean modify;

    protected QuotaDetail(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
                          String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                          Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                          BigDecimal canBeOdValue, Date changeDate) {
        this.id = id;
        this.attFileVid = attFileVid;
        this.orgId = orgId;
        this.qtTypeId = qtTypeId;
        this.pCycleId = pCycleId;
        this.periodNum = periodNum;
        this.source = source;
        this.genValue = genValue;
        this.genStartDate = genStartDate;
        this.genEndDate = genEndDate;
        this.useStartDate = useStartDate;
        this.useEndDate = useEndDate;
        this.ownValue = ownValue;
        this.ownOdValue = ownOdValue;
        this.usableValue = usableValue;
        this.canBeOdValue = canBeOdValue;
        this.changeDate = changeDate;
    }

    /** Sets the values known to carry-down details without marking the detail modified. */
    protected void initCarry(BigDecimal invalidValue, BigDecimal settlementValue, Date vestDay) {
        this.invalidValue = invalidValue;
        this.settlementValue = settlementValue;
        this.vestDay = vestDay;
    }

    /** Carried amount, also recorded as depart or business-area carry according to the type. */
    protected void carry(BigDecimal value, CarryDwonType type, boolean modify) {
        this.carryDownedValue = value;
        this.departCarryValue = type == CarryDwonType.DEPART_CARRY ? value : null;
        this.carryToBusinessValue = type == CarryDwonType.CARRY_TO_BUSINESS ? value : null;
        this.modify = modify;
    }

    public Long getId() {
        return id;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
        this.modify = true;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public Long getpCycleId() {
        return pCycleId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public String getSource() {
        return source;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    public void setGenValue(BigDecimal genValue) {
        this.genValue = genValue;
        this.modify = true;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
        this.modify = true;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
        this.modify = true;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
        this.modify = true;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
        this.modify = true;
    }

    public BigDecimal getOwnValue() {
        return ownValue;
    }

    public void setOwnValue(BigDecimal ownValue) {
        this.ownValue = ownValue;
        this.modify = true;
    }

    public BigDecimal getOwnOdValue() {
        return ownOdValue;
    }

    public void setOwnOdValue(BigDecimal ownOdValue) {
        this.ownOdValue = ownOdValue;
        this.modify = true;
    }

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
        this.modify = true;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
        this.modify = true;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public BigDecimal getInvalidValue() {
        return invalidValue;
    }

    public void setInvalidValue(BigDecimal invalidValue) {
        this.invalidValue = invalidValue;
        this.modify = true;
    }

    public BigDecimal getSettlementValue() {
        return settlementValue;
    }

    public void setSettlementValue(BigDecimal settlementValue) {
        this.settlementValue = settlementValue;
        this.modify = true;
    }

    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
        this.modify = true;
    }

    public BigDecimal getCarryDownedValue() {
        return carryDownedValue;
    }

    public BigDecimal getDepartCarryValue() {
        return departCarryValue;
    }

    public BigDecimal getCarryToBusinessValue() {
        return carryToBusinessValue;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
        this.modify = true;
    }

    public boolean isModify() {
        return modify;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }
}
