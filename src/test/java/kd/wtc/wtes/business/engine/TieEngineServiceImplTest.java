/*
 * Drives the daily calculation of the sample through TieSampleRun and checks the stored results
 * for each sub-task state. Before each test, seed() builds a fresh NEW sub-task and its request.
 * After each test, clearPlugins() removes any registered plugin so a save plugin cannot affect
 * later tests. The assertions read the sub-task status, row counts of wtte_attrecordbase, day
 * seconds, period totals and the accountto date in the state ledger.
 */
package kd.wtc.wtes.business.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.BeforeSaveDailyDataResultEventArgs;
import kd.sdk.wtc.wtes.business.tie.persistent.daily.TieSaveDailyDataExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.std.TieRequestStd;

/** Daily calculation of the sample (2 people, 2026-11-02..06) through the host's entry point, with its callbacks. */
class TieEngineServiceImplTest {

    /**
     * Wednesday is the day Tomas clocked in late, so it is the lookup day for the day-seconds
     * checks.
     */
    private static final LocalDate WED = LocalDate.of(2026, 11, 4);

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed();
    }

    @AfterEach
    void clearPlugins() {
        // Plugin registration is global in WTCPluginProxyFactory, so it has to be cleared after
        // each test.
        WTCPluginProxyFactory.clear();
    }

    @Test
    void dailyRunStoresDayItemsPeriodTotalsAndMovesAccountTo() {
        TieSampleRun.runFilesOk(request);

        assertEquals("D", TieSampleRun.subTask(request).getString("subtaskstatus"));
        // Ten day records means 2 people × 5 days, 11-02..11-06.
        assertEquals(10, InMemoryStore.count("wtte_attrecordbase"));
        // Tomas (1002) clocked in at 09:17 on Wed 2026-11-04: 8 h scheduled and in the shift, 7 h 43 min on duty
        Map<Long, Long> tomasWed = TieSampleRun.daySeconds(1002L, WED);
        assertEquals(28800L, tomasWed.get(1011L));
        assertEquals(28800L, tomasWed.get(1020L));
        // 28800 s is 8 h. Clocking in at 09:17 against a 09:00 start gives 480 − 17 = 463 min on
        // duty, and 463 × 60 = 27780 s.
        assertEquals(27780L, tomasWed.get(1040L));
        assertEquals(28800L, TieSampleRun.daySeconds(1001L, WED).get(1040L));
        // period totals in hours (Tomas: no clock-out on Friday, early leave on Thursday)
        Map<Long, BigDecimal> tomasTotals = TieSampleRun.totals(1002L);
        // 40 h equals 5 days × 8 h scheduled; original and actual hours fall short because of the
        // missing Friday clock-out and the Thursday early leave.
        assertEquals(0, new BigDecimal("40").compareTo(tomasTotals.get(1011L)));
        assertEquals(0, new BigDecimal("32").compareTo(tomasTotals.get(1020L)));
        assertEquals(0, new BigDecimal("31.25").compareTo(tomasTotals.get(1040L)));
        // the state ledger is accounted to the end date
        for (DynamicObject state : InMemoryStore.rows("wtp_attstateinfo")) {
            assertEquals(TieSampleRun.END, WTCDateUtils.toLocalDate(state.getDate("accountto")));
        }
    }

    @Test
    void billCalculationLeavesAccountToAlone() {
        // With billCal set, the run completes but the ledger keeps 2026-11-01, the day before
        // START, rather than being moved to END.
        request.setBillCal(true);
        TieSampleRun.runDone(request);

        for (DynamicObject state : InMemoryStore.rows("wtp_attstateinfo")) {
            assertEquals(LocalDate.of(2026, 11, 1), WTCDateUtils.toLocalDate(state.getDate("accountto")));
        }
    }

    @Test
    void runningSubTaskIsRefused() {
        // Status C counts as running: the run throws before computing anything, so no day rows are
        // stored.
        setSubTaskStatus("C");
        WTCBizException ex = assertThrows(WTCBizException.class, () -> TieSampleRun.run(request));
        assertTrue(ex.getMessage().startsWith("Task status illegal:"), ex.getMessage());
        assertEquals(0, InMemoryStore.count("wtte_attrecordbase"));
    }

    @Test
    void terminatedSubTaskStaysTerminatedAndComputesNothing() {
        // Status F makes the run return without an exception, leaving the status as F and storing
        // no rows.
        setSubTaskStatus("F");
        TieSampleRun.run(request);

        assertEquals("F", TieSampleRun.subTask(request).getString("subtaskstatus"));
        assertEquals(0, InMemoryStore.count("wtte_attrecordbase"));
    }

    @Test
    void missingSubTaskIsRefused() {
        // This id matches no stored sub-task, so the lookup fails with a WTCBizException.
        request.setSubTaskId(424242L);
        WTCBizException ex = assertThrows(WTCBizException.class, () -> TieSampleRun.run(request));
        assertTrue(ex.getMessage().startsWith("Task could not found:"), ex.getMessage());
    }

    /** A registered save plugin sees the day rows before they are stored, and its changes are kept. */
    @Test
    void saveDailyDataPluginChangesStoredRows() {
        WTCPluginProxyFactory.register(TieSaveDailyDataExtPlugin.class, new TieSaveDailyDataExtPlugin() {
            @Override
            public void beforeSaveDailyDataResult(BeforeSaveDailyDataResultEventArgs event) {
                // Sets reckoner on every main row; the later check over all 10 stored rows shows
                // that changes made in the plugin are kept.
                event.getTieDataResultRelExtList().forEach(rel -> rel.getMain().set("reckoner", 4242L));
            }
        });
        TieSampleRun.run(request);

        assertEquals(10, InMemoryStore.count("wtte_attrecordbase"));
        for (DynamicObject row : InMemoryStore.rows("wtte_attrecordbase")) {
            assertEquals(4242L, row.getLong("reckoner"));
        }
    }

    private void setSubTaskStatus(String status) {
        // A null entry edits the top-level sub-task row itself and saves it back, so the run reads
        // the new status.
        TieSampleRun.edit("wtbs_subtask", request.getSubTaskId(), null, 0, r -> r.set("subtaskstatus", status));
    }
}
