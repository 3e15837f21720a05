/*
 * Categories of the engine's init parameters (the keys initializers store their data under), each
 * with a display name used to label the initializer's trace span.
 */
package kd.wtc.wtes.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each constant pairs a default display text with a resource key, and getName turns them into the
 * display name through ResManager under the wtc-wtes-business project. getNamefromCode maps a
 * constant's code, which is its enum name, back to that display name.
 */
public enum InitVariableEnum {

    ACCMT_INIT("累计初始化", "InitVariableEnum_0"),

    ACCOUNT_PLAN("核算方案", "InitVariableEnum_1"),

    ATT_FILE("考勤档案", "InitVariableEnum_2"),

    ATT_ITEM_SPEC("考勤项目", "InitVariableEnum_3"),

    ATT_LABEL_RELATION("考勤项目标签关系", "InitVariableEnum_4"),

    ATT_PERINFO("考勤人员信息", "InitVariableEnum_5"),

    ATT_PERIOD("考勤期间", "InitVariableEnum_6"),

    ATT_RECORD_DETAIL("考勤记录明细", "InitVariableEnum_7"),

    ATT_RECORD_TRIM("考勤记录调整", "InitVariableEnum_8"),

    ATT_STATUS_RELATION("考勤状态关系", "InitVariableEnum_9"),

    BILL_DYNAMICOBJECT("单据数据", "InitVariableEnum_10"),

    BILL_TIME_BUCKET("单据时间段", "InitVariableEnum_11"),

    CHECKPOINT_TAG("打卡标签", "InitVariableEnum_12"),

    CONFIG_MIX("业务配置", "InitVariableEnum_13"),

    DASO_CONF("数据源配置", "InitVariableEnum_14"),

    DATE_RANGE("日期范围", "InitVariableEnum_15"),

    EXT_PLUGIN("扩展插件", "InitVariableEnum_16"),

    EX_CONFIG_STATUS("异常确认状态", "InitVariableEnum_17"),

    HOLIDAY_MAP("假日", "InitVariableEnum_18"),

    LOGIC_CARD("逻辑卡", "InitVariableEnum_19"),

    PUNCHCARD_DATA("打卡数据", "InitVariableEnum_20"),

    PUNCH_CARD_PAIR("打卡对", "InitVariableEnum_21"),

    RETRIEVEL("取数维度", "InitVariableEnum_22"),

    ROSTER("排班", "InitVariableEnum_23"),

    ROUND_SPEC("取整规则", "InitVariableEnum_24"),

    RULE_ENGINE("规则引擎", "InitVariableEnum_25"),

    SHIFT_PERIOD("班次时段", "InitVariableEnum_26"),

    SHIFT_SPEC("班次", "InitVariableEnum_27"),

    TIE_EXT_PARAM("扩展参数", "InitVariableEnum_28"),

    TIE_RETRIEVAL_DIMENSTION("核算取数维度", "InitVariableEnum_29"),

    WORK_SCHEDULE("工作日程", "InitVariableEnum_30");

    /**
     * This name field is the default text passed to loadKDString and differs from the enum's own
     * name(), which getNamefromCode matches against; resourceKey is the key looked up.
     */
    private final String name;
    private final String resourceKey;

    InitVariableEnum(String name, String resourceKey) {
        this.name = name;
        this.resourceKey = resourceKey;
    }

    /**
     * The text is loaded on each call rather than kept in a field.
     */
    public String getName() {
        return ResManager.loadKDString(name, resourceKey, "wtc-wtes-business");
    }

    /**
     * The display name of the category with the given code; an unknown code is returned as it is.
     */
    public static String getNamefromCode(String code) {
        // Matching is against name() and is case-sensitive: "ROSTER" gives the roster display
        // name, while "roster" matches nothing. A null code matches nothing, because equals(null)
        // is false.
        for (InitVariableEnum value : values()) {
            if (value.name().equals(code)) {
                return value.getName();
            }
        }
        // An unmatched code is returned unchanged, so the caller shows the raw code, and null for
        // a null code.
        return code;
    }
}
