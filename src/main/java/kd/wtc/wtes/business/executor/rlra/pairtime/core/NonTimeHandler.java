/*
 * Handles bills that have no time (whole-day or day-count bills) while a day is split into
 * time buckets: such a bill adds no time point of its own, an implementation decides what it adds.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.util.List;

import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.common.pairtime.AbstractCardPoint;

public interface NonTimeHandler {

    void dealNonTimeBill(List<AbstractCardPoint> cardPointList, AttBillTimeBucket attBill);
}
