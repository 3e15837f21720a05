/*
 * Runs the sample with the trim overlay and checks that two stacked revisions of one day set
 * Lena's on-duty value, leave neighbouring days as they were, and are each stored as one
 * before/after move row. Day values are read in seconds, while move rows and the period total are
 * in hours.
 */
package kd.wtc.wtes.business.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;

/**
 * Daily run with a day-revision step (AttDayRecordTrimEvaluator) over the sample: Lena's on-duty hours (item 1040) of
 * Wed 2026-11-04 are revised by -0.5 h and then +0.25 h (wtte_revisionhis 9701, 9702).
 */
class AttRecordTrimDaySaveServiceImplTest {

    private static final LocalDate WED = LocalDate.of(2026, 11, 4);

    @Test
    void dayRevisionsReplaceTheItemValueAndRecordBeforeAndAfter() {
        TieSampleRun.runFilesOk(TieSampleRun.seed("storage/trim-overlay.json"));

        // 27900 s is 7.75 h, which is 8 h, then minus 0.5 h, then plus 0.25 h.
        assertEquals(27900L, TieSampleRun.daySeconds(1001L, WED).get(1040L));
        // Days next to the revised one keep the full 28800 s (8 h): Lena's Tuesday here, and
        // employee 1002's item 1020 on Thursday below.
        assertEquals(28800L, TieSampleRun.daySeconds(1001L, WED.minusDays(1)).get(1040L));
        assertEquals(28800L, TieSampleRun.daySeconds(1002L, WED.plusDays(1)).get(1020L));
        // The revisions chain: the second starts from 7.5, the result of the first, so both must
        // be applied in order.
        assertMove(9701L, "-0.5", "8", "7.5");
        assertMove(9702L, "0.25", "7.5", "7.75");
        // the period total sums the revised day once: 4 x 8 h + 7.75 h
        BigDecimal onDuty = TieSampleRun.totals(1001L).get(1040L);
        // compareTo ignores scale, so a total such as 39.750 still passes where BigDecimal.equals
        // would fail.
        assertEquals(0, new BigDecimal("39.75").compareTo(onDuty), onDuty.toString());
    }

    /**
     * Expects exactly one move row per revision id, dated Wednesday, on item 1040 of file base
     * 2001, with the change, the value before and the value after compared without regard to
     * scale.
     */
    private static void assertMove(long revisionId, String value, String before, String after) {
        List<DynamicObject> rows = TieSampleRun.rowsWhere("wtte_daymovedetail", "revisionhisid", revisionId);
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        assertEquals(WED, WTCDateUtils.toLocalDate(row.getDate("revisiondate")));
        assertEquals(1040L, row.getLong("attitem"));
        assertEquals(2001L, row.getLong("attfilebase"));
        assertEquals(0, new BigDecimal(value).compareTo(row.getBigDecimal("value")));
        assertEquals(0, new BigDecimal(before).compareTo(row.getBigDecimal("valuebefore")));
        assertEquals(0, new BigDecimal(after).compareTo(row.getBigDecimal("valueafter")));
    }
}
