/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may replace the time buckets split from leave bills. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface VaTimeBucketSplitExtPlugin {
    default void onSplitVaBillTimeBucket(OnVaBillTimeBucketSplitEventArgs event) {
    }
}
