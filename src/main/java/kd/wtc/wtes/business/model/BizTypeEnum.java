/*
 * The business types a configuration mix assigns data sources to; code is the number of the
 * business-type record (PD_1040_S is the exception type with an exception attribute, PD_1050_S
 * the attendance type with an attendance attribute).
 */
package kd.wtc.wtes.business.model;

public enum BizTypeEnum {

    OT("1010_S"),
    VA("1020_S"),
    BUSINESS("1030_S"),
    EX("1040_S"),
    ATT("1050_S");

    public final String code;

    BizTypeEnum(String code) {
        this.code = code;
    }
}
