/*
 * Covers leave in the daily run for Lena's file. run() seeds the base sample, loads the leave
 * overlay JSON, lets a lambda change it, seeds the changed overlay and runs the request. The tests
 * then read Lena's leave-item seconds, the rows in wtte_dailyvares and the task-detail state for
 * file bo 2001. One test runs the same request again under a new version to check that the result
 * is replaced.
 */
package kd.wtc.wtes.business.executor.rlva;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * The leave family on the daily sample: Lena (file 2001) has an audited leave bill for Tue 2026-11-03 13:00-18:00
 * (overlay: vacation plan/rule, leave item 1050, leave phase VA_1030_S / step LE_1010_S, clock-out at 12:03).
 */
class VaLeaveDailyRunTest {

    private static final LocalDate TUE = LocalDate.of(2026, 11, 3);
    private static final long LEAVE_ITEM = 1050L;

    @Test
    void halfDayLeaveGivesLeaveHoursAndDailyLeaveResult() {
        // An empty change leaves the overlay as stored.
        run(overlay -> { });

        // 13:00-18:00 is 5 h, i.e. 18000 s, and the next day gets no leave.
        assertEquals(Long.valueOf(18000L), leaveSeconds(TUE));
        assertNull(leaveSeconds(TUE.plusDays(1)));
        assertEquals("B", fileDetailState());
        List<DynamicObject> results = InMemoryStore.rows("wtte_dailyvares");
        assertEquals(1, results.size());
        DynamicObject res = results.get(0);
        assertEquals(4951L, res.getLong("billid"));
        assertEquals(4961L, res.getLong("billentryid"));
        assertEquals(2001L, res.getLong("attfileboid"));
        assertEquals(2101L, res.getLong("attfileid"));
        assertEquals(TUE, WTCDateUtils.toLocalDate(res.getDate("owndate")));
        assertEquals(0, new BigDecimal("5").compareTo(res.getBigDecimal("vatimehour")));
        // 5 h stored as 0.625 of a day means 8 hours to the day here (5 / 8).
        assertEquals(0, new BigDecimal("0.625").compareTo(res.getBigDecimal("vatimeday")));
        assertTrue(res.getBoolean("nonquota"));
    }

    /** A second run of the same days (new version) clears the earlier daily leave result before storing its own. */
    @Test
    void recalculationReplacesTheDailyLeaveResult() {
        TieRequestStd request = run(overlay -> { });
        // The subtask status is set back to A and the version gets a suffix before the second run.
        // Afterwards, one row remains and it carries the new version, which shows the earlier row
        // was removed.
        TieSampleRun.edit("wtbs_subtask", request.getSubTaskId(), null, 0, r -> r.set("subtaskstatus", "A"));
        request.setVersion(request.getVersion() + "-RE");
        TieSampleRun.run(request);

        List<DynamicObject> results = InMemoryStore.rows("wtte_dailyvares");
        assertEquals(1, results.size());
        assertEquals(request.getVersion(), results.get(0).getString("version"));
    }

    /** Only the shift's work time is leave: the lunch break (12-13) and time before 09:00 are not counted. */
    @ParameterizedTest
    @CsvSource({"11:00, 18:00, 21600", "07:00, 10:00, 3600"})
    void leaveCountsOnlyWorkTime(String start, String end, long seconds) {
        // Only the first bill's first entry is moved; its date stays Tuesday.
        run(overlay -> {
            JSONObject entry = leaveEntry(overlay);
            entry.put("entrystartdate", "2026-11-03 " + start);
            entry.put("entryenddate", "2026-11-03 " + end);
        });
        assertEquals(Long.valueOf(seconds), leaveSeconds(TUE));
        // Dividing by 3600 without a scale works only for whole or terminating hours, and would
        // throw for others. For example, 11:00-18:00 minus the 12-13 break is 6 h (21600 s), and
        // 07:00-10:00 counts only 09:00-10:00 (3600 s).
        assertEquals(0, BigDecimal.valueOf(seconds).divide(BigDecimal.valueOf(3600))
                .compareTo(InMemoryStore.rows("wtte_dailyvares").get(0).getBigDecimal("vatimehour")));
    }

    /** A leave that is not in force or outside the vacation rule's dates gives no leave and no result, and the day still computes. */
    @ParameterizedTest
    @ValueSource(strings = {"notAudited", "entryCancelled", "ruleOnlyForRestDays"})
    void leaveWithoutEffectGivesNothing(String variant) {
        // Each variant disables the leave in a different way: bill status B, a cancelled entry, or
        // the rule's date-range condition id swapped from 8001 to 8002.
        run(overlay -> {
            if ("notAudited".equals(variant)) {
                overlay.getJSONArray("wtabm_vaapply").getJSONObject(0).put("billstatus", "B");
            } else if ("entryCancelled".equals(variant)) {
                leaveEntry(overlay).put("cancelstatus", true);
            } else {
                JSONObject ruleEntry = ruleEntry(overlay);
                ruleEntry.put("daterangecondition", ruleEntry.getString("daterangecondition").replace("8001", "8002"));
            }
        });
        assertNull(leaveSeconds(TUE));
        assertEquals(0, InMemoryStore.count("wtte_dailyvares"));
        assertEquals("B", fileDetailState());
        // The day is still computed, so Lena's actual-hours item 1040 keeps its 10800 s even
        // without leave.
        assertEquals(Long.valueOf(10800L), TieSampleRun.daySeconds(1001L, TUE, 1040L));
    }

    @Test
    void vacationPlanWithoutRuleFailsTheFile() {
        // Removing varule from the plan makes the file fail with state C instead of computing
        // without leave.
        run(overlay -> overlay.getJSONArray("wtp_vacationplan").getJSONObject(0).remove("varule"));

        assertEquals("C", fileDetailState());
        assertTrue(fileDetail().getString("exinfo").contains("未找到休假规则"), fileDetail().getString("exinfo"));
        assertEquals(0, InMemoryStore.count("wtte_dailyvares"));
        // A failed file stores no attendance base record for Lena either.
        assertTrue(TieSampleRun.rowsWhere("wtte_attrecordbase", "employeeid", 1001L).isEmpty());
    }

    /**
     * The base sample is seeded first and the changed overlay after it. OrderedField keeps the
     * overlay's key order when it is written back to text, and an unreadable overlay file becomes
     * an IllegalStateException.
     */
    private static TieRequestStd run(Consumer<JSONObject> change) {
        TieRequestStd request = TieSampleRun.seed();
        try {
            JSONObject overlay = JSON.parseObject(new String(Files.readAllBytes(Paths.get(TieSampleRun.OVERLAYS
                    + "executor/rlva/leave-overlay.json")), StandardCharsets.UTF_8), Feature.OrderedField);
            change.accept(overlay);
            InMemoryStore.seed(overlay.toJSONString());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        TieSampleRun.run(request);
        return request;
    }

    /**
     * The first entry of the first leave bill in the overlay.
     */
    private static JSONObject leaveEntry(JSONObject overlay) {
        return overlay.getJSONArray("wtabm_vaapply").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0);
    }

    /**
     * The first entry of the first vacation rule in the overlay.
     */
    private static JSONObject ruleEntry(JSONObject overlay) {
        return overlay.getJSONArray("wtp_varule").getJSONObject(0).getJSONArray("entryentity").getJSONObject(0);
    }

    /** Seconds of the leave item stored for Lena's day, or null. */
    private static Long leaveSeconds(LocalDate day) {
        return TieSampleRun.daySeconds(1001L, day, LEAVE_ITEM);
    }

    private static DynamicObject fileDetail() {
        // The first task-detail row for Lena's file bo 2001; a run that writes none would fail
        // here with an index error.
        return TieSampleRun.rowsWhere("wtbs_taskdetail", "attfileboid", 2001L).get(0);
    }

    private static String fileDetailState() {
        return fileDetail().getString("taskdetailstate");
    }
}
