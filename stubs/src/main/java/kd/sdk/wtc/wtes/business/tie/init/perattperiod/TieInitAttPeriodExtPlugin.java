/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may adjust the attendance-period query and ask for extra fields. */
package kd.sdk.wtc.wtes.business.tie.init.perattperiod;

public interface TieInitAttPeriodExtPlugin {
    default void onQueryAttPeriod(OnQueryInitParamOfPerAttPeriodEventArgs event) {
    }
}
