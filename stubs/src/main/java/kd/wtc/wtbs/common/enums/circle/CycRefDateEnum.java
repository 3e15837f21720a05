/* Stand-in for the wtbs base module: reference-date kinds of quota cycles; ids are the wtbd_cycrefdate predata ids (see PreDataCycRefDate). */
package kd.wtc.wtbs.common.enums.circle;

import kd.wtc.wtbs.common.predata.wtbd.PreDataCycRefDate;

public enum CycRefDateEnum {
    /** 首次参加工作/入职集团日期 */
    FIRST_WORKING_DATE(PreDataCycRefDate.PD_1010_S),
    /** 入职日期 */
    WORKING_BEGIN_DATE(PreDataCycRefDate.PD_1020_S),
    /** 离职日期 */
    WORKING_END_DATE(PreDataCycRefDate.PD_1030_S),
    /** 转正日期 */
    REGULAR_DATE(PreDataCycRefDate.PD_1060_S),
    /** 参加工作日期 */
    JOIN_WORK_DATE(PreDataCycRefDate.PD_1070_S),
    /** 结婚日期 */
    MARRIED_DATE(PreDataCycRefDate.PD_1080_S),
    /** 子女出生日期 */
    CHILD_BIRTH_DATE(PreDataCycRefDate.PD_1110_S),
    /** 系统生成截止日期 */
    SYS_GENG_END_DATE(PreDataCycRefDate.PD_1120_S);

    private final Long id;

    CycRefDateEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
