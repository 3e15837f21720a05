/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may adjust the attendance-file query and ask for extra fields. */
package kd.sdk.wtc.wtes.business.tie.init.attfile;

public interface TieInitAttFileExtPlugin {
    default void onQueryAttFile(OnQueryInitParamOfAttFileEventArgs event) {
    }
}
