/*
 * Exercises overtime in the daily calculation from the ot-trip overlay, checking Lena's OT hours
 * item 1050 and the rows in wtte_dailyotrecord. A baseline run expects the whole 2-hour bill to
 * count. A case table applies one edit to a punch or to the bill before running and expects fewer
 * seconds or none. A final test seeds a time cut and moves the bill to Friday to see the OT split
 * across days.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import static kd.wtc.wtes.business.engine.TieSampleRun.at;
import static kd.wtc.wtes.business.engine.TieSampleRun.daySeconds;
import static kd.wtc.wtes.business.engine.TieSampleRun.edit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * The daily calculation's overtime: Lena's audited OT bill (weekday OT, 18:00-20:00 on Mon 2026-11-02) against her
 * punches, the plan's OT rule (bill + punches, weekday date type) and time cut.
 */
class OtCompensationEvaluatorTest {

    private static final long LENA = 1001L;
    /**
     * The item id whose stored day seconds hold overtime.
     */
    private static final long OT_HOURS = 1050L;
    private static final LocalDate MON = LocalDate.of(2026, 11, 2);
    private static final LocalDate FRI = LocalDate.of(2026, 11, 6);

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        // Each test gets a new request over the reseeded overlay, so edits made in one test do not
        // carry into another.
        request = TieSampleRun.seed("executor/ot-trip-overlay.json");
    }

    @Test
    void auditedBillCoveredByPunchesGivesOtHoursAndDailyOtRecord() {
        TieSampleRun.runDone(request);

        // 7200 s is the whole 18:00-20:00 bill, because the punches cover it fully.
        assertEquals(Long.valueOf(7200L), daySeconds(LENA, MON, OT_HOURS));
        // The store holds exactly one detail row for this item, so no other day or person received
        // OT.
        assertEquals(1, TieSampleRun.rowsWhere("wtte_attrecorddetail", "attitemid", OT_HOURS).size());
        List<DynamicObject> records = InMemoryStore.rows("wtte_dailyotrecord");
        assertEquals(1, records.size());
        DynamicObject record = records.get(0);
        assertEquals(4852L, record.getLong("billentryid"));
        assertEquals(2001L, record.getLong("attfilebo"));
        assertEquals(MON, WTCDateUtils.toLocalDate(record.getDate("owndate")));
        assertEquals(7200L, record.getLong("ottime"));
        // Both times are equal because nothing trims the bill's time in this run.
        assertEquals(7200L, record.getLong("ottimeresult"));
    }

    static Stream<Arguments> otCases() {
        // Each case is a display name, an edit to the seeded data, and the expected seconds, or
        // null when no OT should be stored. For example, a clock-out at 19:30 leaves 18:00-19:30
        // covered, which is 5400 s.
        return Stream.of(
                Arguments.of("clock-out at 19:30 covers 1.5 h of the bill", (Runnable) () ->
                        edit("wtpm_multicard", 9002L, "entryentity", 1, r -> r.set("effectivepoint", at("2026-11-02 19:30:00"))), 5400L),
                Arguments.of("bill not audited", (Runnable) () ->
                        edit("wtom_overtimeapplybill", 4851L, null, 0, r -> r.set("billstatus", "B")), null),
                Arguments.of("bill entry cancelled", (Runnable) () ->
                        edit("wtom_overtimeapplybill", 4851L, "sdentry", 0, r -> r.set("cancelstatus", true)), null),
                Arguments.of("bill's OT type is not the rule's", (Runnable) () ->
                        edit("wtom_overtimeapplybill", 4851L, "sdentry", 0, r -> r.set("sdottype", 4832L)), null));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("otCases")
    void overtimeCountsOnlyAuditedBillTimeThePunchesCover(String name, Runnable change, Long expectedSeconds) {
        // The edit must happen before the run so that the calculation reads the changed rows.
        change.run();
        TieSampleRun.run(request);

        // assertEquals on Long lets a null expectation match a day with no stored OT item.
        assertEquals(expectedSeconds, daySeconds(LENA, MON, OT_HOURS));
        List<DynamicObject> records = InMemoryStore.rows("wtte_dailyotrecord");
        if (expectedSeconds == null) {
            // When no OT counts, no daily OT record is written at all, not even a zero one.
            assertEquals(0, records.size());
        } else {
            assertEquals(expectedSeconds.longValue(), records.get(0).getLong("ottimeresult"));
        }
    }

    /** A time cut ending at 19:00 gives the OT after 19:00 on Friday to Saturday, a rest day the weekday rule leaves out. */
    @Test
    void timeCutHandsOvertimePastTheCutToTheNextDay() {
        // Time cut 4821 has a fixed range ending at 68400 s after midnight (19 × 3600, i.e.
        // 19:00). The JSON is written with single quotes and turned into double quotes before
        // seeding.
        InMemoryStore.seed(("{'wtp_timecut':[{'id':4821,'number':'TC-19','name':'Cut at 19:00','entryentity':[{'id':4822,"
                + "'fixtimeentity':[{'id':4823,'begintime':0,'stagdate':'','endtime':68400,'etagdate':''}],"
                + "'afterdaterange':'{}','iscutattitem':true}]}]}").replace('\'', '"'));
        // Attaches the cut to OT plan 4801.
        edit("wtp_otplan", 4801L, null, 0, r -> r.set("timecut", 4821L));
        // Moves the bill and its entry to Friday 18:00-20:00.
        edit("wtom_overtimeapplybill", 4851L, null, 0, r -> {
            r.set("startdate", WTCDateUtils.toDate(FRI));
            r.set("enddate", WTCDateUtils.toDate(FRI));
        });
        edit("wtom_overtimeapplybill", 4851L, "sdentry", 0, r -> {
            r.set("otdutydate", WTCDateUtils.toDate(FRI));
            r.set("otstartdate", at("2026-11-06 18:00:00"));
            r.set("otenddate", at("2026-11-06 20:00:00"));
        });
        // A clock-out at 20:05 makes the punches cover the whole moved bill, so only the cut can
        // reduce it.
        edit("wtpm_multicard", 9006L, "entryentity", 1, r -> r.set("effectivepoint", at("2026-11-06 20:05:00")));
        TieSampleRun.run(request);

        // Only 18:00-19:00 (3600 s) stays on Friday, because the hour past the cut falls to
        // Saturday, which the weekday rule does not count.
        assertEquals(Long.valueOf(3600L), daySeconds(LENA, FRI, OT_HOURS));
        // Monday no longer has OT because the bill was moved away from it.
        assertNull(daySeconds(LENA, MON, OT_HOURS));
    }
}
