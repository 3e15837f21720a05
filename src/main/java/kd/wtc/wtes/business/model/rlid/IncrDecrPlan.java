/*
 * One version of an increase/decrease plan (wtp_incdecplan): how its rule is set ("2" means by
 * the rule engine) and the rule versions when set directly.
 */
package kd.wtc.wtes.business.model.rlid;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class IncrDecrPlan extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 4430931278510216011L;

    private String setRuleWay;

    private TimeSeqAvailableBo<IncrDecrRule> incrDecrRule;

    private IncrDecrPlan(long id, String number, TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
        this.id = id;
        this.number = number;
    }

    public static Builder withTimeSeq(long id, String number, TimeSeqInfo timeSeqInfo) {
        return new Builder(new IncrDecrPlan(id, number, timeSeqInfo));
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    /**
     * The rule versions; empty when the rule is chosen by the rule engine.
     */
    public TimeSeqAvailableBo<IncrDecrRule> getIncrDecrRule() {
        return incrDecrRule == null ? new TimeSeqAvailableBo<>() : incrDecrRule;
    }

    public static class Builder {

        private final IncrDecrPlan plan;

        private Builder(IncrDecrPlan plan) {
            this.plan = plan;
        }

        public Builder setSetRuleWay(String setRuleWay) {
            plan.setRuleWay = setRuleWay;
            return this;
        }

        public Builder addIncrDecrRuleBo(TimeSeqAvailableBo<IncrDecrRule> incrDecrRuleBo) {
            plan.incrDecrRule = incrDecrRuleBo;
            return this;
        }

        public IncrDecrPlan build() {
            return plan;
        }
    }
}
