/* Stand-in for the wtbs base module: kinds of incomplete attendance-person data, with their display names. */
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum AttendPersonInitEnum {
    EMPLOYEE("1", "人员"),
    EMP_ENT_REL("2", "雇佣信息"),
    EMP_POS_ORG_REL("3", "任职经历"),
    EMP_JOB_REL("4", "职位信息");

    private final String num;
    private final String name;

    AttendPersonInitEnum(String num, String name) {
        this.num = num;
        this.name = name;
    }

    public String getName() {
        return ResManager.loadKDString(name, "AttendPersonInitEnum_" + num, "wtc-wtbs-common");
    }

    /** The display name for the number; the number itself when unknown. */
    public static String getNameByNum(String num) {
        for (AttendPersonInitEnum e : values()) {
            if (e.num.equals(num)) {
                return e.getName();
            }
        }
        return num;
    }
}
