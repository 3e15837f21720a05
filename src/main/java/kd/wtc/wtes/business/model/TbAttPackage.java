/*
 * One version of a business-trip plan (wtp_taplan): its scene number (the rule way; "1" means
 * the rules are set directly) and the trip rule version series it uses.
 */
package kd.wtc.wtes.business.model;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rltl.TravelRule;

/**
 * Instances come from withTimeSeq or withUnTimeSeq, and the Builder only appends trip rule series
 * to the list before build() returns the same object.
 */
public class TbAttPackage extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 2935470413266381906L;

    private final String sceneNumber;

    private final List<TimeSeqBo<TravelRule>> travelRuleBoList = new ArrayList<>();

    /**
     * The id and number fields belong to the superclass, and the constructor assigns them after
     * super(timeSeqInfo).
     */
    private TbAttPackage(long id, String number, TimeSeqInfo timeSeqInfo, String sceneNumber) {
        super(timeSeqInfo);
        this.id = id;
        this.number = number;
        this.sceneNumber = sceneNumber;
    }

    /**
     * The ruleWay argument is what getSceneNumber later returns.
     */
    public static Builder withTimeSeq(long id, String number, TimeSeqInfo timeSeqInfo, String ruleWay) {
        return new Builder(new TbAttPackage(id, number, timeSeqInfo, ruleWay));
    }

    /**
     * Same as withTimeSeq, but it passes null as the time-series info to the superclass.
     */
    public static Builder withUnTimeSeq(long id, String number, String ruleWay) {
        return new Builder(new TbAttPackage(id, number, null, ruleWay));
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    /**
     * Returns the live list that addTravelRuleBo fills, so callers see and can change the same
     * entries.
     */
    public List<TimeSeqBo<TravelRule>> getTravelRuleBoList() {
        return travelRuleBoList;
    }

    public static class Builder {

        private final TbAttPackage tbAttPackage;

        private Builder(TbAttPackage tbAttPackage) {
            this.tbAttPackage = tbAttPackage;
        }

        /**
         * Keeps insertion order and does not check for duplicates or null.
         */
        public Builder addTravelRuleBo(TimeSeqBo<TravelRule> travelRuleBo) {
            tbAttPackage.travelRuleBoList.add(travelRuleBo);
            return this;
        }

        public TbAttPackage build() {
            return tbAttPackage;
        }
    }
}
