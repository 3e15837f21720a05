/* Stand-in for the extension SDK (kd.sdk.wtc): the attendance-period summary context as seen by extension code. */
package kd.sdk.wtc.wtes.business.tie.core.chain.period;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.attenperson.EmployeeInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

public interface TieAttPeriodContextExt {
    TieRequestExt getTieRequestExt();

    List<TieAttSubjectExt> getAttSubjects();

    List<PerAttPeriodExt> getPerAttPeriodList();

    EmployeeInfoExt getEmployeeInfoByPerAttPeriodId(Long primaryId);

    AttFileExt getAttFileByPerAttPeriodId(Long primaryId);

    AttItemSpecExt getAttItemSpecExt(Long bid, Long primaryId);

    Map<String, Object> getInitMap();

    Object getExtInItData();
}
