/*
 * Data type of an attendance item: a duration (code "1") or a count of times (code "0").
 */
package kd.wtc.wtes.business.model.attitem;

public enum DataType {

    DURATION("1"),
    TIMES("0");

    public final String code;

    DataType(String code) {
        this.code = code;
    }

    public static DataType of(String code) {
        for (DataType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
