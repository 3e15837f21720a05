/*
 * Shared state and checks of the overtime evaluators. beforeEvaluator reads, for the context's
 * person and chain date, the shift table, item specs, the overtime plan of the attendance file,
 * its time cut and the overtime rule in force (set directly or chosen by the rule engine), and
 * gives a warning exclusion when there is no plan or rule.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

public abstract class OtCommonEvaluator {

    protected TieDataResultStd otExclusion = TieDataResultStd.exclusion(
            new TieMessageStd(TieMsgLevel.WARNING, "There is no overtime plan or rule for the day"));

    protected TieContextStd context;

    protected LocalDate chainDate;

    protected ShiftTableSingle shiftTableSingle;

    protected AttItemSpecData attItemSpecData;

    protected OtRulePackage ruleConfig;

    protected TimeCut timeCut;

    protected boolean isDirectSetRule;

    protected List<TimeBucket> tieDataNodeList;

    /**
     * Null when the day can be evaluated, else the exclusion to return.
     */
    protected TieDataResultStd beforeEvaluator(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        this.context = context;
        this.chainDate = context.getChainDate();
        this.tieDataNodeList = new ArrayList<>();
        this.shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        this.attItemSpecData = ContextUtil.getAttItemSpecData(context);
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        OtAttPackage otAttPackage = attFileModel == null ? null : attFileModel.getAttOtPackage(chainDate);
        if (otAttPackage == null) {
            return otExclusion;
        }
        this.timeCut = otAttPackage.getTimeCut();
        this.isDirectSetRule = !"2".equals(otAttPackage.getRuleWay());
        if (isDirectSetRule) {
            this.ruleConfig = otAttPackage.getRuleList().getVersionByDate(chainDate);
        } else {
            List<OtRulePackage> rules = PolicyResultHelp.getRuleConfigByPolicyResult(RuleEngineEnum.otp, context, otAttPackage);
            this.ruleConfig = rules.isEmpty() ? null : rules.get(0);
        }
        return ruleConfig == null ? otExclusion : null;
    }

    /**
     * The item bids that have a spec valid on the chain date.
     */
    protected List<Long> getFilterList(Set<Long> attItemBids) {
        return attItemBids.stream()
                .filter(bid -> bid != null && attItemSpecData.getByBidAndDate(bid, chainDate) != null)
                .collect(Collectors.toList());
    }
}
