/*
 * One version of a formula rule (wtp_formularule): the accounting plan it belongs to and its
 * formula configs (each a version series), run in their execution order.
 */
package kd.wtc.wtes.business.model.rlfm;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class FormulaRulePackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1536097461870411930L;

    private long accountPlanId;

    private List<TimeSeqBo<FormulaConfigPackage>> configs = Collections.emptyList();

    public FormulaRulePackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public void setAccountPlanId(long accountPlanId) {
        this.accountPlanId = accountPlanId;
    }

    public List<TimeSeqBo<FormulaConfigPackage>> getConfigs() {
        return configs;
    }

    public void setConfigs(List<TimeSeqBo<FormulaConfigPackage>> configs) {
        this.configs = configs;
    }

    /**
     * The config versions valid on the date for the accounting plan and step, in execution order.
     * A rule of another accounting plan gives nothing; a config without a step applies to all
     * steps.
     */
    public List<FormulaConfigPackage> getConfigsByDateAndStepId(LocalDate date, long planId, long stepId) {
        List<FormulaConfigPackage> result = new ArrayList<>();
        if (accountPlanId != 0L && accountPlanId != planId) {
            return result;
        }
        for (TimeSeqBo<FormulaConfigPackage> config : configs) {
            FormulaConfigPackage version = config == null ? null : config.getVersionByDate(date);
            if (version != null && (version.getAccStepId() == 0L || version.getAccStepId() == stepId)) {
                result.add(version);
            }
        }
        result.sort(Comparator.comparingInt(FormulaConfigPackage::getExecOrder));
        return result;
    }
}
