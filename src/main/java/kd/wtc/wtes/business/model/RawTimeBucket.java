/*
 * Holds a list of time buckets as TimeBucketStd and answers filter queries over it. Every incoming
 * list goes through cast, so a list with an element that is not a TimeBucketStd fails with
 * ClassCastException when it is set. The filters build new lists and never change the held one.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.lang.NotNull;

public class RawTimeBucket {

	private List<TimeBucketStd> timeBuckets;

	public RawTimeBucket() {
	}

	public RawTimeBucket(List<? extends TieDataNodeStd> timeBuckets) {
		this.timeBuckets = cast(timeBuckets);
	}

	public static RawTimeBucket sorted(List<? extends TieDataNodeStd> timeBuckets) {
		return new RawTimeBucket(timeBuckets);
	}

	@NotNull
	public List<TimeBucketStd> filterByAttItemNumber(String number) {
		return timeBuckets.stream()
				.filter(tb -> tb.containsAttItemNumber(number))
				.collect(Collectors.toList());
	}

	@NotNull
	public List<TimeBucketStd> filterByShiftTbType(String shiftTimeBucketType) {
		// Compares the argument with the bucket position's code, so a null shiftTimeBucketType or
		// a bucket with no position throws NullPointerException.
		return timeBuckets.stream()
				.filter(tb -> shiftTimeBucketType.equals(tb.getTimeBucketPosition().code))
				.collect(Collectors.toList());
	}

	/**
	 * Always builds a new list, so later changes to the caller's list do not reach this holder; a
	 * null list throws NullPointerException.
	 */
	public static List<TimeBucketStd> cast(List<? extends TieDataNodeStd> tieDataNodes) {
		return tieDataNodes.stream().map(TimeBucketStd.class::cast).collect(Collectors.toList());
	}


	@NotNull
	public List<TimeBucketStd> getTimeBuckets() {
		return timeBuckets;
	}

	public void setTimeBuckets(List<? extends TieDataNodeStd> timeBuckets) {
		this.timeBuckets = cast(timeBuckets);
	}

	public TimeBucket filterByDateTime(LocalDateTime dateTime) {
		return null;
	}

	public List<TimeBucket> filterByDateTimeRange(LocalDateTime from, LocalDateTime to) {
		return null;
	}
}
