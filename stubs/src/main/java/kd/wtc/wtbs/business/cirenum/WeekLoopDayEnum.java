/* Stand-in for the wtbs base module: days of the week as stored in cycle settings ("1" Monday ... "7" Sunday). */
package kd.wtc.wtbs.business.cirenum;

import java.time.DayOfWeek;

import kd.bos.dataentity.resource.ResManager;

public enum WeekLoopDayEnum {
    MONDAY("1", "Monday"), TUESDAY("2", "Tuesday"), WEDNESDAY("3", "Wednesday"), THURSDAY("4", "Thursday"),
    FRIDAY("5", "Friday"), SATURDAY("6", "Saturday"), SUNDAY("7", "Sunday");

    private final String key;
    private final String name;

    WeekLoopDayEnum(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return ResManager.loadKDString(name, "WeekLoopDayEnum_" + key, "wtc-wtbs-business", new Object[0]);
    }

    public DayOfWeek getDayOfWeek() {
        return DayOfWeek.of(Integer.parseInt(key));
    }

    public static WeekLoopDayEnum getByKey(String key) {
        for (WeekLoopDayEnum day : values()) {
            if (day.key.equals(key)) {
                return day;
            }
        }
        return null;
    }
}
