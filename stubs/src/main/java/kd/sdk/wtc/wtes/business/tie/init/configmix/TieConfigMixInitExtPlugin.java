/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may supply the configuration-mix rows for a date range. */
package kd.sdk.wtc.wtes.business.tie.init.configmix;

public interface TieConfigMixInitExtPlugin {
    default void onQuery(TieConfigMixQueryEventArgs event) {
    }
}
