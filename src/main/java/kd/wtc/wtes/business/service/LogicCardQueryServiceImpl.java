/*
 * Queries the effective multi-punch and single-punch card records of a set of employees over a
 * shift-date span, each from its own entity helper. Both public methods build the same
 * employee-and-date filter and turn a fixed field list into a set. They then let extension plugins
 * see the filter and add field keys, and run one query with the merged field list. The caller's
 * extKeys set is also filled with any keys the plugins add.
 */
package kd.wtc.wtes.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.logiccard.OnQueryInitParamOfLogicCardEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.logiccard.TieInitEffectiveCardExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;

public class LogicCardQueryServiceImpl implements ILogicCardQueryService {
    private static final String SHIFTDATE = "shiftdate";
    /**
     * Multi-card fields come from the entry rows. The aliases shiftbelongdate, specifictime,
     * worktime, timezone, timedif, applyreason and source also appear in the single-card list,
     * where worktime is the constant -1.
     */
    private static final String QUERY_FIELD_MUTI = "employee.id,attfilebo, shiftdate shiftbelongdate, entryentity.effectivepoint specifictime, entryentity.mustpoint worktime,"
            + "entryentity.timezone timezone,entryentity.timezone.timedif timedif,entryentity.applyreason applyreason,entryentity.source source,entryentity.accesstag accesstag,entryentity.seq seq,shift";
    private static final String QUERY_FIELD_ONCE = "employee.id,attfilebo, shiftdate shiftbelongdate, oncepoint specifictime, -1 worktime,timezone,timezone.timedif timedif,applyreason,source";

    private static final String QUERY_FIELD_EFFECTIVEPOINT = "entryentity.effectivepoint";
    private static final String QUERY_FIELD_ONCEPOINT = "oncepoint";
    private static final HRBaseServiceHelper MUTI_SEVICEHELPER = new HRBaseServiceHelper("wtpm_multicard");
    private static final HRBaseServiceHelper ONCE_SEVICEHELPER = new HRBaseServiceHelper("wtpm_oncecard");

    @Override
    public DynamicObject[] queryEffectiveMutiCard(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys) {
        QFilter universalQFilter = getUniversalQFilter(employeeIds, checkBeginDate, checkEndDate);
        // Splitting on commas and trimming drops the spaces after commas and removes duplicates;
        // because a Set is used, the order of columns in the joined select string is not fixed.
        Set<String> selectProperties = Arrays.stream(WTCStringUtils.split(QUERY_FIELD_MUTI, ","))
                .map(WTCStringUtils::trim).collect(Collectors.toSet());
        // 查询打卡记录时，增加扩展插件添加的属性
        invokeLogicCardInitExtPlugin(universalQFilter, selectProperties, extKeys, 2);
        // selectProperties now includes any keys the plugins added, so the returned records carry
        // those extra fields.
        DynamicObject[] mutiCardDys = MUTI_SEVICEHELPER.queryOriginalArray(WTCStringUtils.join(new ArrayList<>(selectProperties), ","), new QFilter[]{universalQFilter});
        return mutiCardDys;
    }

    @Override
    public DynamicObject[] queryEffectiveOnceCard(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys) {
        QFilter universalQFilter = getUniversalQFilter(employeeIds, checkBeginDate, checkEndDate);
        Set<String> selectProperties = Arrays.stream(WTCStringUtils.split(QUERY_FIELD_ONCE, ","))
                .map(WTCStringUtils::trim).collect(Collectors.toSet());
        // 查询打卡记录时，增加扩展插件添加的属性
        invokeLogicCardInitExtPlugin(universalQFilter, selectProperties, extKeys, 1);
        DynamicObject[] onceCardDys = ONCE_SEVICEHELPER.queryOriginalArray(WTCStringUtils.join(new ArrayList<>(selectProperties), ","), new QFilter[]{universalQFilter});
        return onceCardDys;
    }

    private QFilter getUniversalQFilter(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate) {
        QFilter employeeQFilter;
        // 如果是单个员工查询，那么使用等值查询，如果是多个员工查询，则使用IN查询
        if (null != employeeIds && employeeIds.size() == 1) {
            employeeQFilter = new QFilter("employee", "=", employeeIds.get(0));
        } else {
            employeeQFilter = new QFilter("employee", "in", employeeIds);
        }
        QFilter shiftDateQFilter;
        // 如果是单日计算，在单日进行等值查询；如果是批量计算在批日范围使用>=FROM and <=TO查询
        if (checkBeginDate.compareTo(checkEndDate) == 0) {
            shiftDateQFilter = new QFilter(SHIFTDATE, "=", checkBeginDate);
        } else {
            shiftDateQFilter = new QFilter(SHIFTDATE, ">=", checkBeginDate).and(new QFilter(SHIFTDATE, "<=", checkEndDate));
        }
        // The combined filter is date AND employee, and this same object is handed to the plugin
        // events before the query runs.
        return shiftDateQFilter.and(employeeQFilter);
    }

    /**
     * 打卡记录查询时，增加扩展插件添加的属性
     *
     * @param qFilter       过滤器
     * @param propertiesSet 已有属性参数
     * @param extKeys       扩展属性
     * @param cardFlag      1：单次卡，2：多次卡
     */
    private void invokeLogicCardInitExtPlugin(QFilter qFilter, Set<String> propertiesSet, Set<String> extKeys, int cardFlag) {
        // A proxy for the effective-card extension point is created on every call, looked up by
        // the plugin interface and its fully qualified name.
        WTCPluginProxy<TieInitEffectiveCardExtPlugin> tieInitParamExtPluginProxy = WTCPluginProxyFactory.create(TieInitEffectiveCardExtPlugin.class,
                "kd.sdk.wtc.wtes.business.tie.init.logiccard.TieInitEffectiveCardExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(extPlugin -> {
            OnQueryInitParamOfLogicCardEventArgs event = new OnQueryInitParamOfLogicCardEventArgs(qFilter);
            TieInitEffectiveCardExtPlugin plugin = (TieInitEffectiveCardExtPlugin) extPlugin;
            // cardFlag 1 calls the single-card hook and 2 the multi-card hook; any other value
            // calls neither, and the event's keys are still read.
            if (1 == cardFlag) {
                plugin.onQueryOnceEffectiveCard(event);
            } else if (2 == cardFlag) {
                plugin.onQueryMultiEffectiveCard(event);
            }
            // 添加查询属性
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                extKeys.addAll(event.getExtKeys());
                // All of extKeys is added, not only the event's keys, so keys the caller passed in
                // are selected too, but only when a plugin returned some: caller keys {a} with
                // plugin keys {b} add both a and b to the query, while no plugin keys add nothing.
                propertiesSet.addAll(extKeys);
            }
        });
    }
}
