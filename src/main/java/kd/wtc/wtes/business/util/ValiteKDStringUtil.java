/*
 * Localized reasons why an attendance file or person is not calculated, shown in task results.
 */
package kd.wtc.wtes.business.util;

import kd.bos.dataentity.resource.ResManager;

public final class ValiteKDStringUtil {

    private static final String PROJECT = "wtc-wtes-business";

    private ValiteKDStringUtil() {
    }

    public static String noAttFileAuth() {
        return ResManager.loadKDString("无该考勤档案的核算权限。", "ValiteKDStringUtil_0", PROJECT);
    }

    public static String allowReAccountTimeErr() {
        return ResManager.loadKDString("核算日期早于允许重新核算的最早日期。", "ValiteKDStringUtil_1", PROJECT);
    }

    /**
     * The file's calculable range: {0} to {1}.
     */
    public static String attRangeOverErr(String startDate, String endDate) {
        return ResManager.loadKDString("核算日期超出考勤档案的可核算范围（{0}至{1}）。", "ValiteKDStringUtil_2", PROJECT,
            startDate, endDate);
    }

    public static String notNeedCal() {
        return ResManager.loadKDString("该考勤档案在核算范围内无需核算。", "ValiteKDStringUtil_3", PROJECT);
    }

    public static String discardAttFile() {
        return ResManager.loadKDString("考勤档案已废弃。", "ValiteKDStringUtil_4", PROJECT);
    }

    /**
     * {0}: the scene plan whose rule engine is missing.
     */
    public static String noRuleEngine(String scenePlanName) {
        return ResManager.loadKDString("未找到“{0}”对应的规则引擎方案。", "ValiteKDStringUtil_5", PROJECT, scenePlanName);
    }
}
