/*
 * Kind of a shift session: a work session or a break inside the shift. The code is what the
 * shift records and the punch-point views carry.
 */
package kd.wtc.wtes.business.model.shift;

public enum OutWorkType {

    WORK("1"),
    BREAK("2");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }

    public static OutWorkType of(String code) {
        for (OutWorkType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return WORK;
    }
}
