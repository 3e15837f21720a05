/*
 * The record revisions of a run (init key ATT_RECORD_TRIM). Each period revision is placed in
 * the person's period that contains its start date, so revisions can be asked for by adjustment
 * type and period.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;

public class AttRecordTrimData {

    private final AttRecordTrim attRecordTrim;

    public AttRecordTrimData(AttRecordTrim attRecordTrim, AttPeriodTable attPeriodTable) {
        this.attRecordTrim = attRecordTrim;
        for (AttRecordAdjust adjust : attRecordTrim.getAttPeriodRecordAdjustList()) {
            Optional<PerAttPeriod> period = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(adjust.getAttPersonId(),
                    WTCDateUtils.toDate(adjust.getStartDate()));
            period.ifPresent(perAttPeriod -> adjust.setPerAttPeriodId(perAttPeriod.getId()));
        }
    }

    public AttRecordTrim getAttRecordTrim() {
        return attRecordTrim;
    }

    /**
     * The period revisions of the type whose start date lies in one of the periods of the
     * period's person.
     */
    public List<AttRecordAdjust> getAttRecordAdjust(List<PerAttPeriod> periods, String trimType) {
        List<AttRecordAdjust> result = new ArrayList<>();
        for (AttRecordAdjust adjust : attRecordTrim.getAttPeriodRecordAdjustList()) {
            if (trimType == null || !trimType.equals(adjust.getTrimType()) || adjust.getStartDate() == null) {
                continue;
            }
            Date start = WTCDateUtils.toDate(adjust.getStartDate());
            for (PerAttPeriod period : periods) {
                if (period.getEmployeeId() == adjust.getAttPersonId()
                        && period.getPerAttBeginDate().compareTo(start) <= 0 && period.getPerAttEndDate().compareTo(start) >= 0) {
                    result.add(adjust);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The period revisions of the type by the id of the period they fall in; revisions outside
     * every loaded period are left out.
     */
    public Map<String, List<AttRecordAdjust>> getPeriodAdjustRecordMap(String trimType) {
        Map<String, List<AttRecordAdjust>> result = new LinkedHashMap<>();
        for (AttRecordAdjust adjust : attRecordTrim.getAttPeriodRecordAdjustList()) {
            if (adjust.getPerAttPeriodId() != null && trimType != null && trimType.equals(adjust.getTrimType())) {
                result.computeIfAbsent(adjust.getPerAttPeriodId(), key -> new ArrayList<>()).add(adjust);
            }
        }
        return result;
    }
}
