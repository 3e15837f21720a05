/* Stand-in for the extension SDK (kd.sdk.wtc): the date range of a calculation request. */
package kd.sdk.wtc.wtes.business.tie.model.init;

import java.time.LocalDate;

public interface TieRequestBaseExt {
    LocalDate getStartDate();

    LocalDate getEndDate();
}
