package kd.wtc.wtes.business.exporter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Daily line error path and period drop-out clearing: the late formula refuses Tomas's Friday (no clock-out), so his
 * line breaks there. Rows stored before the run (10-30, 11-09; totals of October and December) are seeded.
 */
class TieLineExporterStdImplTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/formula/formula-overlay.json", "exporter/error-day.json");
    }

    @Test
    void lineErrorClearsOnlyTheFailedFilesProductsFromTheErrorDateOn() {
        TieSampleRun.run(request);

        DynamicObject tomas = TieSampleRun.rowsWhere("wtbs_taskdetail", "attfileboid", 2002L).get(0);
        assertEquals("C", tomas.getString("taskdetailstate"));
        assertTrue(tomas.getString("exinfo").contains("no clock-out"), tomas.getString("exinfo"));
        assertEquals("B", TieSampleRun.rowsWhere("wtbs_taskdetail", "attfileboid", 2001L).get(0).getString("taskdetailstate"));
        // Tomas: the days before the error are kept (the earlier 10-30 and this run's Mon-Thu), the later 11-09 is gone
        assertEquals(days("10-30", "11-02", "11-03", "11-04", "11-05"), days(1002L));
        assertEquals(days("10-30", "11-02", "11-03", "11-04", "11-05", "11-06", "11-09"), days(1001L));
        assertTrue(TieSampleRun.rowsWhere("wtte_attrecorddetail", "attmain", 9104L).isEmpty());
        assertEquals(1, TieSampleRun.rowsWhere("wtte_attrecorddetail", "attmain", 9102L).size());
        // clearSummaryItem: the failed person's totals after his summarised period (December) are deleted
        assertTrue(TieSampleRun.rowsWhere("wtte_atttotalbase", "id", 9201L).isEmpty());
        assertTrue(TieSampleRun.rowsWhere("wtte_atttotaldetail", "attmain", 9201L).isEmpty());
        assertEquals(1, TieSampleRun.rowsWhere("wtte_atttotalbase", "id", 9202L).size());
        assertEquals(1, TieSampleRun.rowsWhere("wtte_atttotalbase", "id", 9203L).size());
        assertEquals(1, TieSampleRun.rowsWhere("wtte_atttotaldetail", "attmain", 9203L).size());
    }

    private static Set<LocalDate> days(long employeeId) {
        return TieSampleRun.dayItems(employeeId).keySet();
    }

    private static Set<LocalDate> days(String... monthDays) {
        Set<LocalDate> res = new TreeSet<>();
        Arrays.stream(monthDays).forEach(d -> res.add(LocalDate.parse("2026-" + d)));
        return res;
    }
}
