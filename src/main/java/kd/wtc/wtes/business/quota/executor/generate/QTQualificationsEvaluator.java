/*
 * Decides whether a quota qualification holds for an attendance cycle, and limits and rounds an
 * amount once it does. checkCondition picks a date window: either the current cycle clipped to the
 * business-object start and the attendance file end, or the whole previous cycle. getPeriodValue
 * fills a parameter map for that window, and QTConditionsUtils.checkLimitConditions tests the
 * qualification's rule conditions against the map. For condition-type qualifications three passes
 * share one map: standard variables, then extension parameters, then configured retrieval values
 * plus aliases. The later passes can overwrite or read what the earlier ones stored.
 * convertedValue is called separately, and QTUseQualificationsEvaluator calls it only after
 * checkCondition returns true.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.quota.model.QuotaInspectrangEnum;
import kd.wtc.wtes.business.quota.model.QuotaLimitMethodEnums;
import kd.wtc.wtes.business.quota.model.QuotaQualityTypeEnums;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.util.AttRcordSummaryUtils;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QTExtParamUtils;
import kd.wtc.wtes.business.quota.util.QTTieRetrievalUtil;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.VarConditionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

public class QTQualificationsEvaluator {
    private static final Log LOG = LogFactory.getLog(QTQualificationsEvaluator.class);

    /**
     * Returns the rule-condition result on values gathered for the chosen window. An unknown
     * inspect range leaves the map empty, and the conditions are still tested against it.
     */
    public boolean checkCondition(QTQualification qtQualification, QuotaContextStd context){
        CircleRestVo circleRestVo = context.getCircleRestVo();
        Date startDay = context.getCircleRestVo().getStartDate();
        Date startDate =  QuotaContextUtil.getBoStartDay(context);
        Date cycEnd = circleRestVo.getEndDate();
        // The window starts at the later of the business-object start day and the cycle start; for
        // example, a cycle starting on day 1 with a start day on day 10 gives day 10.
        startDate = startDate.compareTo(startDay)>=0?startDate:startDay;
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context,context.getChainDate());
        LocalDate endDateLocal = attFileModel.getEndDate();
        Date attFileStartDate = attFileModel.getStartDateTime();
        // The window ends at the earlier of the attendance file end and the cycle end; when they
        // are equal the cycle end is kept, which is the same day.
        Date endDate = WTCDateUtils.toDate(endDateLocal).before(cycEnd)?WTCDateUtils.toDate(endDateLocal):cycEnd;
        String inspectRang = qtQualification.getInspectRang();
        Map<String,Object> map = Maps.newHashMap();
        switch (QuotaInspectrangEnum.of(inspectRang)){
           case CURRENT_PERIOD:
               map = getPeriodValue(qtQualification,context,startDate,endDate,circleRestVo.getIndex());
               break;
           case LAST_PERIOD:
               // The cycle list comes from line scope and is searched by index, so the previous
               // cycle is the entry whose index is one less than the current one.
               List<CircleRestVo> list = (List<CircleRestVo> )context.getVariable("circleRestVoList", VScope.LINE);
               Integer index = circleRestVo.getIndex();
               // A cycle with index 1 or lower has no previous cycle, so the qualification fails
               // instead of being checked on an empty map.
               if(index<=1){
                   if (LOG.isDebugEnabled()) LOG.debug("this is first period");
                   return false;
               }
               Integer integer = index;
               index = index-1;
               for(CircleRestVo vo:list){
                   // A previous cycle that ended before the attendance file started lies wholly
                   // before the file, so the qualification fails.
                   if (vo.getIndex().equals(index)&&vo.getEndDate().compareTo(attFileStartDate)<0){
                       return false;
                   }
                   // Otherwise the full previous cycle, not clipped to file dates, becomes the
                   // window. If no entry has that index, the map stays empty.
                   if (vo.getIndex().equals(index)){
                       startDate = vo.getStartDate();
                       endDate = vo.getEndDate();
                       map = getPeriodValue(qtQualification,context,startDate,endDate,index);
                       break;
                   }
               }
               break;
           default:
               break;
       }
        return QTConditionsUtils.checkLimitConditions(qtQualification.getRuleConditionInfo(), map);
    }

    /**
     * FIXED_VALE caps the value at the limit quantity: 12 with a limit of 10 gives 10, and 8 stays
     * 8. PERCENTAGE scales by the limit percent over 100, so 10 at 50 gives 5. Any other method
     * leaves the value unchanged before rounding.
     */
    public BigDecimal convertedValue(QuotaContextStd contextstd,Long detatilId,QTGenConfig genConfig,QTQualification qtQualification,BigDecimal value){
        QTGenConfigEntry qtGenConfigEntry = genConfig.getQtGenCfEntryByDetail(detatilId);
        String limitMethod = qtQualification.getLimitMethod();
        switch (QuotaLimitMethodEnums.of(limitMethod)){
          case FIXED_VALE:
              if(value.compareTo(qtQualification.getLimitQuatity())>0) {
                  value = qtQualification.getLimitQuatity();
              }
              break;
          case PERCENTAGE:
              value = value.multiply(qtQualification.getLimitPercent()).divide(BigDecimal.valueOf(100));
              break;
          default:
              break;
      }
        // Rounding always runs, even when no limit applies. It uses the round rule of the
        // generation-config entry found for the detail id.
        value = QuotaContextUtil.roundValue(contextstd,qtGenConfigEntry.getRoundRule(),value);
        return value;
    }

    /**
     * Returns an empty map when the qualification has no rule conditions. LIMIT_PROJECT asks for
     * attendance record summary values for every parameter named in the conditions.
     * LIMIT_CONDITION fills the map in three ordered passes over the same map.
     */
    private Map<String,Object> getPeriodValue(QTQualification qtQualification,QuotaContextStd context,Date startDay,Date endDay,Integer index){
        String qualityType = qtQualification.getQualityType();
        Map<String,Object> map = Maps.newHashMap();
        RuleConditionInfo ruleConditionInfo = qtQualification.getRuleConditionInfo();
        if(ruleConditionInfo==null){
            return map;
        }
        Set<String> params = null;
        switch (QuotaQualityTypeEnums.of(qualityType)){
           case LIMIT_PROJECT:
               params = ruleConditionInfo.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toSet());
               map = AttRcordSummaryUtils.getAttRcordSummaryList(context,params,startDay,endDay);
               break;
           case LIMIT_CONDITION:
               getOldParamVaule(context,qtQualification,map,startDay,endDay);
               getExtParamValue(context,endDay,map);
               // The configured pass must run last: its standard-way conditions copy values stored
               // by the first pass, and it leaves alone parameters that are already present. The
               // cycle index is passed on to select retrieval results.
               getNewParamValue(context,qtQualification,map,  WTCDateUtils.toLocalDate(endDay),index);
               break;
           default:
               break;
       }
        return map;
    }

    /**
     * 获取标准型条件过滤的参数值
     * @param qtQualification
     * @param contextstd
     * @param paramMp
     * @param startDay
     * @param endDay
     */
    private void getOldParamVaule(QuotaContextStd contextstd, QTQualification qtQualification, Map<String,Object> paramMp, Date startDay, Date endDay){
        // Only keys needed by the standard variable lookup are gathered. When there are none, the
        // map is left as it is.
        Set<String> params = getExtOldParam(qtQualification.getConditionFilter());
        if(WTCCollections.isEmpty(params)){
            return;
        }
        AttendPersonData attendPersonData = (AttendPersonData)contextstd.getInitParam("ATT_PERINFO");
        Employee employee = QuotaContextUtil.getEmployee(contextstd);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd);
        EmployeeDateRecorder dateRecorder = null;
        // The date recorder is looked up only when the attendance file has an assignment;
        // otherwise null is passed to the variable lookup.
        if (attFileModel != null && attFileModel.getAssignment() != null) {
            long bid = attFileModel.getAssignment();
            dateRecorder = attendPersonData.getEmployeeDateRecorder(bid);
        }
        // Results are merged into the shared map, so a key returned here replaces any value
        // already under it.
        Map<String,Object> oldParamMp = VarConditionUtils.getVarConditionValue(employee, attFileModel, contextstd.getAttPersonId(), params, contextstd.getChainDate(), contextstd.getInitParams(), startDay, endDay, dateRecorder);
        if(WTCCollections.isNotEmpty(oldParamMp)){
           paramMp.putAll(oldParamMp);
        }
    }

    /**
     * 获取扩展参数的值
     * @param contextstd
     * @param endDay
     * @param paramMp
     */
    private void getExtParamValue(QuotaContextStd contextstd,Date endDay,Map<String, Object> paramMp){
        // Extension values are built for the window end day and merged over any values from the
        // first pass that share a key.
        Map<String,Object> extParamMp = QTExtParamUtils.buidParamExtMp(contextstd, "qualification_condition_init", endDay);
        if (WTCCollections.isNotEmpty(extParamMp)) {
            paramMp.putAll(extParamMp);
        }
    }

    /**
     * 获取配置型条件参数的值
     * @param contextstd
     * @param qtQualification
     * @param paramMp
     */
    private void getNewParamValue(QuotaContextStd contextstd, QTQualification qtQualification, Map<String,Object> paramMp, LocalDate chainDate, Integer index){
        // The matched rule is read from line scope under matchRuleLineVar followed by the
        // attendance file id, so it must be stored there before this runs.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd,chainDate);
        String ruleKey = "matchRuleLineVar" + attFileModel.getId();
        QTRule qtRule = (QTRule)contextstd.getVariable(ruleKey, VScope.LINE);
        //自动取数逻辑
        List<QuotaRetrievalDimensionResult> list = Lists.newArrayListWithExpectedSize(16);
        // Retrieval runs only when some condition uses the config retrieval way. Its results are
        // then narrowed to the dimension key built from this file's bid, the quota type, the cycle
        // set and the cycle index.
        if(isNeedRetrieval(qtQualification)){
            Set<QuotaRetrievalDimensionResult> quotaRetrievalDimensionResults = QTTieRetrievalUtil.getQTRetrievalResultOfDate(contextstd,qtRule,chainDate);
            if(WTCCollections.isNotEmpty(quotaRetrievalDimensionResults)){
                String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                    contextstd.getQuotaTypeId(),contextstd.getCircleRestVo().getCycSetId(),index);
                list = quotaRetrievalDimensionResults.stream().filter(item->item.getDimensionKey().equals(dimensionKey)).collect(Collectors.toList());
            }
        }
        String conditionStr =  qtQualification.getConditionFilter();
        if (StringUtils.isEmpty(conditionStr)){
            return;
        }

        AccessDto accessDto  = SerializationUtils.fromJsonString(conditionStr,AccessDto.class);
        List<ConditionDto> conditionDtos =  accessDto.getConditionList();
        if(WTCCollections.isEmpty(conditionDtos)){
            return;
        }
        for(ConditionDto conditionDto:conditionDtos){
            String retrievalWay = conditionDto.getRetrievalWay();
            // For config-way conditions, the value of each kept retrieval result is written under
            // the condition's param. With several results, the last one written wins.
            if(WTCCollections.isNotEmpty(list)&& HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)){
                for(QuotaRetrievalDimensionResult quotaRetrievalDimensionResult:list){
                  Object object =  quotaRetrievalDimensionResult.getRetrievalDimension().getValue(conditionDto.getUniqueCode());
                  paramMp.put(conditionDto.getParam(),object);
             }
            }else if(RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)&&!paramMp.containsKey(conditionDto.getParam())){
               String newkey =  conditionDto.getParam();
               String oldKey = conditionDto.getParam1();
               // param1 names the key that the first pass looked up, so its value is copied under
               // the new param name. The three fixed param names fall back to the same fixed keys
               // that getExtOldParam requested; any other name gets nothing.
               if(!StringUtils.isEmpty(oldKey)){
                   paramMp.put(newkey,paramMp.get(oldKey));
               }else if("CT_1308_S.hrpi_employee.age".equals(conditionDto.getParam())){
                   paramMp.put(conditionDto.getParam(),paramMp.get("1630552761034615808"));
               }else if("CT_1308_S.servicelen".equals(conditionDto.getParam())){
                   paramMp.put(conditionDto.getParam(),paramMp.get("1630552491819020288"));
               }else if("CT_1308_S.entservicelen".equals(conditionDto.getParam())){
                   paramMp.put(conditionDto.getParam(),paramMp.get("1630552211756952576"));
               }
            }
         }
        if (LOG.isDebugEnabled()) LOG.debug("QTQualificationsEvaluator.getNewParamValue param:{}", JSON.toJSONString(paramMp));
    }

    /**
     * Collects the keys for the standard variable lookup. A standard-way condition adds param1
     * when it is set, or else one fixed key if its param is one of three fixed names. A condition
     * with no retrieval way adds its own param. The set removes duplicates, and an empty filter or
     * condition list yields an empty set.
     */
    private static Set<String> getExtOldParam(String  conditionStr){
        Set<String> params = Sets.newHashSetWithExpectedSize(16);
        if (StringUtils.isEmpty(conditionStr)){
            return params;
        }
        AccessDto accessDto  = SerializationUtils.fromJsonString(conditionStr,AccessDto.class);
        List<ConditionDto> conditionDtos =  accessDto.getConditionList();
        if(WTCCollections.isEmpty(conditionDtos)){
            return params;
        }
        for(ConditionDto conditionDto:conditionDtos){
            String retrievalWay = conditionDto.getRetrievalWay();
            if(RetrievalTypeEnum.STANDARD.getValue().equals(retrievalWay)){
                if(!StringUtils.isEmpty(conditionDto.getParam1())){
                    params.add(conditionDto.getParam1());
                }else if("CT_1308_S.hrpi_employee.age".equals(conditionDto.getParam())){
                    params.add("1630552761034615808");
                }else if("CT_1308_S.servicelen".equals(conditionDto.getParam())){
                    params.add("1630552491819020288");
                }else if("CT_1308_S.entservicelen".equals(conditionDto.getParam())){
                    params.add("1630552211756952576");
                }
            }
            if(retrievalWay==null){
            params.add(conditionDto.getParam());
          }
    }
        return params;
    }

    /**
     * Parses the filter again and returns true as soon as one condition uses the config retrieval
     * way. An empty filter or condition list gives false.
     */
    private static Boolean isNeedRetrieval(QTQualification qtQualification){
        String conditionStr = qtQualification.getConditionFilter();
        if (StringUtils.isEmpty(conditionStr)){
            return false;
        }
        AccessDto accessDto  = SerializationUtils.fromJsonString(conditionStr,AccessDto.class);
        List<ConditionDto> conditionDtos =  accessDto.getConditionList();
        if(WTCCollections.isEmpty(conditionDtos)){
            return false;
        }
        for(ConditionDto conditionDto:conditionDtos){
            String retrievalWay = conditionDto.getRetrievalWay();
            if(HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)){
              return true;
            }
        }
        return false;
    }
}
