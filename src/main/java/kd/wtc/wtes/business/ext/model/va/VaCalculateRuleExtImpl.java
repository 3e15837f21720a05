/*
 * Adapts an internal vacation calculation rule to the VaCalculateRuleExt interface so extension
 * code can read it. Each scalar getter forwards straight to the wrapped rule. getVaBaseSetPackage
 * picks the version of the rule's dated base-set package that applies on a given date and wraps it
 * for extension use.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.va.VaBaseSetPackageExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaCalculateRuleExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.rlva.VaBaseSetPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;

/**
 * @Description 假勤计算规则扩展包装类
 */
public class VaCalculateRuleExtImpl implements VaCalculateRuleExt {

    /**
     * The wrapped rule is read on every call and nothing is cached here, so the getters always
     * reflect its current state.
     */
    private VaCalculateRule vaCalculateRule;

    public VaCalculateRuleExtImpl(VaCalculateRule vaCalculateRule) {
        this.vaCalculateRule = vaCalculateRule;
    }


    @Override
    public long getVaTypeId() {
        return vaCalculateRule.getVaTypeId();
    }


    @Override
    public String getCondition() {
        return vaCalculateRule.getCondition();
    }

    @Override
    public String getLimitJson() {
        return vaCalculateRule.getLimitJson();
    }


    @Override
    public long getOriginId() {
        return vaCalculateRule.getOriginId();
    }

    @Override
    public long getRoundRuleId() {
        return vaCalculateRule.getRoundRuleId();
    }

    @Override
    public long getRoundAttId() {
        return vaCalculateRule.getRoundAttId();
    }

    @Override
    public long getResultId() {
        return vaCalculateRule.getResultId();
    }

    @Override
    public long getDeductionRuleId() {
        return vaCalculateRule.getDeductionRuleId();
    }

    @Override
    public boolean isQuota() {
        return vaCalculateRule.getQuota();
    }

    @Override
    public long getTimeByShiftItemId() {
        return vaCalculateRule.getTimeByShiftItemId();
    }



    @Override
    public VaBaseSetPackageExt getVaBaseSetPackage(LocalDate chainDate) {
        // Returns null in two cases: the rule has no dated package sequence at all, or no version
        // of it covers chainDate. Otherwise a new wrapper is built on each call.
        TimeSeqBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo = vaCalculateRule.getVaBaseSetPackageTimeSeqBo();

        if(vaBaseSetPackageTimeSeqBo != null){
            VaBaseSetPackage vaBaseSet = vaBaseSetPackageTimeSeqBo.getVersionByDate(chainDate);
            if(vaBaseSet!= null){
                return new VaBaseSetPackageExtImpl(vaBaseSet);
            }
        }
        return null;
    }

}
