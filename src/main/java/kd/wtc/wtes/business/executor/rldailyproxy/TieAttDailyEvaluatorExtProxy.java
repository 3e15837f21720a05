/*
 * Adapts a custom daily-evaluation plugin into the evaluation chain as a step. doEvaluate collects
 * the day's attendance item values for the current shift and wraps them in an event. It then hands
 * the event to the plugin and converts the items the plugin returns back into AttItemValue objects
 * for a success result. When no plugin is configured, the step is excluded with a warning instead
 * of running.
 */
package kd.wtc.wtes.business.executor.rldailyproxy;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.ExecDailyEvaluatorEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.ext.model.daily.ExecDailyEvaluatorEventImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;

/**
 * @Description：考勤核算步骤代理类实现
 */
public class TieAttDailyEvaluatorExtProxy implements TieEvaluatorStd {

    // 考勤核算步骤扩展接口实现类
    private final TieAttDailyEvaluatorExtPlugin tieAttDailyEvaluatorExtPlugin;

    /**
     * A null plugin is accepted here and only handled when the step is evaluated.
     */
    public TieAttDailyEvaluatorExtProxy(TieAttDailyEvaluatorExtPlugin tieAttDailyEvaluatorExtPlugin) {
        this.tieAttDailyEvaluatorExtPlugin = tieAttDailyEvaluatorExtPlugin;
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // The single-argument form evaluates over every data node in the context.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context,
                                       List<TieDataNodeStd> dataNodes) {
        // A missing plugin produces an exclusion carrying a WARNING message rather than an
        // exception, so the chain continues without this step.
        if (tieAttDailyEvaluatorExtPlugin == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, getWarnMsg()));
        }

        //获取班次
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        // The shift spec for the chain's date drives which item values are collected next.
        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());

        // A fresh modifiable empty list is passed as the third argument, and the values come back
        // keyed by Long for the event.
        Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(),
                shiftSpec, WTCCollections.modifiableEmptyList(), context.getTieStepIdentity());

        // AttItemValue --> AttItemInstanceExt
        ExecDailyEvaluatorEvent evt = new ExecDailyEvaluatorEventImpl(context, curChainInstances);
        // 这里将evt传入插件
        tieAttDailyEvaluatorExtPlugin.doEvaluate(evt);
        // 获取插件计算后返回的 AttItemInstanceExt
        List<AttItemInstanceExt> tieDataNodeExtList = evt.getTieDataNodeExtList();

        List<AttItemValue> result;
        // The plugin's list fully determines the output: a null or empty list yields success with
        // no items, not the values that went in.
        if (WTCCollections.isNotEmpty(tieDataNodeExtList)) {
            // AttItemInstanceExt --> AttItemValue
            result = tieDataNodeExtList.stream()
                    .map(ContextExtUtil::covertAttItemValue).collect(Collectors.toList());
        } else {
            result = WTCCollections.modifiableEmptyList();
        }

        // Once the plugin has run, the result is always success.
        return TieDataResultStd.success(result);
    }

    private static String getWarnMsg() {
        // The warning text is loaded as a localized resource by key from the wtc-wtes-business
        // project.
        return ResManager.loadKDString("未实现考勤核算自定义核算步骤接口。",
                "TieAttDailyEvaluatorExtProxy_01",
                "wtc-wtes-business",
                new Object[0]);
    }
}
