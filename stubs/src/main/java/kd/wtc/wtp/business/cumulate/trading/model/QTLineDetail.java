/* Stand-in for the wtp module (kd.wtc.wtp): one quota line detail (a quota grant with its values, dates and item references). */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class QTLineDetail {
    private long id;
    private long bid;
    private long originalId;
    private long attFileBoId;
    private long attFileVid;
    private long employeeId;
    private long orgId;
    private long qtTypeId;
    private long creatorId;
    private long detailSourceId;
    private long qtDetailAddId;
    private long usableValueAttItemVid;
    private long pCycleId;
    private int periodNum;
    private String number;
    private String source;
    private String busstatus = "0";
    private String genConditionStr;
    private String vestType;
    private String description;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    private Date crossStartdate;
    private Date crossEnddate;
    private Date carryDownedStart;
    private Date carryDownedend;
    private Date createTime;
    private Date vestDay;
    private Date orignUseStartDate;
    private Date orignEndStartDate;
    private BigDecimal genValue = BigDecimal.ZERO;
    private BigDecimal ownValue = BigDecimal.ZERO;
    private BigDecimal ownOdValue = BigDecimal.ZERO;
    private BigDecimal noUseGenValue = BigDecimal.ZERO;
    private BigDecimal usableValue = BigDecimal.ZERO;
    private BigDecimal freezeValue = BigDecimal.ZERO;
    private BigDecimal usedValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;
    private BigDecimal useOdValue = BigDecimal.ZERO;
    private BigDecimal frozenOdValue = BigDecimal.ZERO;
    private BigDecimal invalidValue = BigDecimal.ZERO;
    private BigDecimal balance = BigDecimal.ZERO;
    private BigDecimal balanceUseOdValue = BigDecimal.ZERO;
    private BigDecimal pastValue = BigDecimal.ZERO;
    private BigDecimal carryDownedValue = BigDecimal.ZERO;
    private BigDecimal settlementValue = BigDecimal.ZERO;
    private BigDecimal departValue = BigDecimal.ZERO;
    private BigDecimal cdCanBeOdValue = BigDecimal.ZERO;
    private BigDecimal canBeodInvlidvalue = BigDecimal.ZERO;
    private BigDecimal fmCdInvalidValue = BigDecimal.ZERO;
    private long genValueId;
    private long ownValueId;
    private long ownOdValueId;
    private long noUseGenValueId;
    private long balanceId;
    private long usableValueId;
    private long freezeValueId;
    private long usedValueId;
    private long invalidValueId;
    private long canBeOdValueId;
    private long useOdValueId;
    private long fmCdInvalidValueId;
    private Long carryDownRecordId = 0L;
    private Long genItemBid;
    private Long ownValueItemBid;
    private Long usablevalueItemBid;
    private boolean dpConvert;
    private boolean settlement;
    private List<QTLineDetailSign> qtLineDetailSignList;

    public long getId() {
        return id;
    }

    public long getBid() {
        return bid;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public long getDetailSourceId() {
        return detailSourceId;
    }

    public void setDetailSourceId(long detailSourceId) {
        this.detailSourceId = detailSourceId;
    }

    public long getQtDetailAddId() {
        return qtDetailAddId;
    }

    public void setQtDetailAddId(long qtDetailAddId) {
        this.qtDetailAddId = qtDetailAddId;
    }

    public long getUsableValueAttItemVid() {
        return usableValueAttItemVid;
    }

    public void setUsableValueAttItemVid(long usableValueAttItemVid) {
        this.usableValueAttItemVid = usableValueAttItemVid;
    }

    public long getpCycleId() {
        return pCycleId;
    }

    public void setpCycleId(long pCycleId) {
        this.pCycleId = pCycleId;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBusstatus() {
        return busstatus;
    }

    public void setBusstatus(String busstatus) {
        this.busstatus = busstatus;
    }

    public String getGenConditionStr() {
        return genConditionStr;
    }

    public void setGenConditionStr(String genConditionStr) {
        this.genConditionStr = genConditionStr;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Date getCrossStartdate() {
        return crossStartdate;
    }

    public void setCrossStartdate(Date crossStartdate) {
        this.crossStartdate = crossStartdate;
    }

    public Date getCrossEnddate() {
        return crossEnddate;
    }

    public void setCrossEnddate(Date crossEnddate) {
        this.crossEnddate = crossEnddate;
    }

    public Date getCarryDownedStart() {
        return carryDownedStart;
    }

    public void setCarryDownedStart(Date carryDownedStart) {
        this.carryDownedStart = carryDownedStart;
    }

    public Date getCarryDownedend() {
        return carryDownedend;
    }

    public void setCarryDownedend(Date carryDownedend) {
        this.carryDownedend = carryDownedend;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
    }

    public Date getOrignUseStartDate() {
        return orignUseStartDate;
    }

    public void setOrignUseStartDate(Date orignUseStartDate) {
        this.orignUseStartDate = orignUseStartDate;
    }

    public Date getOrignEndStartDate() {
        return orignEndStartDate;
    }

    public void setOrignEndStartDate(Date orignEndStartDate) {
        this.orignEndStartDate = orignEndStartDate;
    }

    public BigDecimal getGenValue() {
        return genValue;
    }

    public void setGenValue(BigDecimal genValue) {
        this.genValue = genValue;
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

    public BigDecimal getUsableValue() {
        return usableValue;
    }

    public void setUsableValue(BigDecimal usableValue) {
        this.usableValue = usableValue;
    }

    public BigDecimal getFreezeValue() {
        return freezeValue;
    }

    public void setFreezeValue(BigDecimal freezeValue) {
        this.freezeValue = freezeValue;
    }

    public BigDecimal getUsedValue() {
        return usedValue;
    }

    public void setUsedValue(BigDecimal usedValue) {
        this.usedValue = usedValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }

    public BigDecimal getUseOdValue() {
        return useOdValue;
    }

    public void setUseOdValue(BigDecimal useOdValue) {
        this.useOdValue = useOdValue;
    }

    public BigDecimal getFrozenOdValue() {
        return frozenOdValue;
    }

    public void setFrozenOdValue(BigDecimal frozenOdValue) {
        this.frozenOdValue = frozenOdValue;
    }

    public BigDecimal getInvalidValue() {
        return invalidValue;
    }

    public void setInvalidValue(BigDecimal invalidValue) {
        this.invalidValue = invalidValue;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public BigDecimal getBalanceUseOdValue() {
        return balanceUseOdValue;
    }

    public void setBalanceUseOdValue(BigDecimal balanceUseOdValue) {
        this.balanceUseOdValue = balanceUseOdValue;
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

    public BigDecimal getFmCdInvalidValue() {
        return fmCdInvalidValue;
    }

    public void setFmCdInvalidValue(BigDecimal fmCdInvalidValue) {
        this.fmCdInvalidValue = fmCdInvalidValue;
    }

    public long getGenValueId() {
        return genValueId;
    }

    public void setGenValueId(long genValueId) {
        this.genValueId = genValueId;
    }

    public long getOwnValueId() {
        return ownValueId;
    }

    public void setOwnValueId(long ownValueId) {
        this.ownValueId = ownValueId;
    }

    public long getOwnOdValueId() {
        return ownOdValueId;
    }

    public void setOwnOdValueId(long ownOdValueId) {
        this.ownOdValueId = ownOdValueId;
    }

    public long getNoUseGenValueId() {
        return noUseGenValueId;
    }

    public void setNoUseGenValueId(long noUseGenValueId) {
        this.noUseGenValueId = noUseGenValueId;
    }

    public long getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(long balanceId) {
        this.balanceId = balanceId;
    }

    public long getUsableValueId() {
        return usableValueId;
    }

    public void setUsableValueId(long usableValueId) {
        this.usableValueId = usableValueId;
    }

    public long getFreezeValueId() {
        return freezeValueId;
    }

    public void setFreezeValueId(long freezeValueId) {
        this.freezeValueId = freezeValueId;
    }

    public long getUsedValueId() {
        return usedValueId;
    }

    public void setUsedValueId(long usedValueId) {
        this.usedValueId = usedValueId;
    }

    public long getInvalidValueId() {
        return invalidValueId;
    }

    public void setInvalidValueId(long invalidValueId) {
        this.invalidValueId = invalidValueId;
    }

    public long getCanBeOdValueId() {
        return canBeOdValueId;
    }

    public void setCanBeOdValueId(long canBeOdValueId) {
        this.canBeOdValueId = canBeOdValueId;
    }

    public long getUseOdValueId() {
        return useOdValueId;
    }

    public void setUseOdValueId(long useOdValueId) {
        this.useOdValueId = useOdValueId;
    }

    public long getFmCdInvalidValueId() {
        return fmCdInvalidValueId;
    }

    public void setFmCdInvalidValueId(long fmCdInvalidValueId) {
        this.fmCdInvalidValueId = fmCdInvalidValueId;
    }

    public Long getCarryDownRecordId() {
        return carryDownRecordId;
    }

    public void setCarryDownRecordId(Long carryDownRecordId) {
        this.carryDownRecordId = carryDownRecordId;
    }

    public Long getGenItemBid() {
        return genItemBid;
    }

    public void setGenItemBid(Long genItemBid) {
        this.genItemBid = genItemBid;
    }

    public Long getOwnValueItemBid() {
        return ownValueItemBid;
    }

    public void setOwnValueItemBid(Long ownValueItemBid) {
        this.ownValueItemBid = ownValueItemBid;
    }

    public Long getUsablevalueItemBid() {
        return usablevalueItemBid;
    }

    public void setUsablevalueItemBid(Long usablevalueItemBid) {
        this.usablevalueItemBid = usablevalueItemBid;
    }

    public boolean isDpConvert() {
        return dpConvert;
    }

    public void setDpConvert(boolean dpConvert) {
        this.dpConvert = dpConvert;
    }

    public boolean isSettlement() {
        return settlement;
    }

    public void setSettlement(boolean settlement) {
        this.settlement = settlement;
    }

    public List<QTLineDetailSign> getQtLineDetailSignList() {
        return qtLineDetailSignList;
    }

    public void setQtLineDetailSignList(List<QTLineDetailSign> qtLineDetailSignList) {
        this.qtLineDetailSignList = qtLineDetailSignList;
    }

    /**
     * A new version id; a line without a business id takes it as its business id too.
     */
    public void setId(long id) {
        this.id = id;
        if (bid == 0L) {
            bid = id;
        }
    }

    /**
     * Keeps the version id the line was loaded with, so the flush can drop that stored version.
     */
    public void rememberOriginalId() {
        if (originalId == 0L) {
            originalId = id;
        }
    }

    /**
     * Clears what bills took from the line: freeze, used, invalid and overdrawn values.
     */
    public void resetDeductValue() {
        freezeValue = BigDecimal.ZERO;
        usedValue = BigDecimal.ZERO;
        invalidValue = BigDecimal.ZERO;
        useOdValue = BigDecimal.ZERO;
        frozenOdValue = BigDecimal.ZERO;
    }
}
