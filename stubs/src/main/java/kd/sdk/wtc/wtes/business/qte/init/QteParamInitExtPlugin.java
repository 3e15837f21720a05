/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook run once all quota init parameters are loaded. */
package kd.sdk.wtc.wtes.business.qte.init;

public interface QteParamInitExtPlugin {
    default void afterAllParamInit(AfterQteAllParamInitEventArgs event) {
    }
}
