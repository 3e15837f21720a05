/* Stand-in for the wtbs base module: the dated schedule entries of an attendance file; key = the file's schedule property, planKey = the plan entity it points to. */
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {
    /** 休假方案 */
    VP("vp", "wtp_vacationplan"),
    /** 出差方案 */
    TP("tp", "wtp_taplan"),
    /** 加班方案 */
    OTP("otp", "wtp_otplan"),
    /** 异常方案 */
    EX("exs", "wtp_exscheme"),
    /** 增减项方案 */
    IDP("idp", "wtp_incdecplan"),
    /** 定额方案 */
    QT("qt", "wtp_qtscheme"),
    /** 考勤方案 */
    ATT("att", "wtp_attendplan"),
    /** 补签方案 */
    AD("ad", "wtp_suppleplan"),
    /** 公式方案 */
    FM("formula", "wtp_formulaplan"),
    /** 定额公式方案 */
    QF("qf", "wtp_qtformulaplan"),
    /** 调班方案 */
    SWSHIFT("swshift", "wtp_swshiftplan"),
    /** 工作日历 */
    WS("ws", "wtbd_workschedule"),
    /** 时区 */
    TZ("tz", "inte_timezone"),
    /** 考勤期间 */
    PERIOD("period", "wtp_attperiod"),
    /** 考勤方式 */
    MODE("mode", null),
    /** 考勤卡 */
    CARD("card", null);

    private final String key;
    private final String planKey;

    AttFileScheduleConfig(String key, String planKey) {
        this.key = key;
        this.planKey = planKey;
    }

    public String getKey() {
        return key;
    }

    public String getPlanKey() {
        return planKey;
    }

    /** The entry with the key (case-insensitive), or null. */
    public static AttFileScheduleConfig getAttFileScheduleEnumByKey(String key) {
        for (AttFileScheduleConfig config : values()) {
            if (config.key.equalsIgnoreCase(key)) {
                return config;
            }
        }
        return null;
    }
}
