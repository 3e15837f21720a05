/* Stand-in for the wtbs base module: date attribute of a calendar day (workday, rest day, holiday), with its wtbd id. */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum DateAttribute {
    WORKDAY(1010L, "1", "工作日"),
    OFFDAY(1020L, "2", "休息日"),
    HOLIDAY(1030L, "3", "节假日");

    private final Long id;
    public final String code;
    private final String text;

    DateAttribute(Long id, String code, String text) {
        this.id = id;
        this.code = code;
        this.text = text;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(text, "DateAttribute_" + code, "wtc-wtbs-common");
    }

    public static DateAttribute of(String code) {
        for (DateAttribute e : values()) {
            if (e.code.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
