/*
 * Holds one retrieved dimension for an employee on a roster date, together with its rule condition
 * values. Equality and hashing use only dimensionKey, employeeBoId and rosterDate, so hash-based
 * collections treat two results with those three fields alike as one, even if their
 * retrievalDimension differs.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

/**
 * 假勤检索结果
 *
 */
public class BillRetrievalDimensionResult {

    /**
     * 维度key
     */
    private String dimensionKey;

    /**
     * 人员员工id
     */
    private long employeeBoId;

    /**
     * 维度所属日期
     */
    private LocalDate rosterDate;

    /**
     * 维度对象
     */
    private RuleConditionValues retrievalDimension;

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(LocalDate rosterDate) {
        this.rosterDate = rosterDate;
    }

    public RuleConditionValues getRetrievalDimension() {
        return retrievalDimension;
    }

    public void setRetrievalDimension(RuleConditionValues retrievalDimension) {
        this.retrievalDimension = retrievalDimension;
    }

    /**
     * retrievalDimension is left out of the comparison. The getClass check means an instance of a
     * subclass never equals an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BillRetrievalDimensionResult that = (BillRetrievalDimensionResult) o;
        return employeeBoId == that.employeeBoId &&
                Objects.equals(dimensionKey, that.dimensionKey) &&
                Objects.equals(rosterDate, that.rosterDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dimensionKey, employeeBoId, rosterDate);
    }
}
