/* Stand-in for the wtbs base module: rule-engine scene ids, input-parameter identifiers and the attendance-file plan fields. */
package kd.wtc.wtbs.common.constants.ruleengine;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class RuleEngineConstants {

    /** Identifiers of the predefined input parameters ("CT_1304_S.wtp_attfilebase.mode"). */
    public static final Set<String> INPUT_PARAM_IDENTIFY_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "CT_1301_S", "CT_1302_S", "CT_1303_S", "CT_1304_S", "CT_1305_S", "CT_1306_S", "CT_1307_S",
            "CT_1308_S", "CT_1309_S", "CT_1310_S")));

    /** Scene ids queried for attendance accounting. */
    public static final Set<Long> TIE_SCENEID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            1010L, 1020L, 1030L, 1040L, 1050L, 1060L, 1070L, 1080L, 1090L)));

    /** Scene ids queried for quota accounting. */
    public static final Set<Long> QTTIE_SCENEID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            1100L, 1110L)));

    /** Schedule keys of the attendance file that point to rule-engine plans. */
    public static final String[] RULE_PLAN_FIELDS = {"vp", "tp", "otp", "exs", "idp", "att", "qt", "ad", "formula", "qf", "swshift"};

    private RuleEngineConstants() {
    }
}
