/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run after old results outside the real calculation range were cleaned. */
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

public interface TieCleanHisDataExtPlugin {
    default void afterCleanHisDataV2(AfterCleanHisEvent event) {
    }
}
