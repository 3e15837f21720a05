/*
 * Kind of a bill time bucket: one that lies within a single shift, or one cut at the shift's
 * middle point (half-day bills).
 */
package kd.wtc.wtes.common.enums;

public enum BillTimeBucketType {

    BILL_ONE_SHIFT("1"),

    BILL_MIDDLE("2");

    public final String code;

    BillTimeBucketType(String code) {
        this.code = code;
    }

    /**
     * The type with the given code, or null for null or an unknown code.
     */
    public static BillTimeBucketType from(String code) {
        for (BillTimeBucketType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
