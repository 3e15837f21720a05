/*
 * One version of a business-trip rule (wtp_tarvelrule) with its rows.
 */
package kd.wtc.wtes.business.model.rltl;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class TravelRule extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -7395587066011093208L;

    /**
     * Starts as an empty list, so getTravelEntries returns no null unless a caller passes null to
     * the setter.
     */
    private List<TravelEntry> travelEntries = Collections.emptyList();

    /**
     * Id and number go into the inherited fields after the parent has taken the time-seq info.
     */
    public TravelRule(long id, String number, TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
        this.id = id;
        this.number = number;
    }

    public List<TravelEntry> getTravelEntries() {
        return travelEntries;
    }

    /**
     * Stores the given list as is, without copying it.
     */
    public void setTravelEntries(List<TravelEntry> travelEntries) {
        this.travelEntries = travelEntries;
    }
}
