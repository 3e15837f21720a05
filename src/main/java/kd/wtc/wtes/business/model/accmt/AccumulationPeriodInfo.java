/*
 * Serializable row for one period attendance item, holding the archive and person it belongs to,
 * the cumulative item, the period bounds and the period value. AccumulationInfo filters these rows
 * by datasource, by attItemBoId and by the inclusive range from accmtStartDate to accmtEndDate,
 * and uses periodValue as the starting sum of a newly created daily record.
 */
package kd.wtc.wtes.business.model.accmt;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description 期间设置实体
 */

public class AccumulationPeriodInfo implements Serializable {

    /**
     * A fixed serial id keeps serialized instances compatible across builds while the fields stay
     * unchanged.
     */
    private static final long serialVersionUID = 145207269492883588L;
    /**
     * 基础资料ID
     */
    private Long id;

    //期间考勤项目中的人员id
    private Long personId;

    /**
     * 人员选择
     */
    private Long attFileBoId;


    /**
     * 人员方案
     */
    private Long attFileId;

    /**
     * 累计考勤项目
     */
    private Long attItemId;

    /**
     * 累计考勤项目ID
     */
    private Long attItemBoId;

    /**
     * 周期考勤值
     */
    private BigDecimal periodValue;

    /**
     * 累计维度
     */

    private String accmtDimension;


    /**
     * 期间单位
     */

    private String accmtCycUnit;

    /**
     * 期间起始日期
     */
    private Date accmtStartDate;


    /**
     * 期间结束日期
     */

    private Date accmtEndDate;


    /**
     * 实际起始日期
     */

    private Date accmtActStartDate;

    /**
     * 实际结束日期
     */
    private Date accmtActEndDate;

    /**
     * 数据来源
     */
    private String datasource;

    /**
     * 期间设置 id
     */
    private Long cycSetId;

    /**
     * 期间序号。
     */
    private Integer periodNum;

    /**
     * get 基础资料ID
     */
    public Long getId(){
        return id;
    }

    /**
     * set 基础资料ID
     */
    public void setId(Long id){
        this.id = id;
    }

    public String getAccmtDimension() {
        return accmtDimension;
    }

    public void setAccmtDimension(String accmtDimension) {
        this.accmtDimension = accmtDimension;
    }

    public String getAccmtCycUnit() {
        return accmtCycUnit;
    }

    public void setAccmtCycUnit(String accmtCycUnit) {
        this.accmtCycUnit = accmtCycUnit;
    }

    public Date getAccmtStartDate() {
        // AccumulationInfo compares this by timestamp as an inclusive lower bound, so it must be
        // set on any row that reaches the date filter.
        return accmtStartDate;
    }

    public void setAccmtStartDate(Date accmtStartDate) {
        this.accmtStartDate = accmtStartDate;
    }

    public Date getAccmtEndDate() {
        // Used as the inclusive upper bound of the same date filter; a time of day on it widens
        // the range within that day.
        return accmtEndDate;
    }

    public void setAccmtEndDate(Date accmtEndDate) {
        this.accmtEndDate = accmtEndDate;
    }

    public Date getAccmtActStartDate() {
        return accmtActStartDate;
    }

    public void setAccmtActStartDate(Date accmtActStartDate) {
        this.accmtActStartDate = accmtActStartDate;
    }

    public Date getAccmtActEndDate() {
        return accmtActEndDate;
    }

    public void setAccmtActEndDate(Date accmtActEndDate) {
        this.accmtActEndDate = accmtActEndDate;
    }

    public String getDatasource() {
        // Only rows whose datasource equals "1" are used as baselines by AccumulationInfo.
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public Long getCycSetId() {
        return cycSetId;
    }

    public void setCycSetId(Long cycSetId) {
        this.cycSetId = cycSetId;
    }

    public Integer getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(Integer periodNum) {
        this.periodNum = periodNum;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public Long getAttItemBoId() {
        // This field, not attItemId, is matched against the item id passed into AccumulationInfo's
        // baseline lookup.
        return attItemBoId;
    }

    public void setAttItemBoId(Long attItemBoId) {
        this.attItemBoId = attItemBoId;
    }

    public BigDecimal getPeriodValue() {
        // Copied into both recordSumValue and periodValue of a newly created daily record.
        return periodValue;
    }

    public void setPeriodValue(BigDecimal periodValue) {
        this.periodValue = periodValue;
    }

    public Long getAttFileBoId() {
        // The baseline lookup reads rows from a map keyed by archive boId and does not check this
        // field.
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }
}
