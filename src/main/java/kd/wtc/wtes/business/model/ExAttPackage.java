/*
 * One version of an exception scheme (the EX plan of an attendance file): whether its rule comes
 * from the rule engine, the exception rule versions and exception process when set directly (or
 * once the rule engine chose them), and the item that receives exception differences.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;

public class ExAttPackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 8233063340154123711L;

    private final boolean ruleEngine;

    private final Long attItem;

    private TimeSeqAvailableBo<ExRulePackage> exRule;

    private Long exProcess;

    public ExAttPackage(TimeSeqInfo timeSeqInfo, boolean ruleEngine, TimeSeqAvailableBo<ExRulePackage> exRule,
                        Long exProcess, Long attItem) {
        super(timeSeqInfo);
        this.ruleEngine = ruleEngine;
        this.exRule = exRule;
        this.exProcess = exProcess;
        this.attItem = attItem;
    }

    public boolean isRuleEngine() {
        return ruleEngine;
    }

    public Long getAttItem() {
        return attItem;
    }

    public TimeSeqAvailableBo<ExRulePackage> getExRule() {
        return exRule;
    }

    public void setExRule(TimeSeqAvailableBo<ExRulePackage> exRule) {
        this.exRule = exRule;
    }

    public Long getExProcess() {
        return exProcess;
    }

    public void setExProcess(Long exProcess) {
        this.exProcess = exProcess;
    }
}
