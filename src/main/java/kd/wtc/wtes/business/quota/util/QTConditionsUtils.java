/*
 * Builds parameter maps for quota rule conditions, checks them, and works out whole-year ages.
 * getGenConfigConditionParam reads the replace-condition JSON of each generation config entry.
 * Parameters marked for configured retrieval are filled from retrieval results that match the
 * current file, quota type and cycle. All other parameters are collected and resolved through
 * setSystemRetrievalParams, which can compute a child's age via calcChildAge and calculateAge.
 * checkLimitConditions then evaluates a rule condition against such a map, and calculateChangeAge
 * lists the dates in a span on which an age rises by one.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.quota.executor.generate.ParentalLeaveQuotaService;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * Desc 条件处理工具类
 */
public class QTConditionsUtils {
    private static final Log LOG = LogFactory.getLog(QTConditionsUtils.class);

    /**
     * 计算变化日期及值
     * @param refenceDate   基准日期
     * @param startDay  开始日期
     * @param endDay    结束日期
     * @param type  类型
     * @return  变化值和日期组合
     */
    public static List<QuotaChageDay> calculateChangeAge(Date refenceDate,Date startDay,Date endDay,String type) {
        // The result is empty when the start or reference date is missing, or when the span has
        // zero length or runs backwards; endDay is dereferenced here, so it must not be null.
        if(startDay == null || startDay.compareTo(endDay) == 0 || refenceDate == null || endDay.before(startDay) ){
            return Collections.emptyList();
        }
        // A span that ends before the reference date contains no anniversary.
        if (endDay.before(refenceDate)) {
            return Collections.emptyList();
        }

        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(refenceDate);
        int birthYear = birthCal.get(Calendar.YEAR);  // 基准日
        int birthMonth = birthCal.get(Calendar.MONTH);
        int birthMonthDay = birthCal.get(Calendar.DAY_OF_MONTH);
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDay);
        int calYear = cal.get(Calendar.YEAR);
        // size only pre-sizes the list; the real count is the number of anniversaries the loop
        // finds.
        int size = calYear - birthYear  + 1;

        List<QuotaChageDay> list = new ArrayList<>(size);
        Calendar start = Calendar.getInstance();
        start.setTime(startDay);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startMonthDay = start.get(Calendar.DAY_OF_MONTH);
        // 当前比基准日大，重新初始化年龄
        AtomicInteger age = new AtomicInteger(0);
        // When startDay is after the reference date, birthCal moves to the last anniversary on or
        // before startDay and age holds the completed years; otherwise counting starts at the
        // reference date with age 0.
        if(startDay.after(refenceDate)) {
            int ageInt = startYear - birthYear;
            if (startMonth < birthMonth) {
                ageInt--;
            } else if (startMonth == birthMonth && startMonthDay < birthMonthDay) {
                ageInt--;
            }
            birthCal.add(Calendar.YEAR, age.addAndGet(ageInt));  // 计算开始日期时的年龄
        }
        // 2.生成日期列表
        while (birthCal.getTime().compareTo(endDay) <= 0) {
            birthCal.add(Calendar.YEAR, 1);  // 下一个年龄变化日
            int ageTemp = age.getAndIncrement();
            // The date is checked again after advancing, so an anniversary past endDay is never
            // emitted, while one falling exactly on endDay is.
            if (birthCal.getTime().compareTo(endDay) <= 0) {
                QuotaChageDay quotaChageDay = new QuotaChageDay();
                quotaChageDay.setType(type);
                quotaChageDay.setChangeDate(birthCal.getTime());
                // changeValue is the age reached on changeDate, one more than the completed years
                // before it.
                quotaChageDay.setChangeValue(ageTemp + 1);
                list.add(quotaChageDay);
            }
        }
        return list;
    }

    /**
     * 计算年龄
     * @param refenceDate   基准日期
     * @param startDay  开始日期
     * @return  开始日期时的周岁年龄
     */
    public static int calculateAge(Date refenceDate,Date startDay) {
        if(startDay == null || refenceDate == null ){
            return 0;
        }

        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(refenceDate);
        int birthYear = birthCal.get(Calendar.YEAR);  // 基准日
        int birthMonth = birthCal.get(Calendar.MONTH);
        int birthMonthDay = birthCal.get(Calendar.DAY_OF_MONTH);

        Calendar start = Calendar.getInstance();
        start.setTime(startDay);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startMonthDay = start.get(Calendar.DAY_OF_MONTH);
        int startValue = 0;
        // 当前比基准日大，重新初始化年龄
        if(startDay.after(refenceDate)) {
            int ageInt = startYear - birthYear;
            if (startMonth < birthMonth) {
                ageInt--;
            } else if (startMonth == birthMonth && startMonthDay < birthMonthDay) {
                ageInt--;
            }
            startValue = ageInt;
        }
        return startValue;
    }

    /**
     *
     * 校验条件表达式
     * @param conditionInfo
     * @param paramMp
     * @return
     */
    public static boolean checkLimitConditions(RuleConditionInfo conditionInfo, Map<String, Object> paramMp) {
        // A missing condition imposes no limit, so it always matches.
        if (conditionInfo == null) {
            return true;
        }

        // The judge service takes rows keyed by business id, so one freshly generated id wraps the
        // single parameter map as one row.
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();
        // 虚拟业务ID
        long id = IDService.get().genLongId();
        dataMap.put(id, paramMp);

        // 校验
        JudgeResult judge = JudgeConditionService.judgeOriginalParam(dataMap, conditionInfo);
        return judge.isMatched();
    }

    /**
     * 获取度量规则配置字段值
     * @param contextstd
     * @param genConfig
     * @param paramMp
     */
    public static void getGenConfigConditionParam(QuotaContextStd contextstd, QTGenConfig genConfig, Map<String, Object> paramMp){
        List<QTGenConfigEntry> qtGenConfigEntries = genConfig.getQtGenConfigEntries();
        // paramMp is filled in place; a config with no entries leaves it unchanged.
        if(WTCCollections.isEmpty(qtGenConfigEntries)){
            return;
        }

        //获取归档人员数据
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd,contextstd.getChainDate());
        // The matched rule comes from the line-scope variable stored under this per-file key and
        // drives the retrieval below.
        String ruleKey = "matchRuleLineVar" + attFileModel.getId();
        QTRule qtRule = (QTRule) contextstd.getVariable(ruleKey, VScope.LINE);
        // 查询时间段 计算日期取当前最早
        LocalDate endDateLocal = attFileModel.getEndDate();
        Date cycEnd = contextstd.getCircleRestVo().getEndDate();
        // Example: a file ending 2024-06-30 in a cycle ending 2024-12-31 queries as of 2024-06-30.
        Date endDate = WTCDateUtils.toDate(endDateLocal).before(cycEnd)
                ? WTCDateUtils.toDate(endDateLocal) : cycEnd;
        List<QuotaRetrievalDimensionResult> list = Lists.newArrayListWithExpectedSize(16);
        //仅查询度量规则使用配置递增规则时执行查询
        if(isNeedRetrieval(qtGenConfigEntries)){
            Set<QuotaRetrievalDimensionResult> quotaRetrievalDimensionResults = QTTieRetrievalUtil.getQTRetrievalResultOfDate(contextstd, qtRule, WTCDateUtils.toLocalDate(endDate));
            if (WTCCollections.isNotEmpty(quotaRetrievalDimensionResults)) {
                // Only results whose dimension key matches this file's bid, quota type, cycle set
                // and cycle index are kept.
                String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), contextstd.getQuotaTypeId(),
                        contextstd.getCircleRestVo().getCycSetId(), contextstd.getCircleRestVo().getIndex());
                list =  quotaRetrievalDimensionResults.stream().filter(item -> item.getDimensionKey()
                        .equals(dimensionKey)).collect(Collectors.toList());
            }
        }
        Set<String> standardParams = new HashSet<>();
        for(QTGenConfigEntry qtGenConfigEntry : qtGenConfigEntries){
            String conditionStr = qtGenConfigEntry.getReplaceCondition();
            if(StringUtils.isEmpty(conditionStr)) {
                continue;
            }
            AccessDto accessDto = SerializationUtils.fromJsonString(conditionStr, AccessDto.class);
            List<ConditionDto> conditionDtos =  accessDto.getConditionList();
            if(WTCCollections.isEmpty(conditionDtos)) {
                continue;
            }
            for(ConditionDto conditionDto : conditionDtos){
                String retrievalWay = conditionDto.getRetrievalWay();
                // A config-type condition with no kept results falls to the else branch and is
                // treated as a system parameter.
                if(WTCCollections.isNotEmpty(list) && HRStringUtils.isNotEmpty(retrievalWay)
                        && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)){
                    //配置类型,规则引擎取大配置项检索结果对应唯一code数据
                    for(QuotaRetrievalDimensionResult quotaRetrievalDimensionResult : list){
                        Object object =  quotaRetrievalDimensionResult.getRetrievalDimension().getValue(conditionDto.getUniqueCode());
                        paramMp.put(conditionDto.getParam(),object);
                    }
                }else{
                    //系统类型,记录参数待取系统值
                    standardParams.add(conditionDto.getParam());
                    //配置缺省
                    if(!paramMp.containsKey(conditionDto.getParam())) {
                        // When the param has no value yet, the value under param1 is copied under
                        // the new name; an empty param1 leaves the param unset.
                        String newkey = conditionDto.getParam();
                        String oldKey = conditionDto.getParam1();
                        if(StringUtils.isEmpty(oldKey)){
                            continue;
                        }
                        paramMp.put(newkey,paramMp.get(oldKey));
                    }
                }
            }
        }
        // This runs after the loop, so a system value derived by setSystemRetrievalParams
        // replaces any value copied from param1 above.
        if(!standardParams.isEmpty()){
            setSystemRetrievalParams(standardParams,contextstd, paramMp);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("QTConditionsUtils.getGenConfigConditionParam param:{}",
                    JSON.toJSONString(paramMp));
        }
    }

    /**
     * Returns true as soon as any condition in any entry uses the configured retrieval way, so the
     * retrieval query runs only when its results can be used. Entries without condition JSON or
     * without conditions are skipped.
     */
    private static Boolean isNeedRetrieval(List<QTGenConfigEntry> qtGenConfigEntries){
        for(QTGenConfigEntry qtGenConfigEntry : qtGenConfigEntries) {
            String conditionStr = qtGenConfigEntry.getReplaceCondition();
            if (StringUtils.isEmpty(conditionStr)) {
                continue;
            }
            AccessDto accessDto = SerializationUtils.fromJsonString(conditionStr, AccessDto.class);
            List<ConditionDto> conditionDtos = accessDto.getConditionList();
            if (WTCCollections.isEmpty(conditionDtos)) {
                continue;
            }
            for (ConditionDto conditionDto : conditionDtos) {
                String retrievalWay = conditionDto.getRetrievalWay();
                if (HRStringUtils.isNotEmpty(retrievalWay)
                        && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A derived value is put for every recorded param; null is put only when the param has no
     * value yet.
     */
    private static void setSystemRetrievalParams(Set<String> standardParams,QuotaContextStd contextstd,Map<String, Object> paramMp) {
        for (String param : standardParams) {
            Object value = getSystemParamValue(param,contextstd);
            if (value != null || !paramMp.containsKey(param)) {
                paramMp.put(param, value);
            }
        }
    }

    /**
     * Only the child-age parameter code is recognised; every other code resolves to null.
     */
    private static Object getSystemParamValue(String param,QuotaContextStd contextstd) {
        // 子女年龄参数
        if("CT_1300_S.3506_S".equals(param)){
            return calcChildAge(contextstd);
        }
        return null;
    }

    /**
     * 获取子女年龄
     * @param contextstd
     * @return
     */
    private static Integer calcChildAge(QuotaContextStd contextstd) {
        // 获取子女生育情况记录
        FertilityInfo fertilityInfo = ParentalLeaveQuotaService.getInstance().getCurrCalFertilityInfo(contextstd);
        // Without a fertility record or a birthday the result is null, so no age is set.
        if(fertilityInfo == null || fertilityInfo.getBirthday() == null){
            return null;
        }
        // 获取子女出生日期
        Date birthday = fertilityInfo.getBirthday();
        Date periodStart = contextstd.getCircleRestVo().getStartDate();
        Date periodEnd = contextstd.getCircleRestVo().getEndDate();
        // A child born after the cycle ends has no age in this cycle.
        if(periodEnd.before(birthday)){
            return null;
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        // The age is measured at the latest of cycle start, birthday and file start. For example,
        // birthday 2021-09-01, cycle start 2024-01-01 and file start 2024-03-01 give 2024-03-01
        // and an age of 2.
        Date calculateDate = periodStart.before(birthday)?birthday:periodStart;
        if(attFileModel!=null&&calculateDate.before(attFileModel.getStartDateTime())) {
            calculateDate = attFileModel.getStartDateTime();
        }
        return calculateAge(birthday,calculateDate);
    }
}
