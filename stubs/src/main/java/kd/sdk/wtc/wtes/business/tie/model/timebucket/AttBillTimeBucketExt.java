/* Stand-in for the extension SDK (kd.sdk.wtc): view of one time bucket cut from a leave/trip/overtime bill. */
package kd.sdk.wtc.wtes.business.tie.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;

public interface AttBillTimeBucketExt {
    DynamicObject getEntryRowDy();

    long getId();

    long getBillId();

    Long getCompenTypeId();

    String getNumber();

    String getBillTypeBig();

    long getBillType();

    LocalDate getRosterDate();

    LocalDateTime getStartTime();

    LocalDateTime getEndTime();

    long getAttPersonId();

    int getCompenType();

    String getBillNonPlan();

    Long getDuration();

    String getType();
}
