/*
 * Holds one versioned formula package on top of a time-sequence version: the result set name, the
 * calc element and function lists, an accumulation step id, an execution priority and a set of
 * attendance item ids. clone() starts from super.clone() and then reassigns the package fields.
 * The id set gets its own container, so changing the clone's set does not change the source's set.
 * The lists and the string are shared by reference.
 */
package kd.wtc.wtes.business.model.rlfm;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.common.lang.TypeCloneable;

/**
 * <p>算法包
 */
public class FormulaConfigPackage extends AbstractTimeSeqVersion
        implements TypeCloneable<FormulaConfigPackage> {

    private String resultSet;
    private List<String> calcElements;
    private List<String> calcFuncs;
    private long accStepId;
    /**
     * 算法执行优先级
     */
    private int execOrder;
    /**
     * Attendance item ids. Cloning never leaves this null: an empty or null set becomes
     * Collections.emptySet().
     */
    private Set<Long> accmtAttItemIds;

    public FormulaConfigPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    /**
     * Wraps the checked CloneNotSupportedException so callers need not handle it. The result is
     * typed as FormulaConfigPackage to satisfy TypeCloneable.
     */
    @Override
    public FormulaConfigPackage clone() {
        try {
            FormulaConfigPackage clone = (FormulaConfigPackage) super.clone();
            clone.setResultSet(this.getResultSet());
            // Copies the reference only, so the clone and the source share the same function list
            // object.
            clone.setCalcFuncs(this.getCalcFuncs());
            clone.setAccStepId(this.getAccStepId());
            clone.setExecOrder(this.getExecOrder());
            Set<Long> accmtAttItemIds = this.getAccmtAttItemIds();
            // A non-empty set is copied into a fresh HashSet. A null or empty set becomes the
            // immutable Collections.emptySet(), and adding to that clone's set throws
            // UnsupportedOperationException.
            clone.setAccmtAttItemIds(WTCCollections.isEmpty(accmtAttItemIds) ? Collections.emptySet() : new HashSet<>(accmtAttItemIds));
            return clone;
        } catch (CloneNotSupportedException ex) {
            // The error code string is empty, so only the cause and its message identify the
            // failure.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    public String getResultSet() {
        return resultSet;
    }

    public void setResultSet(String resultSet) {
        this.resultSet = resultSet;
    }

    public List<String> getCalcElements() {
        return calcElements;
    }

    public void setCalcElements(List<String> calcElements) {
        this.calcElements = calcElements;
    }

    public List<String> getCalcFuncs() {
        return calcFuncs;
    }

    public void setCalcFuncs(List<String> calcFuncs) {
        this.calcFuncs = calcFuncs;
    }

    public long getAccStepId() {
        return accStepId;
    }

    public void setAccStepId(long accStepId) {
        this.accStepId = accStepId;
    }

    public int getExecOrder() {
        return execOrder;
    }

    public void setExecOrder(int execOrder) {
        this.execOrder = execOrder;
    }

    public Set<Long> getAccmtAttItemIds() {
        return accmtAttItemIds;
    }

    public void setAccmtAttItemIds(Set<Long> accmtAttItemIds) {
        this.accmtAttItemIds = accmtAttItemIds;
    }
}
