/*
 * Loads the versions of the run's account plan (wtp_accountplan, all versions of the plan bid,
 * not bounded by the run's dates since period summaries look beyond them), turns each into a
 * TieScheme and hands them to AccountPlanData.of under ACCOUNT_PLAN. The plan is the request's
 * planId, or the default daily plan when the request names none.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.util.accountplan.AccountPlanUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 核算方案初始化
 */
public class TieInitializerAccountPlan implements TieParamInitializer {

    private static final String ACCOUNT_PLAN = "wtp_accountplan";

    @Override
    public InitParamResult init(InitParam initRequest) {
        long planId = ((TieRequest) initRequest.getRequest()).getPlanId();
        if (planId == 0L) {
            planId = AccountPlanUtil.queryDefaultPlanId();
        }
        return InitParamResult.success(loadAccountPlan(planId));
    }

    /**
     * All versions of one plan as AccountPlanData. A plan without any row fails the run, since no
     * chain can be built without a scheme.
     */
    public AccountPlanData loadAccountPlan(long planId) {
        HRBaseServiceHelper planHelper = new HRBaseServiceHelper(ACCOUNT_PLAN);
        DynamicObject[] planDys = loadVersions(planHelper, planId);
        // The id may also name one version, or a plan kept without history: the versions of its
        // bid, else the row itself.
        if (planDys.length == 0) {
            DynamicObject planDy = planHelper.loadDynamicObject(planId);
            if (planDy != null) {
                long boId = planDy.getLong("boid");
                planDys = boId != 0L && boId != planId ? loadVersions(planHelper, boId) : new DynamicObject[]{planDy};
            }
        }
        if (planDys.length == 0) {
            throw new WtesBizException(ResManager.loadKDString("未找到核算方案（id：{0}）。", "TieInitializerAccountPlan_0", "wtc-wtes-business", planId));
        }
        List<TieScheme> tieSchemes = new ArrayList<>(planDys.length);
        for (DynamicObject planDy : planDys) {
            tieSchemes.add(toTieScheme(planDy));
        }
        return AccountPlanData.of(tieSchemes);
    }

    private DynamicObject[] loadVersions(HRBaseServiceHelper planHelper, long boId) {
        DynamicObject[] planDys = planHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "=", boId),
                new QFilter("iscurrentversion", "=", Boolean.FALSE)});
        return planDys == null ? new DynamicObject[0] : planDys;
    }

    /**
     * Header: number, bsed, bsled, accounttype (C keeps every phase in the detail stage; otherwise
     * the total stage starts at the first non-deleted phase of type PD_1100_S), accountmode,
     * priority. Entry rows "entryentity" are the phases in index order: phase (number, name,
     * phasetype), issave, result (TiePhaseRusultEnum name), isdelete, decision (TiePointer name).
     * Their sub-entry rows "subentryentity" are the steps: step (number, name, evaluator bean name,
     * tieunittype), decision, startdate, enddate.
     */
    private TieScheme toTieScheme(DynamicObject planDy) {
        DynamicObjectCollection phaseDys = planDy.getDynamicObjectCollection("entryentity");
        List<TiePhaseConfig> phases = new ArrayList<>(phaseDys.size());
        // One decision per phase, at the phase's index; null means the default mapping.
        List<DecisionConfig> phaseDecisions = new ArrayList<>(phaseDys.size());
        int index = 0;
        for (DynamicObject phaseDy : phaseDys) {
            boolean delete = phaseDy.getBoolean("isdelete");
            List<TieStepConfig> steps = new ArrayList<>(16);
            List<DecisionConfig> stepDecisions = new ArrayList<>(16);
            // A deleted phase keeps its place (indexes and decisions stay aligned) but runs no step.
            if (!delete) {
                for (DynamicObject stepDy : phaseDy.getDynamicObjectCollection("subentryentity")) {
                    steps.add(toStepConfig(stepDy));
                    stepDecisions.add(decision(stepDy.getString("decision")));
                }
            }
            String result = phaseDy.getString("result");
            phases.add(new TiePhaseConfig(phaseDy.getLong("phase.id"), phaseDy.getString("phase.name"),
                    phaseDy.getString("phase.number"), index++, phaseDy.getLong("phase.phasetype.id"),
                    phaseDy.getBoolean("issave"), result == null || result.isEmpty() ? null : TiePhaseRusultEnum.valueOf(result),
                    delete, steps, stepDecisions));
            phaseDecisions.add(decision(phaseDy.getString("decision")));
        }
        long id = planDy.getLong("id");
        long boId = planDy.getLong("boid");
        TimeSeqInfoImpl timeSeqInfo = TimeSeqInfoImpl.with().bid(boId == 0L ? id : boId).id(id)
                .number(planDy.getString("number"))
                .bsed(WTCDateUtils.toLocalDate(planDy.getDate("bsed")))
                .blsed(WTCDateUtils.toLocalDate(planDy.getDate("bsled"))).build();
        return TieScheme.withTimeSeq(timeSeqInfo)
                .phaseProperties(phases).phaseDecisions(phaseDecisions)
                .priority(planDy.getInt("priority")).accountType(planDy.getString("accounttype"))
                .accountMode(planDy.getString("accountmode")).build();
    }

    private TieStepConfig toStepConfig(DynamicObject stepDy) {
        long stepBid = stepDy.getLong("step.boid");
        return new TieStepConfig(stepDy.getLong("step.id"), stepBid == 0L ? stepDy.getLong("step.id") : stepBid,
                stepDy.getString("step.number"), stepDy.getString("step.name"), stepDy.getString("step.evaluator"),
                stepDy.getLong("id"), stepDy.getString("step.tieunittype"),
                WTCDateUtils.toLocalDate(stepDy.getDate("startdate")), WTCDateUtils.toLocalDate(stepDy.getDate("enddate")));
    }

    /**
     * Where the chain goes when the phase or step is excluded, by TiePointer name; blank gives null.
     */
    private DecisionConfig decision(String pointer) {
        return pointer == null || pointer.trim().isEmpty() ? null : new DecisionConfig(TiePointer.valueOf(pointer.trim()));
    }

    @Override
    public String category() {
        return "ACCOUNT_PLAN";
    }
}
