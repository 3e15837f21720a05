/*
 * Carries the archived attendance data object and the date the rule engine is calculating for, as
 * two public mutable fields that the constructor sets.
 */
package kd.wtc.wtes.business.ruleengine;

import java.time.LocalDate;

import kd.wtc.wtes.business.model.AttFileModel;

/**
 * @description 规则引擎参数修改封装对象
 *
 **/
public class ArgumentWrapper {
    /**
     * 代表归档后的考勤数据对象强类型实体
     */
    public AttFileModel attFileModel;

    /**
     * 当前规则引擎计算的日期
     */
    public LocalDate localDate;

    /**
     * 构造函数
     * @param attFileModel
     * @param localDate
     */
    public ArgumentWrapper(AttFileModel attFileModel, LocalDate localDate) {
        this.attFileModel = attFileModel;
        this.localDate = localDate;
    }
}
