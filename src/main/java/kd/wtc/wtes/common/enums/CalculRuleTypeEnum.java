/*
 * Calculation-unit type of a scheme step; FORMULA marks steps computed by a formula, whose
 * results the record router stores separately.
 */
package kd.wtc.wtes.common.enums;

public enum CalculRuleTypeEnum {

    FORMULA("FORMULA");

    private final String value;

    CalculRuleTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
