/* Stand-in for the extension SDK (kd.sdk.wtc): marker view of a calculation time bucket (no members are read here). */
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

public interface TimeBucketExt {
}
