package kd.wtc.wtes.business.executor.formula;

import static kd.wtc.wtes.business.engine.TieSampleRun.daySeconds;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * J1 with the formula plan of the overlay (the sample's account plan with formula, trim, reset, move and period
 * formula steps, plus the formula plan): a daily formula item "late = scheduled - actual" on the sample.
 */
class AttRecordFormulaEvaluatorTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/formula/formula-overlay.json");
    }

    @Test
    void lateItemIsScheduledMinusActualPerDay() {
        TieSampleRun.runDone(request);

        // Tomas clocked in at 09:17 on Wednesday: 17 min late; no clock-out on Friday: the whole 8 h
        assertEquals(1020L, daySeconds(1002L, LocalDate.of(2026, 11, 4)).get(1050L));
        assertEquals(28800L, daySeconds(1002L, LocalDate.of(2026, 11, 6)).get(1050L));
        assertEquals(0L, daySeconds(1001L, LocalDate.of(2026, 11, 4)).get(1050L));
    }
}
