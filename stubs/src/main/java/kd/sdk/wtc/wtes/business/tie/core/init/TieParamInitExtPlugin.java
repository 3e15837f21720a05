/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run once all calculation init parameters are loaded. */
package kd.sdk.wtc.wtes.business.tie.core.init;

public interface TieParamInitExtPlugin {
    default void afterAllParamInit(AfterTieAllParamInitEventArgs event) {
    }
}
