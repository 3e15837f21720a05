/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of one logical card (punch) point. */
package kd.sdk.wtc.wtes.business.tie.model.card;

import java.time.LocalDateTime;

public interface LogicCardExt {
    long getAttPersonId();

    LocalDateTime getEffectiveCardPoint();

    LocalDateTime getCardPointSupposed();

    Long getTimeZoneId();

    int getTimeDiff();

    int getSeq();
}
