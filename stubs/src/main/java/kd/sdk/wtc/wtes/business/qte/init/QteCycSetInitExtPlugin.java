/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may supply the quota cycles before the built-in cycle calculation. */
package kd.sdk.wtc.wtes.business.qte.init;

public interface QteCycSetInitExtPlugin {
    default void beforeCycsetInit(BeforeQteCycSetInitEventArgs event) {
    }
}
