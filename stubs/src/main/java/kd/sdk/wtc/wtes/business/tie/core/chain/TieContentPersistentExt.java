/* Stand-in for the extension SDK (kd.sdk.wtc): the context handed to plugins before daily results are saved. */
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;

public interface TieContentPersistentExt {
    AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate);

    RosterExt getRosterExt(long attPersonId, LocalDate chainDate);

    AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate);

    Object getExtInitData();

    EmployeeInfoExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate);

    List<LogicCardExt> getLogicCardByPersonIdAndDate(long attPersonId, LocalDate chainDate);
}
