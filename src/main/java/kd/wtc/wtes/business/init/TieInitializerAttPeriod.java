/*
 * Loads each employee's attendance periods for the run's files and date range, together with the
 * time ascription rules those periods point to. init builds a query param, lets an extension
 * plugin adjust it and add fields, and runs the period query. It then groups the periods by
 * employee id and resolves ascription rules over the run's dates for the distinct getMhsa ids.
 * Both maps are returned in an AttPeriodTable.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.OnQueryInitParamOfPerAttPeriodEventArgs;
import kd.sdk.wtc.wtes.business.tie.init.perattperiod.TieInitAttPeriodExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.AscriptionUtils;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodQueryParamExtImpl;
import kd.wtc.wtes.business.model.AttPeriodTable;

/**
 * 人员考勤数据期间初始化类
 *
 */
public class TieInitializerAttPeriod implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerAttPeriod.class);

    @Override
    public InitParamResult init(InitParam initRequest) {
        List<Long> attFileBoIdList = initRequest.getAttFileBoIdList();

        PerAttPeriodQueryParam queryParam = new PerAttPeriodQueryParam();
        // The boid list is copied into a set, so repeated boids are queried once.
        queryParam.setAttFileBoIdSet(new HashSet<>(attFileBoIdList));
        queryParam.setStartDate(WTCDateUtils.toDate(initRequest.getStartDate()));
        queryParam.setEndDate(WTCDateUtils.toDate(initRequest.getEndDate()));


        // Must run before the query, because the plugin can change the query param and extend its
        // selected fields.
        invokePerAttPeriodInitExtPlugin(queryParam);
        List<PerAttPeriod> perAttPeriodList = PerAttPeriodQueryServiceImpl.getInstance().queryPerAttPeriodEntity(queryParam);
        Map<Long, List<PerAttPeriod>> map = perAttPeriodList.stream().collect(Collectors.groupingBy(PerAttPeriod::getEmployeeId));
        // 查询归属规则
        Set<Long> timeAscriptionIdSet = perAttPeriodList.stream().map(PerAttPeriod::getMhsa).collect(Collectors.toSet());
        Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap = AscriptionUtils.getTimeAscriptionRuleBoMap(timeAscriptionIdSet, initRequest.getStartDate(), initRequest.getEndDate());
        return InitParamResult.success(new AttPeriodTable(map, timeAscriptionBoMap));
    }

    @Override
    public String category() {
        return "ATT_PERIOD";
    }

    /**
     * The default field list is set before the plugin runs, so the plugin receives a param that
     * already selects the common fields.
     */
    private void invokePerAttPeriodInitExtPlugin(PerAttPeriodQueryParam queryParam) {
        String select = PerAttPeriodQueryParam.COMMON_QUERYFIELDS;
        queryParam.setProperties(select);

        WTCPluginProxy<TieInitAttPeriodExtPlugin> tieInitParamExtPluginProxy = WTCPluginProxyFactory
                .create(TieInitAttPeriodExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.perattperiod.TieInitAttPeriodExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(pluginObj -> {
            TieInitAttPeriodExtPlugin plugin = (TieInitAttPeriodExtPlugin) pluginObj;
            OnQueryInitParamOfPerAttPeriodEventArgs event = new OnQueryInitParamOfPerAttPeriodEventArgs(
                    new PerAttPeriodQueryParamExtImpl(queryParam));
            plugin.onQueryAttPeriod(event);
            // Only when the plugin returns extra keys are they merged into the field list. Going
            // through a set drops duplicate names but does not keep the original field order. The
            // keys are also stored on the param.
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                Set<String> propertiesSet = Arrays.stream(WTCStringUtils.split(select, ",")).map(WTCStringUtils::trim).collect(Collectors.toSet());
                propertiesSet.addAll(event.getExtKeys());
                queryParam.setProperties(WTCStringUtils.join(new ArrayList<>(propertiesSet), ","));
                queryParam.setExtKeys(event.getExtKeys());
            }
        });
    }
}
