/*
 * One version of an attendance plan (wtp_attendplan): how its rule is set ("2" means by the
 * rule engine, otherwise directly) and, when set directly, the attendance rule versions. Built
 * through create()...build(); the rule may be replaced once the rule engine picked one.
 */
package kd.wtc.wtes.business.model.attconfig;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AttPlan extends AbstractTimeSeqVersion {

    private TimeSeqInfo timeSeqInfo;

    private String setRuleWay;

    private TimeSeqBo<AttRule> attRule;

    private AttPlan() {
    }

    public static Builder create() {
        return new Builder(new AttPlan());
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public TimeSeqBo<AttRule> getAttRule() {
        return attRule;
    }

    public void setAttRule(TimeSeqBo<AttRule> attRule) {
        this.attRule = attRule;
    }

    public static class Builder {

        private final AttPlan attPlan;

        protected Builder(AttPlan attPlan) {
            this.attPlan = attPlan;
        }

        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqInfo) {
            attPlan.timeSeqInfo = timeSeqInfo;
            return this;
        }

        public Builder setSutRuleWay(String setRuleWay) {
            attPlan.setRuleWay = setRuleWay;
            return this;
        }

        public Builder setAttRule(TimeSeqBo<AttRule> attRule) {
            attPlan.attRule = attRule;
            return this;
        }

        public AttPlan build() {
            return attPlan;
        }
    }
}
