/*
 * Hands the results of the vacation step to registered extension plugins and turns whatever
 * attendance items they return into AttItemValue objects. When no plugin is registered, or plugins
 * return nothing, the caller gets an empty list.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationEventArgs;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.model.va.AfterExecVacationParamImpl;
import kd.wtc.wtes.business.ext.model.va.VaRulePackageExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class VaExtHelper {

    /**
     * The returned list holds only the items the plugins produced, converted. curNodeResList
     * itself is never returned and serves only as input to the result maps.
     */
    public static List<AttItemValue> afterExecVacation(TieContextStd context,
            List<AttItemValue> curNodeResList) {
        WTCPluginProxy<TieExecVacationExtPlugin> pluginProxy =
                (WTCPluginProxy) ContextExtUtil.getExtPlugin(context,
                        "kd.sdk.wtc.wtes.business.tie.exexutor.va.TieExecVacationExtPlugin");
        if (pluginProxy != null && pluginProxy.hasPlugin()) {
            List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
            TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
            ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
            // The shift spec for the chain date is shared by both result lookups below.
            ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());
            // curChainInstances covers results across the whole chain.
            // curStageHandleResultAndAttItemValue covers only the current phase. Both are computed
            // from the same data nodes and current results.
            Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList,tieStepIdentity);
            Map<Long, AttItemValue> curStageHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList,tieStepIdentity);
            // Reads the rule stored in the chain-scoped variable "WTES_VA_RULE_PARAM" and wraps it
            // for the plugin API.
            VaRulePackage vaRulePackage = (VaRulePackage) context
                    .getVariable("WTES_VA_RULE_PARAM", VScope.CHAIN);
            AfterExecVacationParam param =
                    new AfterExecVacationParamImpl(context, rawTimeBuckets,
                            curStageHandleResultAndAttItemValue,
                            curChainInstances, new VaRulePackageExtImpl(vaRulePackage));
            AfterExecVacationEventArgs stepEvent = new AfterExecVacationEventArgs(param);
            // Plugins respond by filling the event args, so the result is read from stepEvent
            // after the call, not from a return value.
            pluginProxy.invokeReplace(plugin -> plugin.afterExecVacation(stepEvent));
            List<AttItemInstanceExt> attItemSpecExtList = stepEvent.getTieDataNodeExtList();
            if (CollectionUtils.isNotEmpty(attItemSpecExtList)) {
                return attItemSpecExtList.stream().map(ContextExtUtil::covertAttItemValue)
                        .collect(Collectors.toList());
            }
            return Collections.emptyList();
        }
        return Collections.emptyList();
    }

}
