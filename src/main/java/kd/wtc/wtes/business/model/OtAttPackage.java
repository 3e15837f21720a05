/*
 * Ties an overtime scene to its time-sequence data. It extends Entity with an id and number,
 * exposes its TimeSeqInfo through TimeSeqVersion, and carries time-sequenced rule packages, a rule
 * way, a TimeCut and a scene number. All state is set in the constructor.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;

public class OtAttPackage extends Entity implements TimeSeqVersion {

    private static final long serialVersionUID = 1988546190641740204L;

    private final TimeSeqInfo timeSeqEntity;
    private final TimeSeqAvailableBo<OtRulePackage> rule;
    private String ruleWay;
    private String sceneNumber;
    TimeCut timeCut;


    /**初始化OT场景*/
    public OtAttPackage(Long id, String number, TimeSeqInfo timeSeqEntity, TimeSeqAvailableBo<OtRulePackage> rule,
                        String ruleWay,TimeCut timeCut, String sceneNumber) {

        super(id, number);

        this.timeSeqEntity = timeSeqEntity;
        this.rule = rule;
        this.ruleWay = ruleWay;
        this.timeCut = timeCut;
        this.sceneNumber = sceneNumber;

    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        // Returns the same object as getTimeSeqEntity.
        return timeSeqEntity;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public TimeSeqInfo getTimeSeqEntity() {
        return timeSeqEntity;
    }

    public String getRuleWay() {return ruleWay;}




    public TimeCut getTimeCut() {
        return timeCut;
    }

    public TimeSeqAvailableBo<OtRulePackage> getRuleList() {
        // When no rule was given, a new empty TimeSeqAvailableBo is made on every call and not
        // stored, so callers need no null check.
        return rule == null ? new TimeSeqAvailableBo<>() : rule;
    }
}
