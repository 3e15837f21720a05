/* Stand-in for the extension SDK (kd.sdk.wtc): the calculation request as seen by extension code. */
package kd.sdk.wtc.wtes.business.tie.model.init;

import java.time.LocalDate;

public interface TieRequestExt {
    LocalDate getStartDate();

    LocalDate getEndDate();
}
