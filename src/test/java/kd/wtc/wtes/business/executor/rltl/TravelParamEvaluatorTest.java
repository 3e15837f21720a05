/*
 * Checks Tomas's trip hours item 1060 on Tuesday in the daily calculation from the ot-trip
 * overlay. Each case applies one edit, to the trip bill or to an OT bill and data source 8804,
 * runs the request and compares the stored day seconds with the expected value, where null means
 * nothing is stored. A fresh overlay is seeded before each case.
 */
package kd.wtc.wtes.business.executor.rltl;

import static kd.wtc.wtes.business.engine.TieSampleRun.at;
import static kd.wtc.wtes.business.engine.TieSampleRun.daySeconds;
import static kd.wtc.wtes.business.engine.TieSampleRun.edit;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * The daily calculation's business trips: Tomas's audited one-day trip (Tue 2026-11-03 09:00-18:00) against the plan's
 * trip rule (domestic trips, from the bill) and the trip data source (work time under a trip bill).
 */
class TravelParamEvaluatorTest {

    private static final long TOMAS = 1002L;
    private static final long TRIP_HOURS = 1060L;
    private static final LocalDate TUE = LocalDate.of(2026, 11, 3);

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/ot-trip-overlay.json");
    }

    /**
     * The first case yields 7200 s for a three-hour wall-clock window because only work time
     * inside the trip counts. The second expects nothing from an unaudited bill. The third expects
     * 21600 s once time also under an OT bill is excluded.
     */
    static Stream<Arguments> tripCases() {
        return Stream.of(
                Arguments.of("trip 11:00-14:00 counts its work time only", (Runnable) () ->
                        edit("wtam_busitripbill", 4951L, "entryentity", 0, r -> {
                            r.set("startdate", at("2026-11-03 11:00:00"));
                            r.set("enddate", at("2026-11-03 14:00:00"));
                        }), 7200L),
                Arguments.of("trip bill not audited", (Runnable) () ->
                        edit("wtam_busitripbill", 4951L, null, 0, r -> r.set("billstatus", "B")), null),
                Arguments.of("source excludes trip time also under an OT bill (16:00-18:00)", (Runnable) () -> {
                    // OT bill 4851 is reassigned to Tomas's file 2002 and to Tuesday, so that its
                    // 16:00-18:00 entry overlaps the trip.
                    edit("wtom_overtimeapplybill", 4851L, null, 0, r -> {
                        r.set("employee", TOMAS);
                        r.set("attfile", 2002L);
                        r.set("startdate", at("2026-11-03 00:00:00"));
                        r.set("enddate", at("2026-11-03 00:00:00"));
                    });
                    edit("wtom_overtimeapplybill", 4851L, "sdentry", 0, r -> {
                        r.set("otdutydate", at("2026-11-03 00:00:00"));
                        r.set("otstartdate", at("2026-11-03 16:00:00"));
                        r.set("otenddate", at("2026-11-03 18:00:00"));
                    });
                    // Adds condition c3, which excludes time tagged 1010_S, and adds it to the
                    // expression. String.replace changes every occurrence, so this assumes the
                    // conditions text has a single "]" and a single "c1 and c2".
                    edit("wtbd_dasoconf", 8804L, null, 0, r -> r.set("conditions", r.getString("conditions")
                            .replace("]", ", {\"name\": \"c3\", \"param\": \"attendancebilltag\", \"operators\": \"!=\", \"value\": \"1010_S\"}]")
                            .replace("c1 and c2", "c1 and c2 and c3")));
                }, 21600L));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("tripCases")
    void tripHoursFollowTheAuditedBillAndTheRule(String name, Runnable change, Long expectedSeconds) {
        // The edit runs before the run so the calculation reads the changed rows.
        change.run();
        TieSampleRun.run(request);

        // A null expectation matches a day with no stored trip seconds.
        assertEquals(expectedSeconds, daySeconds(TOMAS, TUE, TRIP_HOURS));
    }
}
