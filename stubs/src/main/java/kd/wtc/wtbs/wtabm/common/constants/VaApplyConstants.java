/* Stand-in for the wtbs base module: field lists of the leave bill (wtabm_vaapply). */
package kd.wtc.wtbs.wtabm.common.constants;

public final class VaApplyConstants {

    /** Header and entry fields a leave-bill query selects. */
    public static final String VABILL_PROPERTIES = "id,boid,billno,billstatus,parentid,attfile,attfilebasef7,employee,org,"
            + "startdate,enddate,entryentity,entryentity.id,entryentity.entrystartdate,entryentity.entryenddate";

    private VaApplyConstants() {
    }
}
