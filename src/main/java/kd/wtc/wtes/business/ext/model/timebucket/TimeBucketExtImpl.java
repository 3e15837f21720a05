/*
 * Extension view of a calculation time bucket handed to plugins. It wraps the bucket node; the
 * SDK view declares no members in this build, so nothing is read through it.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

public class TimeBucketExtImpl implements TimeBucketExt {

    private final TimeBucketStd timeBucket;

    public TimeBucketExtImpl(TimeBucketStd timeBucket) {
        this.timeBucket = timeBucket;
    }

}
