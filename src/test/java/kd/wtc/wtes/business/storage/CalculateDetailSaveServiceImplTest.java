/*
 * Checks that a run whose request asks for evaluation detail stores one wtte_datajson row per
 * person and day. It also checks that each row's JSON text holds the plan's phases, with the item
 * seconds of that day.
 */
package kd.wtc.wtes.business.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/** Daily evaluation detail: one wtte_datajson row per person and day only when the request asks for it. */
class CalculateDetailSaveServiceImplTest {

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        // A fresh sample is seeded before each test, so every test starts from an unchanged
        // request and store.
        request = TieSampleRun.seed();
    }

    @Test
    void evaluationDetailIsStoredPerPersonDayAsThePlanTree() {
        request.setSaveEvaluationDetail(true);
        TieSampleRun.run(request);

        // 10 rows are two people over the five sample days.
        assertEquals(10, InMemoryStore.count("wtte_datajson"));
        List<DynamicObject> rows = TieSampleRun.rowsWhere("wtte_datajson", "employeeid", 1002L);
        // findFirst().get() throws if no Wednesday row was stored, and the test then fails.
        DynamicObject wed = rows.stream()
                .filter(r -> LocalDate.of(2026, 11, 4).equals(WTCDateUtils.toLocalDate(r.getDate("owndate"))))
                .findFirst().get();
        assertEquals(2002L, wed.getLong("attfileid"));
        assertEquals(request.getVersion(), wed.getString("version"));
        JSONObject tree = JSON.parseObject(wed.getString("datajson"));
        assertEquals(4601L, tree.getJSONArray("phaseList").getJSONObject(0).getLongValue("id"));
        // the attendance phase carries Tomas' 27780 s on duty (item 1040) of that day
        String attendance = tree.getJSONArray("phaseList").getJSONObject(1).toJSONString();
        // 27780 s is 463 min. The check runs on the serialized phase text, so it only needs both
        // key/value pairs to appear, and it prints the phase on failure.
        assertTrue(attendance.contains("\"attitemId\":101040") && attendance.contains("\"seconds\":27780"), attendance);
    }
}
