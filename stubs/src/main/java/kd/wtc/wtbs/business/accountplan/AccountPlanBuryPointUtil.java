/* Stand-in for the wtbs base module: numbers of the account-plan steps where customer extension evaluators are buried. */
package kd.wtc.wtbs.business.accountplan;

public class AccountPlanBuryPointUtil {
    public static final String DAILY_POINT_STEP = "WTC_TIE_EXT_DAILY";
    public static final String PERIOD_POINT_STEP = "WTC_TIE_EXT_PERIOD";

    private AccountPlanBuryPointUtil() {
    }

    /** Step number of the daily (true) or period (false) extension point. */
    public static String getPointStepNum(boolean daily) {
        return daily ? DAILY_POINT_STEP : PERIOD_POINT_STEP;
    }
}
