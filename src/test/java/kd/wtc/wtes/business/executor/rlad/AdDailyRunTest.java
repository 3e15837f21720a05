package kd.wtc.wtes.business.executor.rlad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/**
 * Daily run with the supplementary-card phase (AdCountCalcEvaluator) over the sample: both files have the supplementary
 * plan 9601 whose rule counts supplementary cards (source 1010) into 1201 and those above the limit into 1202.
 * Tomas has cards on Sun 1 (reason 9631), Mon 2 (9631), Tue 3 (9632), Wed 4 (9631, 9632) and a manual one on Thu 5.
 */
class AdDailyRunTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        request = TieSampleRun.seed("executor/rlad/ad-overlay.json");
    }

    @AfterEach
    void resetSettings() {
        WTCAppContextHelper.reloadSettings();
    }

    /** Limit 3 cards a week, above allowed: Sunday's card is outside the week, Wednesday's two split 1 + 1. */
    @Test
    void dailyRunStoresTomasCardCountsAndNoneForLena() {
        TieSampleRun.runFilesOk(request);

        assertEquals("{2026-11-02=1201:1, 2026-11-03=1201:1, 2026-11-04=1201:1 1202:1}", counts(1002L).toString());
        assertTrue(counts(1001L).isEmpty());
        // count items (unit "time") are also stored as a whole number
        DynamicObject above = TieSampleRun.dayItems(1002L).get(LocalDate.of(2026, 11, 4)).get(1202L);
        assertEquals(1L, above.getLong("valuelong"));
    }

    /** Month scope counts Sunday's card; without "allow above" all cards are normal; per reason only 9631 counts. */
    @ParameterizedTest
    @CsvSource({
            "A, B, 1, '{2026-11-02=1201:1, 2026-11-03=1201:1, 2026-11-04=1202:2}'",
            "A, A, 0, '{2026-11-02=1201:1, 2026-11-03=1201:1, 2026-11-04=1201:2}'",
            "B, A, 1, '{2026-11-02=1201:1, 2026-11-04=1201:1}'"})
    void countsFollowLimitTypeScopeAndAboveSwitch(String limitType, String scope, String allowAbove, String expected) {
        TieSampleRun.edit("wtp_supplerule", 9611L, null, 0, rule -> {
            DynamicObject countSet = rule.getDynamicObject("countset");
            countSet.set("limittype", limitType);
            countSet.set("countsco", scope);
            countSet.set("allowabove", allowAbove);
        });
        TieSampleRun.runFilesOk(request);

        assertEquals(expected, counts(1002L).toString());
    }

    /** Counting raw sign cards: valid ones only, a card tagged E belongs to the day before. */
    @Test
    void originalCardModeCountsValidSignCardsOnTheirBelongDate() throws Exception {
        JSONObject settings = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/main/resources/wtes-settings.json")), "UTF-8"));
        settings.put("wtabm.supcountcaltype", "2");
        WTCAppContextHelper.setProjectParams(settings);
        TieSampleRun.runFilesOk(request);

        assertEquals("{2026-11-02=1201:1}", counts(1002L).toString());
    }

    /** Day -> "item:count ..." of the stored count items (1201, 1202) of the person. */
    private static Map<String, String> counts(long employeeId) {
        Map<String, String> res = new TreeMap<>();
        TieSampleRun.dayItems(employeeId).forEach((date, items) -> {
            Map<Long, String> day = new TreeMap<>();
            items.forEach((item, detail) -> {
                if (item == 1201L || item == 1202L) {
                    day.put(item, item + ":" + detail.getBigDecimal("value").stripTrailingZeros().toPlainString());
                }
            });
            if (!day.isEmpty()) {
                res.put(date.toString(), String.join(" ", day.values()));
            }
        });
        return res;
    }
}
