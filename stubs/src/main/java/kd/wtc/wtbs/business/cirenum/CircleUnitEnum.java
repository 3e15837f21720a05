/* Stand-in for the wtbs base module: unit of a cycle (name codes day/week/month/year as in wtbd_cycset.circleunit). */
package kd.wtc.wtbs.business.cirenum;

public enum CircleUnitEnum {
    CIRCLE_UNIT_DAY("day"), CIRCLE_UNIT_WEEK("week"), CIRCLE_UNIT_MONTH("month"), CIRCLE_UNIT_YEAR("year");

    private final String nameCode;

    CircleUnitEnum(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getNameCode() {
        return nameCode;
    }

    public static CircleUnitEnum getByNameCode(String nameCode) {
        for (CircleUnitEnum unit : values()) {
            if (unit.nameCode.equals(nameCode)) {
                return unit;
            }
        }
        return null;
    }
}
