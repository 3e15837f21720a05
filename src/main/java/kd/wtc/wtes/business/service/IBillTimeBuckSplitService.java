/*
 * Splits attendance bills (business trip, leave, overtime) into time buckets along a person's
 * rostered shifts, so each bucket falls on one roster date.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.service.impl.BillTimeBuckSplitEnum;

public interface IBillTimeBuckSplitService {

    List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable, Iterable<DynamicObject> billSplitList,
                                                    BillTimeBuckSplitEnum timeBuckSplitEnum);
}
