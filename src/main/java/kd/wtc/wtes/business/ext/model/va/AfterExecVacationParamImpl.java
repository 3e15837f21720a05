/*
 * Data handed to the after-leave plugin: the day's context, the raw time buckets, the item values
 * of the current phase and of the whole chain so far (keyed by item id), and the leave rule used,
 * converted to their extension views when built. The SDK view declares no members in this build.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationParam;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

public class AfterExecVacationParamImpl implements AfterExecVacationParam {

    private final TieContextExt tieContextExt;

    private final List<TimeBucketExt> timeBucketExtList;

    private final Map<Long, AttItemInstanceExt> curStageAttItemInstances;

    private final Map<Long, AttItemInstanceExt> curChainAttItemInstances;

    private final VaRulePackageExt vaRulePackageExt;

    public AfterExecVacationParamImpl(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets,
                                      Map<Long, AttItemValue> curStageInstances, Map<Long, AttItemValue> curChainInstances,
                                      VaRulePackageExt vaRulePackageExt) {
        this.tieContextExt = ContextExtUtil.getTieContextExt(context);
        this.timeBucketExtList = rawTimeBuckets.stream().filter(TimeBucketStd.class::isInstance)
                .map(node -> ContextExtUtil.covertTimeBucketExt((TimeBucketStd) node)).collect(Collectors.toList());
        this.curStageAttItemInstances = ContextExtUtil.convertToAttItemInstanceMap(curStageInstances);
        this.curChainAttItemInstances = ContextExtUtil.convertToAttItemInstanceMap(curChainInstances);
        this.vaRulePackageExt = vaRulePackageExt;
    }

}
