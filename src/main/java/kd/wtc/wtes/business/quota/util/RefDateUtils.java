/*
 * Resolves reference dates for a quota person into a map keyed by reference-date id. Dates are
 * first taken from the person model and from the quota calculation info cabinet. Then each
 * distinct, non-null, non-zero requested id is passed in turn to the QteRefDateResolutionExtPlugin
 * extension. That extension may replace the value.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.qte.refdate.AfterQteResolveRefDateEventArgs;
import kd.sdk.wtc.wtes.business.qte.refdate.QteRefDateResolutionExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.common.enums.circle.CycRefDateEnum;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalculateInfoCabinet;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 定额参考日获取工具
 */
public final class RefDateUtils {

    /**
     * 解析当前考勤人员信息范围内的定额参考日
     *
     * @param attendPerson         考勤人员
     * @param attFileModel         考勤档案
     * @param personBid            人员Bid
     * @param expectRefDateIdList  引用参考日id列表
     * @param baseDate             基准日期
     * @param initParams           初始化参数
     * @return Map<Long, Date> key:定额参考日id value:定额参考日值
     */
    public static Map<Long, Date> getRefDateMap(AttendPersonModel attendPerson,
                                                AttFileModel attFileModel, long personBid,
                                                List<Long> expectRefDateIdList,
                                                LocalDate baseDate,
                                                Map<String, Object> initParams) {
        // Filled in two stages: built-in values first, then plugin results written over them for
        // the requested ids only.
        Map<Long, Date> map = Maps.newHashMapWithExpectedSize(16);
        QTCalculateInfoCabinet qtCalculateInfoCabinet =
                (QTCalculateInfoCabinet) initParams.get("QT_CALCULATE_INIFO");
        // With no person model, none of the person-based dates are put, and only the cabinet and
        // plugin can supply values.
        EmpEntRel attEmpentrel = attendPerson != null ? attendPerson.getEmpEntRel() : null;
        Date workBigDate = attEmpentrel != null ? attEmpentrel.getEntrydate() :  null;
        if (null != attendPerson) {
            // 参考日类型，只用查人员信息的
            map.put(CycRefDateEnum.FIRST_WORKING_DATE.getId(),
                    attendPerson.getPerserlen() == null ? null :
                            attendPerson.getPerserlen().getFirstJoinComDate());
            // Uses the entry date, falling back to the relation's start date when the entry date
            // is null.
            map.put(CycRefDateEnum.WORKING_BEGIN_DATE.getId(),
                    workBigDate == null &&
                            attendPerson.getEmpEntRel() != null ? attendPerson.getEmpEntRel().getStartDate() :
                            workBigDate);
            map.put(CycRefDateEnum.WORKING_END_DATE.getId(),
                    attendPerson.getTermination() == null ? null :
                            attendPerson.getTermination().getDepartdate());
            // The regular date is kept only if the file starts on or before it; see getRealendate.
            map.put(CycRefDateEnum.REGULAR_DATE.getId(),
                    getRealendate(attendPerson.getTrialPeriod(), attFileModel));
            map.put(CycRefDateEnum.JOIN_WORK_DATE.getId(),
                    attendPerson.getPerserlen() == null ? null :
                            attendPerson.getPerserlen().getJoinWorkTime());
            map.put(CycRefDateEnum.MARRIED_DATE.getId(),
                    attendPerson.getEmployee() == null ? null :
                            attendPerson.getEmployee().getMarryDate());
            // A Date under "birthInfo" in the init params takes precedence over the latest
            // birthday found in the fertility records.
            Object birthDateObj = initParams.get("birthInfo");
            Date birthDate = (birthDateObj instanceof Date) ? (Date) birthDateObj :
                    getMaxBirthday(attendPerson.getFertilityInfos());
            map.put(CycRefDateEnum.CHILD_BIRTH_DATE.getId(),
                    birthDate);
        }
        // A missing cabinet, or no entry for this file's business id, leaves the system generation
        // end date unset.
        if (qtCalculateInfoCabinet != null) {
            QTCalculateInfo qtCalculateInfo = qtCalculateInfoCabinet.getByAttFileBoId(attFileModel.getBid());
            if (qtCalculateInfo != null) {
                map.put(CycRefDateEnum.SYS_GENG_END_DATE.getId(),
                        qtCalculateInfo.getQtFirstEffectDate() == null ? null :
                                qtCalculateInfo.getQtFirstEffectDate());
            }
        }
        QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder)
                initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteRefDateResolutionExtPlugin> instance
                = (WTCPluginProxy) pluginHolder.getPlugin(QteRefDateResolutionExtPlugin.class.getName());

        // Requested ids are deduplicated and zero or null ids dropped, so each id is offered to
        // the plugin exactly once.
        final List<Long> expectRefDateIdSet =
                //去重
                expectRefDateIdList.stream().distinct().filter(Objects::nonNull)
                        .filter(ele -> ele != 0L).collect(Collectors.toList());
        Object initDataExt = initParams.get("QT_EXT_PARAM");
        for (Long refDateId : expectRefDateIdSet) {
            // The plugin receives a copy, so the original Date object kept in srcRefDate is not
            // changed if a plugin edits the passed date in place.
            Date srcRefDate = map.get(refDateId);
            Date refDate = null;
            if(srcRefDate != null){
                refDate = new Date(srcRefDate.getTime());
            }
            AfterQteResolveRefDateEventArgs event =
                    new AfterQteResolveRefDateEventArgs(
                            personBid, attFileModel.getBid(), attFileModel.getId(), baseDate,
                            refDateId, refDate, initDataExt, WTCMaps.unmodifiableMap(initParams));
            instance.invokeReplace(plugin -> plugin.afterResolveRefDate(event));
            // A null from the plugin keeps the built-in value. A requested id with no built-in
            // value is still put, and stays null unless the plugin supplies one.
            map.put(refDateId,
                    event.getRefDate() != null ? event.getRefDate() : srcRefDate);
        }

        return map;
    }

    /**
     * Returns the latest non-null birthday, or null for a null or empty list.
     */
    private static Date getMaxBirthday(List<FertilityInfo> fertilityInfos) {
        if (CollectionUtils.isEmpty(fertilityInfos)) {
            return null;
        }
        Date maxDate = null;
        for (FertilityInfo fertilityInfo : fertilityInfos) {
            // While no date is held, the current birthday is taken as it is, even if null, so a
            // leading null entry is replaced by the next one.
            if (maxDate == null) {
                maxDate = fertilityInfo.getBirthday();
                continue;
            }
            maxDate = (fertilityInfo.getBirthday() != null && fertilityInfo.getBirthday().compareTo(maxDate) > 0) ?
                    fertilityInfo.getBirthday() : maxDate;
        }
        return maxDate;
    }
    /**
     * 取值转正日期
     */
    private static Date getRealendate(TrialPeriod trialPeriod, AttFileModel attFileModel) {
        if (trialPeriod == null) {
            return null;
        }
        // The actual end of the trial period wins; the planned end date is used only when no
        // actual date exists.
        Date realendate = trialPeriod.getRealendate() == null ? trialPeriod.getPreenddate() :
                trialPeriod.getRealendate();
        // Example: a file starting after the trial period ended yields null, while a file starting
        // on that day or earlier yields the date.
        if (realendate != null &&
                attFileModel.getStartDateTime().compareTo(realendate) <= 0) {
            return realendate;
        }
        return null;
    }
}
