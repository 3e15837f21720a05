/*
 * Checks whether a time-bucket access rule matches an attendance person's shift on a reference
 * date. matchShiftCondition validates its inputs, finds the person's roster in the chain context
 * and picks the date relative to the chain date. It then fills one shared result map from each
 * condition, either through configuration-item retrieval or by reading the date attribute or date
 * type from the shift. Finally it evaluates the rule's condition expression against that map using
 * the inherited putMap and getResult.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;

public class DateRangeEnhancedServiceImpl extends DateRangeServiceImpl {

    private static final Log LOG = LogFactory.getLog(DateRangeEnhancedServiceImpl.class);

    /**
     * Only these parameter names can be read from the shift; any other condition name makes
     * matchShiftCondition throw.
     */
    private static final Set<String> SUPPORTED_SCENE = ImmutableSetUtil.of("dateattribute", "datetype");

    public boolean matchShiftCondition(WTCDateRangeSource wtcDateRangeSource, AccessDto accessDto, TieContextStd context, RefDateType refDateType, RuleConditionValues retrievalDimension) {
        if (accessDto == null) {
            throw new KDBizException(ResManager.loadKDString("匹配条件不能为空。", "DateRangeEnhancedServiceImpl_0", "wtc-wtes-business"));
        }
        if (context == null) {
            throw new KDBizException(ResManager.loadKDString("上下文对象不可以为空。", "DateRangeEnhancedServiceImpl_1", "wtc-wtes-business"));
        }
        // The roster is read from the context's init parameters under the key ROSTER, and it must
        // hold an entry for the context's attendance person.
        ShiftTable shiftTable = context.getInitParamMust("ROSTER", ShiftTable.class);
        if (shiftTable == null) {
            throw new KDBizException(ResManager.loadKDString("上下文对象context缺失排班数据。", "DateRangeEnhancedServiceImpl_2", "wtc-wtes-business"));
        }
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(context.getAttPersonId());
        if (shiftTableSingle == null) {
            throw new KDBizException(ResManager.loadKDString("上下文对象context缺失排班数据。", "DateRangeEnhancedServiceImpl_3", "wtc-wtes-business"));
        }
        LocalDate calDate = null;
        LocalDate chainDate = context.getChainDate();
        // Example: for chain date d, TODAY gives d, NEXT_DAY gives d plus one day and PREV_DAY
        // gives d minus one day; any other value leaves calDate null and triggers the exception
        // below.
        if (refDateType == RefDateType.TODAY) {
            calDate = chainDate;
        } else if (refDateType == RefDateType.NEXT_DAY) {
            calDate = chainDate.plusDays(1);
        } else if (refDateType == RefDateType.PREV_DAY) {
            calDate = chainDate.plusDays(-1);
        }
        if (calDate == null) {
            throw new KDBizException(ResManager.loadKDString("处理日期不能为空。", "DateRangeEnhancedServiceImpl_4", "wtc-wtes-business"));
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        // A rule with no conditions matches unconditionally, without reading the shift.
        if (CollectionUtils.isEmpty(conditionList)) {
            return true;
        }

        Map<String, Boolean> matchResult = new HashMap<>(16);
        for (ConditionDto dto : conditionList) {
            String retrievalWay = dto.getRetrievalWay();
            // Retrieval way "1" converts the condition to the base-module form and lets the common
            // rule service write its outcome into matchResult, skipping the shift lookup.
            if (HRStringUtils.isNotEmpty(retrievalWay) && "1".equals(retrievalWay)) {
                kd.wtc.wtbs.business.daterange.access.ConditionDto conditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(dto);
                RuleConditionCommonService.configItemRetrieval(conditionDto, matchResult, retrievalDimension);
                continue;
            }
            String param = dto.getParam();
            String paramType = dto.getParamType();
            // For object parameters every ".id" is removed, so "a.dateattribute.id" becomes
            // "a.dateattribute" and the match key becomes dateattribute.
            if (HRStringUtils.equals(paramType, "dynamicObject")) {
                param = param.replace(".id", "");
            }
            // Takes the part after the last dot; a parameter with no dot is used whole because
            // lastIndexOf returns -1.
            String matchKey = param.substring(param.lastIndexOf('.') + 1);
            if (SUPPORTED_SCENE.contains(matchKey)) {
                String shiftMatchInfo = getShiftMatchInfo(matchKey, shiftTableSingle, calDate);
                // The shift value is recorded against this condition in the shared map, which
                // getResult later reads.
                putMap(dto, shiftMatchInfo, matchResult);
            } else {
                throw new KDBizException(ResManager.loadKDString("存在时段切分不支持的场景。", "DateRangeEnhancedServiceImpl_5", "wtc-wtes-business"));
            }
        }

        // 获取条件表达式
        String conditionExpressStr = accessDto.getConditionExpressStr();
        // Combines the per-condition outcomes in matchResult according to the rule's expression
        // string.
        return getResult(conditionExpressStr, matchResult);
    }

    /**
     * Returns the date attribute's code or the date type's id as a string; when the shift has no
     * such value for the date, a warning is logged and an empty string is returned, so the
     * condition is matched against an empty value.
     */
    private String getShiftMatchInfo(String matchKey, ShiftTableSingle shiftTableSingle, LocalDate date) {
        shiftTableSingle.getShiftSpec(date);
        switch (matchKey) {
            case "dateattribute" :
                final DateAttribute dateAttribute = shiftTableSingle.getDateAttribute(date);
                if (dateAttribute == null) {
                    LOG.warn("DateRangeEnhancedServiceImpl_dateattribute 无排班的dateattribute");
                    return "";
                } else {
                    return dateAttribute.getCode();
                }
            case "datetype" :
                final DateType dateType = shiftTableSingle.getDateType(date);
                if (dateType == null) {
                    LOG.warn("DateRangeEnhancedServiceImpl_datetype 无排班的datetype");
                    return "";
                } else {
                    return String.valueOf(dateType.getId());
                }
            default:
                return "";
        }
    }
}
