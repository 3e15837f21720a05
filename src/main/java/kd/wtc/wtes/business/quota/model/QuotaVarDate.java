/*
 * Maps each quota date variable to a predefined cycle reference date id from PreDataCycRefDate. It
 * also resolves an id back to its constant.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.predata.wtbd.PreDataCycRefDate;

public enum QuotaVarDate {

    /** 首次入职当前日 */
    FIRST_EMPLOYMENT_START(PreDataCycRefDate.PD_1010_S),
    /** 入职日期当前日 */
    EMPLOYMENT_START(PreDataCycRefDate.PD_1020_S),
    /** 离职日期当前日 */
    EMPLOYMENT_END(PreDataCycRefDate.PD_1030_S),
    /** 当前最后工作日 */
    LAST_WORKING_DAY(PreDataCycRefDate.PD_1050_S),
    /** 结婚日期当前日 */
    DATE_MARRIAGE(PreDataCycRefDate.PD_1080_S),
    /** 当前实际转正日 */
    ACTUAL_PROBATION_DATE(PreDataCycRefDate.PD_1060_S),
    /** 当前折算日期 */
    WORKING_DAYS(PreDataCycRefDate.PD_1070_S),
    /** 天项取值日 */
    DAY_ITEM_DATE(PreDataCycRefDate.PD_1090_S),
    /** 累计项取值日 */
    SUM_ITEM_DATE(PreDataCycRefDate.PD_1100_S);

    /**
     * Id of the PreDataCycRefDate entry that this constant stands for. It is set once per constant
     * by the constructor.
     */
    private Long varId;

    QuotaVarDate(Long varId) {
        this.varId = varId;
    }


    public static QuotaVarDate of(Long id) {
        for (QuotaVarDate value : QuotaVarDate.values()) {
            // Long.equals compares numeric values, so a different boxed Long with the same number
            // still matches.
            if (value.varId.equals(id)) {
                return value;
            }
        }
        // An id that matches no constant is treated as a business error rather than returned as
        // null.
        throw new KDBizException("Argument:code can not be " + id);
    }
}
