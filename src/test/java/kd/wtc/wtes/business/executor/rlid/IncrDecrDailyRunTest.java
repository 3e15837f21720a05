package kd.wtc.wtes.business.executor.rlid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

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
 * Daily run with the increase/decrease plan of both files: a day config takes 0.5 h of SHORT_DAY_HOURS (1081) off each
 * day whose actual hours (1040) are under 8, a period config adds a 2 h FULL_TIME_BONUS (1082) to a period whose
 * actual hours pass 35. Tomas (1002) is short on Wed, Thu and Fri (31.25 h in all), Lena (1001) works 8 h a day.
 */
class IncrDecrDailyRunTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/rlid/incrdecr-overlay.json");
    }

    @Test
    void dailyRunStoresShortDayDeductionsAndPeriodBonus() {
        run();

        Map<LocalDate, BigDecimal> tomas = incrDecr(1002L, 1081L);
        assertEquals(3, tomas.size(), tomas.toString());
        for (LocalDate day : new LocalDate[]{LocalDate.of(2026, 11, 4), LocalDate.of(2026, 11, 5), LocalDate.of(2026, 11, 6)}) {
            assertEquals(0, new BigDecimal("-0.5").compareTo(tomas.get(day)), day + ": " + tomas);
        }
        DynamicObject wed = TieSampleRun.rowsWhere("wtte_attincrdecr", "employeeid", 1002L).get(0);
        assertEquals(2002L, wed.getLong("attfileid"));
        assertEquals(-1800L, wed.getLong("valuesecond"));
        assertTrue(TieSampleRun.rowsWhere("wtte_attincrdecr", "employeeid", 1001L).isEmpty());
        // the deductions are result items of the day records too, and summed in the period
        assertEquals(-1800L, TieSampleRun.daySeconds(1002L, LocalDate.of(2026, 11, 5), 1081L));
        assertTotal("-1.5", 1002L, 1081L);
        assertTotal("2", 1001L, 1082L);
        assertTotal(null, 1002L, 1082L);
    }

    /**
     * Rows run in order and later rows read earlier results: the second row adds 1 h to 1081 when 1081 is above 0
     * after the first, so an added 0.5 h grows to 1.5 h.
     */
    @Test
    void dayRowsAddAndLaterRowsSeeEarlierResults() {
        seedConf(9611, "1", entry(1, "L1", limit(1, 1040, "<", "8", "L1"), result(1, 1081, "A", "0.5")),
                entry(2, "L1", limit(2, 1081, ">", "0", "L1"), result(2, 1081, "A", "1")));
        run();

        Map<LocalDate, BigDecimal> tomas = incrDecr(1002L, 1081L);
        assertEquals(3, tomas.size(), tomas.toString());
        assertEquals(0, new BigDecimal("1.5").compareTo(tomas.get(LocalDate.of(2026, 11, 5))), tomas.toString());
        assertTrue(incrDecr(1001L, 1081L).isEmpty());
    }

    /**
     * The row's logic joins its limits: both must hold with "and" (scheduled hours are not above 8), one with "or";
     * "and" binds tighter than "or".
     */
    @ParameterizedTest
    @CsvSource({"L1 and L2, 0", "L1 or L2, 3", "L2 and L1 or L1, 3"})
    void rowLogicJoinsTheLimits(String logic, int tomasDays) {
        seedConf(9611, "1", entry(1, logic, limit(1, 1040, "<", "8", "L1") + "," + limit(3, 1011, ">", "8", "L2"),
                result(1, 1081, "B", "0.5")));
        run();

        assertEquals(tomasDays, incrDecr(1002L, 1081L).size());
        assertTrue(incrDecr(1001L, 1081L).isEmpty());
    }

    /**
     * The period rule reads the period's sums, including the daily deductions (Tomas -1.5 h, Lena none), and its
     * rows see earlier results too: a 2 h cut below -1 h of deductions, then +0.5 h while the bonus is below 0.
     */
    @Test
    void periodRuleReadsDailyResultsAndEarlierRows() {
        seedConf(9612, "2", entry(1, "L1", limit(1, 1081, "<", "-1", "L1"), result(1, 1082, "B", "2")),
                entry(2, "L1", limit(2, 1082, "<", "0", "L1"), result(2, 1082, "A", "0.5")));
        run();

        assertTotal("-1.5", 1002L, 1082L);
        assertTotal(null, 1001L, 1082L);
    }

    private static void seedConf(long id, String suitType, String... entries) {
        InMemoryStore.seed("{\"wtp_incdecconf\":[{\"id\":" + id + ",\"boid\":" + id + ",\"number\":\"IDC-" + id
                + "\",\"bsed\":\"2020-01-01\",\"bsled\":\"2999-12-31\",\"suittype\":\"" + suitType
                + "\",\"entryentity\":[" + String.join(",", entries) + "]}]}");
    }

    private static String entry(int no, String logic, String limits, String results) {
        return "{\"id\":" + (97000 + no) + ",\"logicstr\":\"" + logic + "\",\"condsubentryentity\":[" + limits
                + "],\"resultsubentryentity\":[" + results + "]}";
    }

    private static String limit(int no, long item, String rel, String value, String limitNo) {
        return "{\"id\":" + (97100 + no) + ",\"condattitem\":[{\"fbasedataid\":{\"id\":" + item + "}}],\"condrel\":\""
                + rel + "\",\"condvalue\":" + value + ",\"limitno\":\"" + limitNo + "\"}";
    }

    private static String result(int no, long item, String rel, String value) {
        return "{\"id\":" + (97200 + no) + ",\"resultitem\":{\"id\":" + item + "},\"resultvalue\":" + value
                + ",\"resultrel\":\"" + rel + "\"}";
    }

    private void run() {
        TieSampleRun.runDone(request);
        TieSampleRun.assertFilesOk();
    }

    /** Day -> stored wtte_attincrdecr value of the person's item. */
    static Map<LocalDate, BigDecimal> incrDecr(long employeeId, long item) {
        Map<LocalDate, BigDecimal> res = new TreeMap<>();
        for (DynamicObject row : TieSampleRun.rowsWhere("wtte_attincrdecr", "employeeid", employeeId)) {
            if (row.getLong("attitemid") == item) {
                res.put(WTCDateUtils.toLocalDate(row.getDate("owndate")), row.getBigDecimal("valuelong"));
            }
        }
        return res;
    }

    static void assertTotal(String expected, long employeeId, long item) {
        BigDecimal actual = TieSampleRun.totals(employeeId).get(item);
        if (expected == null) {
            assertEquals(null, actual);
        } else {
            assertEquals(0, new BigDecimal(expected).compareTo(actual), "item " + item + ": " + actual);
        }
    }
}
