/*
 * Clears calculation results for attendance files flagged as abnormal, from the abnormal start
 * date onward, then clears the flag and moves the accounted-to date back one day. cleanHisData
 * drives the flow: it reads state info for the request's file boids and skips files whose flag is
 * false. It reports files whose results are locked into the abnormal period instead of clearing
 * them. For the remaining files it deletes daily products through the configured store services,
 * then deletes period summaries and their details in batches. Messages explaining why a file was
 * not cleared are returned keyed by file boid, and an extension plugin is called afterwards with
 * every state record read.
 */
package kd.wtc.wtes.business.service;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttStateExt;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.AfterCleanExDataEventArgs;
import kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanExDataExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.TieRequestExtImpl;
import kd.wtc.wtes.business.ext.model.attstate.AttStateExtImpl;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

public class ClearAttHisDataService {
    private static final Log LOG = LogFactory.getLog(ClearAttHisDataService.class);
    /**
     * Resolved once from the application context when the class loads. getInstance returns this
     * one bean, so the cached serviceList is shared by all callers.
     */
    private static final ClearAttHisDataService instance = (ClearAttHisDataService) WTCAppContextHelper.getBean(ClearAttHisDataService.class);
    private static final HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." + "wtte_atttotalbase", "wtte_atttotalbase");
    /**
     * Detail rows point to their summary row through "attmain", which is why they are deleted by
     * main id after each summary batch.
     */
    private static final HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(ClearAttHisDataService.class.getName() + "." + "wtte_attrecorddetail", "wtte_atttotaldetail");
    private static final String ISINFOEXC = "isinfoexc";
    /**
     * 根据考勤档案获取考勤产物数据包存放服务集合
     */
    private List<IDataPackageStoreService> serviceList;

    /**
     * getInstance
     * @return ClearAttHisDataService
     */
    public static ClearAttHisDataService getInstance(){
        return instance;
    }

    /**
     * 清理计算异常档案在异常开始日期之后的数据
     * @param tieRequest tieRequest
     * @return   Map<Long, String>
     */
    public Map<Long, String> cleanHisData(TieRequest tieRequest){
        //校验档案id是否是计算异常的档案
        List<Long> attFileBoIds = tieRequest.getAttFileBoids();
        AttStateInfoService instance = AttStateInfoService.getInstance();
        List<AttStateInfoBO> attStateInfoBOS = instance.queryAttStateInfoByBoid(attFileBoIds);
        // Only files that were refused because of a lock, or that failed while clearing, get an
        // entry, and the value is a localized message. An empty map means every abnormal file was
        // cleared.
        Map<Long, String> exBoIdMap = Maps.newHashMapWithExpectedSize(16);
        for (AttStateInfoBO attStateInfoBO : attStateInfoBOS) {
            //计算异常通过该标志为判断
            if (!Boolean.TRUE.equals(attStateInfoBO.getInfoExc())) {
                continue;
            }
            Date lockToDate = attStateInfoBO.getLockTo();
            Date exStartDate = attStateInfoBO.getExcStartDate();
            Date exEndDate = attStateInfoBO.getExcEndDate();
            Long fileBoid = attStateInfoBO.getFileBoid();

            //如果结果集已锁定的话, 则不能删除数据
            if (lockToDate != null && lockToDate.getTime() >= exStartDate.getTime()) {
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但考勤结果已锁定至{2}，请解锁或解封后重算更新。",
                        "ClearAttHisDataService_0", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate), WTCDateUtils.toLocalDate(exEndDate), WTCDateUtils.toLocalDate(lockToDate)));
                continue;
            }
            //传入: 档案id, 异常开始日期, 删除开始日期之后的数据
            try {
                //清除异常档案数据
                doClearByAttFileBoId(fileBoid, exStartDate);
                //更新异常标志与破异常时间
                updateWtteInfo(fileBoid, exStartDate);
            } catch (Exception ex) {
                // Any exception from clearing or from the flag update is caught per file, so the
                // remaining files are still processed; the message asks the user to recalculate.
                exBoIdMap.put(fileBoid, ResManager.loadKDString("该考勤档案在{0}至{1}已停止考勤，需更新考勤结果，但未更新成功，请重算更新。",
                        "ClearAttHisDataService_1", "wtc-wtes-business", WTCDateUtils.toLocalDate(exStartDate), WTCDateUtils.toLocalDate(exEndDate)));
                LOG.warn("cleanHisData error", ex);
            }
        }
        // Receives every state record that was read, including non-abnormal, locked and failed
        // ones, not only the files that were cleared.
        afterCleanExData(tieRequest,attStateInfoBOS);
        return exBoIdMap;
    }

    /**
     * 回调清理异常数据插件
     */
    public void afterCleanExData(TieRequest tieRequest,List<AttStateInfoBO> attStateInfoBos) {
        // For the plugin, each state record is wrapped in AttStateExtImpl and the request in
        // TieRequestExtImpl before both are passed to afterCleanExData.
        WTCPluginProxyFactory.create(TieCleanExDataExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.persistent.clean.TieCleanExDataExtPlugin").invokeReplace(plugin -> {
            List<AttStateExt> attStateExtList = attStateInfoBos.stream().map(AttStateExtImpl::new).collect(Collectors.toList());
            AfterCleanExDataEventArgs afterCleanExDataEventArgs = new AfterCleanExDataEventArgs(attStateExtList,new TieRequestExtImpl(tieRequest));
            plugin.afterCleanExData(afterCleanExDataEventArgs);
        });
    }


    /**
     * 更新破异常
     * @param attFileBoId attFileBoId
     * @param exStartDate exStartDate
     */
    private void updateWtteInfo(Long attFileBoId, Date exStartDate){
        // 破异常, 异常开始日期 -1 作为accountto
        Map<Long, Map<String, Object>> fileBoIdWtteDyMap = Maps.newHashMapWithExpectedSize(1);
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
        // Clearing the flag and setting accountto to the day before the abnormal start marks
        // results as accounted only up to the last day that was kept. For example, a start of 15
        // March gives an accountto of 14 March.
        map.put(ISINFOEXC, Boolean.FALSE);
        //日期 -1
        map.put("accountto", WTCDateUtils.addDays(exStartDate, -1));
        fileBoIdWtteDyMap.put(attFileBoId, map);
        AttStateInfoService.getInstance().updateExcInfoAndAccountTo(fileBoIdWtteDyMap, Collections.singletonList(attFileBoId));
    }

    /**
     * 删除异常档案在 错误日期 之后所有的数据
     * @param attFileBoId
     * @param startDate
     */
    private void doClearByAttFileBoId(Long attFileBoId, Date startDate) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("doClear attFileBoId->{},startDate->{}", attFileBoId, startDate);
        }
        // Daily products are removed through every configured store service before the period
        // summaries are deleted.
        List<IDataPackageStoreService> storeServices = getStoreServices();
        for (IDataPackageStoreService service: storeServices){
            //清理日期之后的日考勤计算产物数据
            service.deleteRecordByAttFileBoIdAfterErrorDate(attFileBoId, startDate);
        }

        //清理统计计算产物数据, 删除大于等于异常开始日期的所有计算结果
        int batchSize = WTCAppContextHelper.getWTCParamWithSystemCompat().getIntValue("kd.wtc.wtes.accmt.record.clean.batchSize", 200000);
        QFilter[] qFilters = new QFilter[]{
                new QFilter("perperiodbegindate", ">=", startDate),
                new QFilter("attfileid", "=", attFileBoId)
        };
        // Repeats the primary-key query until no summary row starting on or after the date
        // remains, deleting each batch of main rows and then their details before querying again.
        while (true) {
            List<Object> mainIds = QueryServiceHelper.queryPrimaryKeys("wtte_atttotalbase", qFilters, "id", batchSize);
            if (mainIds == null || mainIds.isEmpty()) {
                break;
            }
            attPeriodSummaryService.delete(mainIds.toArray());
            //明细的删除, 明细是有主表id的, 需要根据主表id删除, 所以需要在主表删除的时候分区删除明细
            int mainTotal = mainIds.size();
            // Splits the main ids into chunks of at most batchSize for the "in" filter on
            // "attmain".
            for (int i = 0; i < mainTotal; i += batchSize) {
                List<Object> batchMainIds = mainIds.subList(i, Math.min(i + batchSize, mainTotal));
                //删除计算产物表明细
                attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", batchMainIds)});
            }
        }
    }

    /**
     * @description: 获取考勤产物持久化服务实例list
     * @return: java.util.List<kd.wtc.wtes.business.service.IDataPackageStoreService>
     */
    private List<IDataPackageStoreService> getStoreServices() {
        // Reloads while the cached list is null or empty. When the parameter is absent, the field
        // is returned unchanged.
        if (CollectionUtils.isEmpty(this.serviceList)) {
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
            if (initialises != null) {
                List<String> initializerList = (List)initialises;
                this.serviceList = initializerList.stream().map((initializerBeanName) -> {
                    return (IDataPackageStoreService) WTCAppContextHelper.getBean(initializerBeanName, IDataPackageStoreService.class);
                }).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(this.serviceList)) {
                    // An empty result returns a shared empty list and leaves the field empty, so
                    // the next call tries to load it again.
                    return Collections.EMPTY_LIST;
                }
                return this.serviceList;
            }
        }
        return this.serviceList;
    }
}
