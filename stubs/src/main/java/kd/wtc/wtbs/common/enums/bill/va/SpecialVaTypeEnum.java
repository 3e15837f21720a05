/* Stand-in for the wtbs base module: special leave kinds (specialvatype field of leave bills). */
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {
    /** 哺乳假 */
    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
