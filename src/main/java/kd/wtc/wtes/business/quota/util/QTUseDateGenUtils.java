/*
 * Computes a quota's use-start and use-end dates from its validity dates under the use
 * configuration version in force on the chain date. Each end is chosen from the validity start or
 * end, optionally shifted by days or months, and then clamped by specific reference dates resolved
 * for the person. getSpecificDate resolves those reference dates. buildErrorMsg calls it again to
 * work out which clamp produced an inverted window and to phrase the message. Results are returned
 * under the keys "startDate" and "endDate".
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.executor.generate.ParentalLeaveQuotaService;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * @description: 有效期属性生成工具类
 */
public class QTUseDateGenUtils {
    /**
     * Keys of the map built by getSpecificDate, used only within this class.
     */
    private static final String SPCIFIDATE_STARTKEY = "spc_start";
    private static final String SPCIFIDATE_ENDKEY = "spc_end";
    /**
     * Key under which the birth date is added to the copied init params for reference-date
     * resolution.
     */
    private static final String BIRTH_INFO = "birthInfo";

    /**
     * 根据定额使用配置获取定额使用开始时间和使用截止日期
     * @param genStartDate 定额有效期开始日期
     * @param genEndDate 定额有效期结束日期
     * @param contextStd 定额上下文
     * @param qtCalRule 定额算规则
     * @return
     */
    public static Map<String, Date> getUseDate(Date genStartDate, Date genEndDate,
                                               QuotaContextStd contextStd, QTCalRule qtCalRule) {
        Map<String, Date> map = Maps.newHashMapWithExpectedSize(2);
        LocalDate localDate = contextStd.getChainDate();
        QTUseConfig qtUseConfig = (QTUseConfig) qtCalRule.getUseConfig().getVersionByDate(localDate);
        QTDateConfigTypeEnum qtDateConfigTypeEnum = qtUseConfig.getUseStartDate();
        // 获取使用开始日期
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == qtDateConfigTypeEnum ? genStartDate : genEndDate;
        // 获取使用结束日期
        QTDateConfigTypeEnum qtEndDateConfigTypeEnum = qtUseConfig.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == qtEndDateConfigTypeEnum ? genStartDate : genEndDate;
        // 如果使用开始时间偏移
        if (qtUseConfig.getStartDelay() && qtUseConfig.getsDelay() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(useStartDate);
            QTFloatUnitEnum qtStartFloatUnitEnum = qtUseConfig.getStartFloatUnit();
            int dateUnit = QTFloatUnitEnum.NATURAL_DAY == qtStartFloatUnitEnum ? Calendar.DATE : Calendar.MONTH;
            calendar.add(dateUnit, qtUseConfig.getsDelay());
            useStartDate = calendar.getTime();
        }
        // 如果使用结束时间偏移
        if (qtUseConfig.getEndDelay() && qtUseConfig.geteDelay() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(useEndDate);
            QTFloatUnitEnum qtStartFloatUnitEnum = qtUseConfig.getEndFloatUnit();
            int dateUnit = QTFloatUnitEnum.NATURAL_DAY == qtStartFloatUnitEnum ? Calendar.DATE : Calendar.MONTH;
            calendar.add(dateUnit, qtUseConfig.geteDelay());
            useEndDate = calendar.getTime();
        }
        // 如果配置了特定日期。use_start_date取最大，use_end_date取最小
        Map<String, Date> spcDateMap = getSpecificDate(contextStd, qtCalRule);
        Date startSpeDate = spcDateMap.get(SPCIFIDATE_STARTKEY);
        useStartDate = startSpeDate != null && startSpeDate.after(useStartDate) ? startSpeDate : useStartDate;
        map.put("startDate", useStartDate);
        Date endSpeDate = spcDateMap.get(SPCIFIDATE_ENDKEY);
        useEndDate = endSpeDate != null && endSpeDate.before(useEndDate) ? endSpeDate : useEndDate;
        map.put("endDate", useEndDate);
        return map;
    }

    /**
     * 获取配置的特定日期数据
     * @param contextStd 定额算法上下文
     * @param qtCalRule 定额规则
     * @return
     */
    private static Map<String, Date> getSpecificDate(QuotaContextStd contextStd, QTCalRule qtCalRule) {
        Map<String, Date> map = Maps.newHashMapWithExpectedSize(2);
        LocalDate localDate = contextStd.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        Date periodEnd = contextStd.getCircleRestVo().getEndDate();
        QTUseConfig qtUseConfig = (QTUseConfig) qtCalRule.getUseConfig().getVersionByDate(localDate);
        // 需要查询的特定日期参照ID
        List<Long> expectRefDateIdList = Stream.of(qtUseConfig.getStartLimit(), qtUseConfig.getEndLimit())
                .filter(ele -> ele != 0L)
                .collect(Collectors.toList());

        // Person data is taken as of the current cycle's end date, not the chain date.
        LocalDate personChain = WTCDateUtils.toLocalDate(periodEnd);
        AttendPersonModel byBidAndDate = QuotaContextUtil.getAttendPersonData(contextStd, personChain);

        FertilityInfo birthInfo = ParentalLeaveQuotaService.getInstance().getCurrCalFertilityInfo(contextStd);
        // Copies the init params so that adding the birth date leaves the context's own map
        // unchanged.
        Map<String, Object> initParams = new HashMap<>(contextStd.getInitParams());
        if (birthInfo != null) {
            initParams.put(BIRTH_INFO, birthInfo.getBirthday());
        }

        Map<Long, Date> refDateMap = RefDateUtils.getRefDateMap(byBidAndDate, attFileModel,
                contextStd.getAttPersonId(), expectRefDateIdList, localDate, initParams);
        Date startSpeDate = refDateMap.get(qtUseConfig.getStartLimit());
        // Reference dates are truncated to the start of their day before they are compared with
        // the computed dates.
        map.put(SPCIFIDATE_STARTKEY, startSpeDate != null ? WTCDateUtils.getZeroDate(startSpeDate) : null);
        Date endSpeDate = refDateMap.get(qtUseConfig.getEndLimit());
        map.put(SPCIFIDATE_ENDKEY, endSpeDate != null ? WTCDateUtils.getZeroDate(endSpeDate) : null);
        return map;
    }

    /**
     * 构造错误信息
     * @param contextStd
     * @param qtCalRule
     * @param useStartDate
     * @param useEndDate
     * @return
     */
    public static String buildErrorMsg(QuotaContextStd contextStd, QTCalRule qtCalRule, Date useStartDate, Date useEndDate) {
        // 如果由于特定日期导致使用开始日期晚于使用结束日期，给出指定的日志
        Map<String, Date> map = getSpecificDate(contextStd, qtCalRule);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        QuotaTypeTable quotaTypeTable = contextStd.getInitParamMust("QT_TYPE", QuotaTypeTable.class);
        QuotaType quotaType = quotaTypeTable.getQuotaTypeById(contextStd.getQuotaTypeId());
        Date spcStartDate = map.get(SPCIFIDATE_STARTKEY);
        Date spcEndDate = map.get(SPCIFIDATE_ENDKEY);
        // A use start equal to the specific start date points to the start clamp, and it is
        // checked first, so when both ends match, the start-limit message wins. The fallback
        // message names the attendance file number instead of the quota type.
        if (spcStartDate != null && useStartDate != null && useStartDate.compareTo(spcStartDate) == 0) {
            return String.format(ResManager.loadKDString("%1$s的“定额使用配置”中配置的特定日期不可用导致使用开始日期晚于使用结束日期，请前往【工时假勤规则>定额方案>定额使用配置】检查“特定日期前不可用”、“使用结束日期等于”的相关配置。",
                    "QTAvailableTimeEvaluator_4", "wtc-wtes-business", new Object[0]), quotaType.getName());
        } else if (spcEndDate != null && useEndDate != null && useEndDate.compareTo(spcEndDate) == 0) {
            return String.format(ResManager.loadKDString("%1$s的“定额使用配置”中配置的特定日期不可用导致使用开始日期晚于使用结束日期，请前往【工时假勤规则>定额方案>定额使用配置】检查“特定日期后不可用”、“使用开始日期等于”的相关配置。",
                    "QTAvailableTimeEvaluator_5", "wtc-wtes-business", new Object[0]), quotaType.getName());
        } else {
            return String.format(ResManager.loadKDString("%1$s定额使用配置中开始日期应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额使用配置”。",
                    "QTAvailableTimeEvaluator_3", "wtc-wtes-business", new Object[0]), attFileModel.getNumber());
        }
    }
}
