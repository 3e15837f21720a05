/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may replace the time buckets split from trip bills. */
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TvlBillTimeBucketSplitExtPlugin {
    default void onSplitTvlBillTimeBucket(TvlBillTimeBucketSplitEventArgs event) {
    }
}
