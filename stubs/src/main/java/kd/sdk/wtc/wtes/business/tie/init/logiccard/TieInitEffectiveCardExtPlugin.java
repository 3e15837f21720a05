/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hooks that may ask for extra fields of single and multiple effective cards. */
package kd.sdk.wtc.wtes.business.tie.init.logiccard;

public interface TieInitEffectiveCardExtPlugin {
    default void onQueryOnceEffectiveCard(OnQueryInitParamOfLogicCardEventArgs event) {
    }

    default void onQueryMultiEffectiveCard(OnQueryInitParamOfLogicCardEventArgs event) {
    }
}
