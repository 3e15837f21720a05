/*
 * Builds a map from quota condition parameter strings to numeric values for one employee, reading
 * every value at endDay. Each parameter is parsed as a long id and turned into a
 * QuotaVarCondition. The value then comes either from the employee's birth date (age) or from
 * dateRecorder's social or company work-age results. Only age, work-age and company-age conditions
 * produce entries; other ids and non-numeric parameters are left out of the result.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.quota.model.QuotaVarCondition;

/**
 * 参数获取工具
 */
public class VarConditionUtils {
    private static final Log LOG = LogFactory.getLog(VarConditionUtils.class);

    /**
     * 获取变量值
     *
     * @param employee     员工信息
     * @param attFileModel 考勤档案
     * @param personBid    人员bid
     * @param params       参数
     * @param baseDate     基准时间
     * @param initParams   初始化的参数
     * @param startDay     开始日期
     * @param endDay       结束日期
     * @param dateRecorder 此次算定任务下,人员指定日期的工龄相关信息
     * @return 参数与变量值的映射
     */
    public static Map<String, Object> getVarConditionValue(Employee employee, AttFileModel attFileModel, long personBid, Set<String> params, LocalDate baseDate, Map<String, Object> initParams,
                                                           Date startDay, Date endDay, EmployeeDateRecorder dateRecorder) {
        // Keys are the original parameter strings, so "5" and "05" become separate entries even
        // though both parse to the same id.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        Map<Long, BigDecimal> varMap = Maps.newHashMapWithExpectedSize(16);
        for (String param : params) {
            Long conditionId = null;
            try {
                // A parameter that is not plain long text is logged and skipped, so one bad
                // parameter does not fail the whole lookup.
                conditionId = Long.valueOf(param);
            } catch (NumberFormatException ex) {
                LOG.warn("param {} is not Long", param);
            }
            if (conditionId == null) {
                continue;
            }
            BigDecimal value = null;
            QuotaVarCondition varCondition = QuotaVarCondition.of(conditionId);
            switch (varCondition) {
                case AGE:
                    Date birthDay = employee == null ? null : employee.getBirthDay();
                    // 取结束日期的年龄
                    int startAge = QTConditionsUtils.calculateAge(birthDay, endDay);
                    value = new BigDecimal(startAge);
                    map.put(param, value);
                    break;
                case WORK_AGE:
                    int startWorkAge = 0;
                    if (dateRecorder != null) {
                        // The recorder's result is narrowed to int before it is wrapped in a
                        // BigDecimal.
                        startWorkAge = (int) dateRecorder.getTypeAgeInDate("socialWorkAgeCalResult", endDay);
                        value = new BigDecimal(startWorkAge);
                        map.put(param, value);
                    } else {
                        String msg = ResManager.loadKDString("核心人力接口未返回“工龄”的数据，暂时无法进行额度限定，请稍后再试。", "VarConditionUtils_1", "wtc-wtes-business");
                        // A missing recorder aborts the whole call with a business exception, so
                        // values already collected for earlier parameters are discarded too.
                        throw new KDBizException(msg);
                    }
                    break;
                case CMP_AGE:
                    int startCmpAge = 0;
                    if (dateRecorder != null) {
                        // Same flow as the work-age case, but it reads the company-age result key
                        // instead.
                        startCmpAge = (int) dateRecorder.getTypeAgeInDate("companyWorkAgeCalResult", endDay);
                        value = new BigDecimal(startCmpAge);
                        map.put(param, value);
                    } else {
                        String msg = ResManager.loadKDString("核心人力接口未返回“司龄”的数据，暂时无法进行额度限定，请稍后再试。", "VarConditionUtils_2", "wtc-wtes-business");
                        throw new KDBizException(msg);
                    }
                    break;
                default:
                    break;
            }
            varMap.put(conditionId, value);
        }
        return map;
    }

}
