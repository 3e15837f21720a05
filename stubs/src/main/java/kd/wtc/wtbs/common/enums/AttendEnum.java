/* Stand-in for the wtbs base module: attendance tags (wtbd_atttag ids) of attendance files. */
package kd.wtc.wtbs.common.enums;

public enum AttendEnum {
    /** 排班类 */
    SHIFT(1010L);

    private final Long id;

    AttendEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
