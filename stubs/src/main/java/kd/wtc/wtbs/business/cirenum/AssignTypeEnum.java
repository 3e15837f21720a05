/* Stand-in for the wtbs base module: when a cycle's quota is assigned — at the cycle's start (A) or end (B). */
package kd.wtc.wtbs.business.cirenum;

import java.util.Calendar;

public enum AssignTypeEnum {
    ASSIGN_TYPE_A("A"), ASSIGN_TYPE_B("B");

    private final String nameCode;

    AssignTypeEnum(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static AssignTypeEnum getByNameCode(String nameCode) {
        for (AssignTypeEnum type : values()) {
            if (type.nameCode.equals(nameCode)) {
                return type;
            }
        }
        return null;
    }

    /** The cycle begin for type A, the cycle end for type B. */
    public static Calendar getDateByType(AssignTypeEnum type, Calendar seqBegin, Calendar seqEnd) {
        return type == ASSIGN_TYPE_B ? seqEnd : seqBegin;
    }
}
