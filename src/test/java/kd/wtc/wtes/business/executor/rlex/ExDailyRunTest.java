/*
 * Runs the daily calculation with the exception phase over the rlex overlay and checks the rows
 * written to wtte_exrecord. Before runDone, a test may rewrite the first entry of exception config
 * 9322 or seed exception confirmations into the in-memory store. Afterwards, records() reloads a
 * person's rows keyed by attendance item. assertRecord checks date, exception type, value and
 * filter type together.
 */
package kd.wtc.wtes.business.executor.rlex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Daily run with the exception phase (EX_1050_S: ExAbnormalEvaluator, ExRoundEvaluator) over the sample: the exception
 * scheme of both files has three configs (late, early leave rounded to half hours, missing clock-out as half a day).
 */
class ExDailyRunTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/rlex/ex-overlay.json");
    }

    @Test
    void dailyRunStoresTomasExceptionsAndNoneForLena() {
        TieSampleRun.runDone(request);

        TieSampleRun.assertFilesOk();
        // Lena (1001) trips none of the three configs, so no exception row is written for her.
        assertTrue(TieSampleRun.rowsWhere("wtte_exrecord", "employee", 1001L).isEmpty());
        // result items (filter 1) and the measured originals (filter 3), by item id
        Map<Long, DynamicObject> tomas = records(1002L);
        // Tomas has one late, one early-leave and one missing-clock-out day, and each gives a pair
        // of rows, which makes six.
        assertEquals(6, tomas.size());
        assertRecord(tomas.get(1111L), "2026-11-04", 9331L, "17", "1");
        assertRecord(tomas.get(1101L), "2026-11-04", 9331L, "17", "3");
        assertRecord(tomas.get(1112L), "2026-11-05", 9332L, "30", "1");
        // attitemorvalue keeps the unrounded 28 minutes, while attitemvalue holds 30 after
        // rounding to half hours.
        assertEquals(0, new BigDecimal("28").compareTo(tomas.get(1112L).getBigDecimal("attitemorvalue")));
        assertRecord(tomas.get(1102L), "2026-11-05", 9332L, "28", "3");
        // The missing clock-out is measured as 480 but stored as a result of 0.5, half a day.
        assertRecord(tomas.get(1113L), "2026-11-06", 9333L, "0.5", "1");
        assertRecord(tomas.get(1103L), "2026-11-06", 9333L, "480", "3");
        DynamicObject late = tomas.get(1111L);
        // The late record carries its punch pair and process ids, and confirmstatus "0" because
        // nothing confirmed it in this run.
        assertEquals(9501L, late.getLong("punchcardpair"));
        assertEquals(9371L, late.getLong("exprocessid"));
        assertEquals("0", late.getString("confirmstatus"));
    }

    /**
     * The early-leave entry (28 min on Thursday) under each deal type / method: not above the threshold (no result
     * item), ladder rounded, ladder appointed in hours.
     */
    @ParameterizedTest
    @CsvSource({
            "A,,   >, 1800, 9401, ,    ,       ",
            "B,A, >=,    0, 9401, ,    ,     30",
            "B,B, >=,    0, 0,    hour, 1,   60"})
    void earlyLeaveResultFollowsDealTypeAndMethod(String dealType, String dealMethod, String are, int threshold,
                                                   long roundRule, String unit, String timeValue, String minutes) {
        // Every field of entry 0 is overwritten so that each CSV row fully decides the outcome;
        // the range runs up to 86400 seconds, a whole day. Row A: 28 min is 1680 s, which is not
        // above 1800, so no result item is written. Row B/A: rule 9401 rounds the 28 to 30. Row
        // B/B: the appointed value is 1 hour, stored as 60.
        TieSampleRun.edit("wtp_exconfig", 9322L, "entryentity", 0, entry -> {
            entry.set("dealtype", dealType);
            entry.set("dealmethod", dealMethod);
            entry.set("are", are);
            entry.set("culvalue", new BigDecimal(threshold));
            entry.set("logic", "and");
            entry.set("bre", "<=");
            entry.set("maxvalue", new BigDecimal(86400));
            entry.getDynamicObject("roundrule").set("id", roundRule);
            entry.set("appointunit", unit);
            // An empty CSV cell arrives as null, so rows without a time value clear timevalue
            // instead of parsing it.
            entry.set("timevalue", timeValue == null ? null : new BigDecimal(timeValue));
        });
        TieSampleRun.runDone(request);

        DynamicObject early = records(1002L).get(1112L);
        // A null minutes value means this row expects no result item for 1112 at all.
        if (minutes == null) {
            assertEquals(null, early);
        } else {
            // compareTo ignores scale, so a stored 30.00 matches the expected "30"; the row is
            // printed if the check fails.
            assertEquals(0, new BigDecimal(minutes).compareTo(early.getBigDecimal("attitemvalue")), early.toString());
        }
    }

    @Test
    void unknownDealTypeFailsTheFileWithTheConfigNumber() {
        // "C" is not one of the deal types (A, B) that the parameterized cases use.
        TieSampleRun.edit("wtp_exconfig", 9322L, "entryentity", 0, entry -> entry.set("dealtype", "C"));
        TieSampleRun.runDone(request);

        DynamicObject tomas = TieSampleRun.rowsWhere("wtbs_taskdetail", "employeeid", 1002L).get(0);
        // Tomas's file, which uses config 9322, ends in state C with the config number in exinfo,
        // while Lena's file still reaches B.
        assertEquals("C", tomas.getString("taskdetailstate"));
        assertTrue(tomas.getString("exinfo").contains("EXC-EARLY"), tomas.getString("exinfo"));
        assertEquals("B", TieSampleRun.rowsWhere("wtbs_taskdetail", "employeeid", 1001L).get(0).getString("taskdetailstate"));
    }

    /** A latest confirmation of the same person, day, punch pair, item and value confirms the record; another value does not. */
    @Test
    void confirmationWithTheSameValueIsCarriedIntoTheRecord() {
        // Confirmation 9801 matches the late record on person, day, pair 9501, item 1111 and value
        // 17, so it confirms it. Confirmation 9802 gives 28 for item 1112, whose stored value is
        // the rounded 30, so that record stays at "0".
        InMemoryStore.seed("{\"wtte_exrecordconfirm\":["
                + "{\"id\":9801,\"employee\":{\"id\":1002},\"recorddate\":\"2026-11-04\",\"punchcardpair\":{\"id\":9501},"
                + "\"attitemid\":{\"id\":1111},\"attitemvalue\":17,\"islatest\":true,\"operatetype\":\"1\"},"
                + "{\"id\":9802,\"employee\":{\"id\":1002},\"recorddate\":\"2026-11-05\",\"punchcardpair\":{\"id\":9501},"
                + "\"attitemid\":{\"id\":1112},\"attitemvalue\":28,\"islatest\":true,\"operatetype\":\"1\"}]}");
        TieSampleRun.runDone(request);

        Map<Long, DynamicObject> tomas = records(1002L);
        assertEquals("1", tomas.get(1111L).getString("confirmstatus"));
        assertEquals(9801L, tomas.get(1111L).getLong("exrecordconfirmid"));
        assertEquals("0", tomas.get(1112L).getString("confirmstatus"));
    }

    /**
     * HashMap.put replaces earlier rows with the same item id, so only the last row per item is
     * kept; the assertions expect each item once per person.
     */
    private static Map<Long, DynamicObject> records(long employeeId) {
        Map<Long, DynamicObject> res = new HashMap<>();
        for (DynamicObject row : TieSampleRun.rowsWhere("wtte_exrecord", "employee", employeeId)) {
            res.put(row.getLong("attitemid"), row);
        }
        return res;
    }

    private static void assertRecord(DynamicObject row, String day, long exType, String value, String filterType) {
        // Both sides are compared as LocalDate, so the check is by calendar day.
        assertEquals(LocalDate.parse(day), WTCDateUtils.toLocalDate(row.getDate("recorddate")));
        assertEquals(exType, row.getLong("exattributeid"));
        // compareTo makes "17" equal to 17.00, and the row text becomes the failure message.
        assertEquals(0, new BigDecimal(value).compareTo(row.getBigDecimal("attitemvalue")), row.toString());
        assertEquals(filterType, row.getString("filtertype"));
    }
}
