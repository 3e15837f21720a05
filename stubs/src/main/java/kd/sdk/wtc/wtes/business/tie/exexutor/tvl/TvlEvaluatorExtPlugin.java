/* Stand-in for the extension SDK (kd.sdk.wtc): plugin hook that may turn a trip bucket into a custom item bucket. */
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

public interface TvlEvaluatorExtPlugin {
    default void onTvlCustomTime(TvlCustomTimeBucketEventArgs event) {
    }
}
