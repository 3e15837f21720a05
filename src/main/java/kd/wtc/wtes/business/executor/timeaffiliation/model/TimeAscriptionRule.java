/*
 * One version of a time ascription rule (wtp_mhsascription): to which date the time of a shift
 * that crosses midnight belongs, on ordinary days and on holidays. SHIFT_START_DAY ("1") gives it
 * to the day the shift is rostered on, SHIFT_END_DAY ("2") to the day the shift ends on.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class TimeAscriptionRule extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = -1183026316213442315L;

    public static final String SHIFT_START_DAY = "1";

    public static final String SHIFT_END_DAY = "2";

    private final String ordinaryAscription;

    private final String holidayAscription;

    public TimeAscriptionRule(TimeSeqInfo timeSeqInfo, String ordinaryAscription, String holidayAscription) {
        super(timeSeqInfo);
        this.ordinaryAscription = ordinaryAscription == null ? SHIFT_START_DAY : ordinaryAscription;
        this.holidayAscription = holidayAscription == null ? SHIFT_START_DAY : holidayAscription;
    }

    public String getOrdinaryAscription() {
        return ordinaryAscription;
    }

    public String getHolidayAscription() {
        return holidayAscription;
    }
}
