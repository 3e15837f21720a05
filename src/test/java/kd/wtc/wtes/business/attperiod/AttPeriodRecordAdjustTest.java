package kd.wtc.wtes.business.attperiod;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * The period totals of the sample with the overlay's period steps (sum, trim, reset, move, formula) and Tomas's period
 * revisions: trims of +2 h and +0.5 h on scheduled hours (1011), a reset of original hours (1020) to 30,
 * a move of 1.25 h from actual hours (1040) to adjusted hours (1070), and a not effective trim of +100 h.
 */
class AttPeriodRecordAdjustTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/formula/formula-overlay.json", "attperiod/revisions.json");
    }

    @Test
    void revisionsAndPeriodFormulaShapeTheTotals() {
        TieSampleRun.run(request);

        Map<Long, BigDecimal> tomas = TieSampleRun.totals(1002L);
        Map<Long, BigDecimal> lena = TieSampleRun.totals(1001L);
        assertAll(
                () -> assertTotal("42.5", tomas, 1011L),   // 40 + 2 + 0.5, the inactive trim ignored
                () -> assertTotal("30", tomas, 1020L),     // reset replaces 32
                () -> assertTotal("30", tomas, 1040L),     // 31.25 - 1.25 moved out
                () -> assertTotal("1.25", tomas, 1070L),   // moved in: a total created for the target item
                () -> assertTotal("12.5", tomas, 1060L),   // period formula on the adjusted totals: 42.5 - 30
                () -> assertTotal("525", tomas, 1050L),    // daily late minutes summed: 17 + 28 + 480
                () -> assertTotal("40", lena, 1011L),
                () -> assertTotal("0", lena, 1060L));
        // one adjustment record per applied revision, with the values before and after
        assertEquals(4, TieSampleRun.rowsWhere("wtte_periodmovedetail", "attfilebase", 2102L).size());
        DynamicObject move = TieSampleRun.rowsWhere("wtte_periodmovedetail", "revisionhisid", 4953L).get(0);
        assertAll(
                () -> assertEquals(0, new BigDecimal("31.25").compareTo(move.getBigDecimal("valuebefore"))),
                () -> assertEquals(0, new BigDecimal("30").compareTo(move.getBigDecimal("valueafter"))),
                () -> assertEquals(0, new BigDecimal("1.25").compareTo(move.getBigDecimal("valueafterto"))));
    }

    /**
     * A second move from the same source into an item that already has a total (original hours, 1020, reset to
     * 30): both targets keep what was moved in, and the source loses both amounts.
     */
    @Test
    void secondMoveIntoAnExistingTotalKeepsBothTargets() {
        InMemoryStore.seed("{\"wtte_revisionhis\":[{\"id\":4956,\"revisiontype\":\"period\",\"adjusttype\":\"move\","
                + "\"startdate\":\"2026-11-01\",\"enddate\":\"2026-11-30\",\"attfilebase\":{\"id\":2102,\"employee\":{\"id\":1002}},"
                + "\"attitem\":{\"id\":1040,\"name\":\"item 1040\",\"unit\":\"hour\"},\"attitemto\":{\"id\":1020},"
                + "\"revisionentryid\":5056,\"value\":0.5,\"datastatus\":\"1\",\"modifier\":{\"id\":9001}}]}");
        TieSampleRun.run(request);

        Map<Long, BigDecimal> tomas = TieSampleRun.totals(1002L);
        assertAll(
                () -> assertTotal("29.5", tomas, 1040L),
                () -> assertTotal("1.25", tomas, 1070L),
                () -> assertTotal("30.5", tomas, 1020L));
    }

    private static void assertTotal(String expected, Map<Long, BigDecimal> totals, long item) {
        BigDecimal actual = totals.get(item);
        assertEquals(0, new BigDecimal(expected).compareTo(actual == null ? BigDecimal.ZERO : actual),
                "item " + item + ": " + actual);
    }
}
