package kd.wtc.wtes.business.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Daily run with an accumulation formula over the sample: item 1080 accumulates the on-duty minutes (item 1040) over
 * three-day cycles from 2026-11-02, so 02..04 is cycle 1 and 05..06 the start of cycle 2.
 */
class AccumulateRecordSaveServiceImplTest {

    @Test
    void runningSumRestartsEachCycleAndPeriodHoldsTheCycleTotal() {
        run(null);

        // Lena is on duty 480 min a day; Tomas 480, 480, 463 (late Wed), 452 (left early Thu), 0 (no clock-out Fri)
        assertEquals("{2026-11-02=480/480, 2026-11-03=480/960, 2026-11-04=480/1440, 2026-11-05=480/480, "
                + "2026-11-06=480/960}", days(1001L).toString());
        assertEquals("{2026-11-02=480/480, 2026-11-03=480/960, 2026-11-04=463/1423, 2026-11-05=452/452, "
                + "2026-11-06=0/452}", days(1002L).toString());
        assertEquals("{1=1440, 2=960}", periods(1001L).toString());
        assertEquals("{1=1423, 2=452}", periods(1002L).toString());
        DynamicObject first = TieSampleRun.rowsWhere("wtte_accmtperiod", "periodnum", 1).get(0);
        assertEquals(LocalDate.of(2026, 11, 4), WTCDateUtils.toLocalDate(first.getDate("accmtactenddate")));
    }

    /** A second run over the stored results of the first replaces them: no doubled rows, no doubled sums. */
    @Test
    void recalculationReplacesStoredAccumulation() {
        run(null);
        DynamicObject[] records = InMemoryStore.rows("wtte_accmtrecord").toArray(new DynamicObject[0]);
        DynamicObject[] periods = InMemoryStore.rows("wtte_accmtperiod").toArray(new DynamicObject[0]);
        run(new DynamicObject[][]{records, periods});

        assertEquals(10, InMemoryStore.count("wtte_accmtrecord"));
        assertEquals(4, InMemoryStore.count("wtte_accmtperiod"));
        assertEquals("{1=1440, 2=960}", periods(1001L).toString());
        assertEquals("480/1440", days(1001L).get(LocalDate.of(2026, 11, 4)));
    }

    /** Seeds sample + overlay (+ rows stored by an earlier run) and runs a fresh sub-task. */
    private static void run(DynamicObject[][] stored) {
        TieRequestStd request = TieSampleRun.seed("storage/accmt-overlay.json");
        if (stored != null) {
            InMemoryStore.save("wtte_accmtrecord", stored[0]);
            InMemoryStore.save("wtte_accmtperiod", stored[1]);
        }
        TieSampleRun.runFilesOk(request);
    }

    private static Map<LocalDate, String> days(long employeeId) {
        Map<LocalDate, String> res = new TreeMap<>();
        for (DynamicObject row : TieSampleRun.rowsWhere("wtte_accmtrecord", "employeeid", employeeId)) {
            res.put(WTCDateUtils.toLocalDate(row.getDate("owndate")), row.getBigDecimal("recordvalue").stripTrailingZeros()
                    .toPlainString() + "/" + row.getBigDecimal("valuelong").stripTrailingZeros().toPlainString());
        }
        return res;
    }

    private static Map<Integer, String> periods(long employeeId) {
        Map<Integer, String> res = new TreeMap<>();
        List<DynamicObject> rows = TieSampleRun.rowsWhere("wtte_accmtperiod", "employeeid", employeeId);
        for (DynamicObject row : rows) {
            res.put(row.getInt("periodnum"), row.getBigDecimal("valuelong").stripTrailingZeros().toPlainString());
        }
        return res;
    }
}
