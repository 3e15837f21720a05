/*
 * Checks that a daily extension plugin registered with WTCPluginProxyFactory is called during a
 * sample run, and that the attendance items it appends are stored as that day's results. Each test
 * seeds the rlad overlay into a new request and registers a lambda plugin. It then runs the files
 * and reads back item 1301 for each day of a person. The factory's registry is static, so it is
 * cleared after every test.
 */
package kd.wtc.wtes.business.executor.rldailyproxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.sdk.wtc.wtes.business.tie.exexutor.daily.TieAttDailyEvaluatorExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.ext.model.daily.ExecDailyEvaluatorEventImpl;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * A customer daily step (the account plan's extension point step WTC_TIE_EXT_DAILY, in the rlad overlay) runs
 * the registered TieAttDailyEvaluatorExtPlugin after the attendance phase; what the plugin returns is stored.
 */
class ExtDailyStepRunTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/rlad/ad-overlay.json");
    }

    @AfterEach
    void clearPlugins() {
        // The plugin registry outlives a single test, so without this clear a plugin registered
        // here would also run in later tests.
        WTCPluginProxyFactory.clear();
    }

    /** The plugin derives absent hours (1301) = scheduled (1011) - actual (1040) seconds from the day's items. */
    @Test
    void pluginOutputBecomesTheDayItemValues() {
        WTCPluginProxyFactory.register(TieAttDailyEvaluatorExtPlugin.class, event -> {
            ExecDailyEvaluatorEventImpl evt = (ExecDailyEvaluatorEventImpl) event;
            Map<Long, AttItemInstanceExt> items = evt.getCurChainAttItemInstances();
            // seconds() turns a missing item into zero, so a day that lacks item 1011 gives a zero
            // or negative difference and adds nothing.
            BigDecimal absent = seconds(items.get(1011L)).subtract(seconds(items.get(1040L)));
            // Only a positive shortfall adds item 1301, which is why Lena (1001), who works full
            // days, ends up with no 1301 at all.
            if (absent.signum() > 0) {
                // The value is the shortfall divided by 28800 seconds (8 h) at 10 decimal places,
                // and the seconds are passed on unchanged; for example, 28800 absent seconds give
                // a value of 1.
                event.getTieDataNodeExtList().add(evt.getTieContextExt().genAttItemInstanceExt(1301L, null,
                        absent.divide(new BigDecimal(28800), 10, RoundingMode.HALF_UP), absent));
            }
        });
        TieSampleRun.runFilesOk(request);

        // The expected text relies on absentSeconds returning a TreeMap, which keeps the days in
        // ascending order in toString.
        assertEquals("{2026-11-04=1020, 2026-11-05=1680, 2026-11-06=28800}", absentSeconds(1002L).toString());
        assertTrue(absentSeconds(1001L).isEmpty());
    }

    private static BigDecimal seconds(AttItemInstanceExt item) {
        return item == null ? BigDecimal.ZERO : item.getSecondDecimal();
    }

    /** Day -> stored seconds of item 1301 of the person. */
    private static Map<String, Long> absentSeconds(long employeeId) {
        // Keys are ISO date strings, so the TreeMap's lexical order is also calendar order.
        Map<String, Long> res = new TreeMap<>();
        TieSampleRun.dayItems(employeeId).forEach((day, items) -> {
            if (items.containsKey(1301L)) {
                res.put(day.toString(), items.get(1301L).getLong("valuesecond"));
            }
        });
        return res;
    }
}
