/*
 * The attributes a time bucket is matched on by date ranges and rules, shared by the bucket
 * payload and its data node.
 */
package kd.wtc.wtes.business.std.datanode;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;

public interface ITimeBucket {

    AttendanceBillTag getAttendanceBillTag();

    DateAttribute getDateAttribute();

    DateType getDateType();

    String getPunchCardTag();

    ShiftSpec getShiftSpec();

    ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty();

    TimeBucketPositionEnum getTimeBucketPosition();
}
