package kd.wtc.wtes.business.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.std.TieRequestStd;

/** Test support for daily runs: the sample host data (+ overlays), a NEW wtte_tie sub-task as the host registers it, the run and its stored results. */
public final class TieSampleRun {

    public static final String SAMPLE = "stubs/src/main/resources/tie-sample.json";
    /** Folder of the overlays, named relative to it (e.g. "executor/rlex/ex-overlay.json"). */
    public static final String OVERLAYS = "src/test/resources/kd/wtc/wtes/business/";
    public static final LocalDate START = LocalDate.of(2026, 11, 2);
    public static final LocalDate END = LocalDate.of(2026, 11, 6);
    private static final AtomicInteger RUNS = new AtomicInteger();

    private TieSampleRun() {
    }

    /**
     * Clears the plugins, reseeds the store with the sample and then the overlays (rows upserted by id), and returns
     * the request of a fresh NEW sub-task (fresh version).
     */
    public static TieRequestStd seed(String... overlays) {
        WTCPluginProxyFactory.clear();
        InMemoryStore.reset();
        InMemoryStore.seedFile(SAMPLE);
        String version = "TIE-TEST-" + RUNS.incrementAndGet();
        WTCTaskRequestStd task = new WTCTaskRequestStd();
        task.setCategory("wtte_tie");
        task.setVersion(version);
        task.setCreatorId(9001L);
        task.setStartDate(WTCDateUtils.toDate(START));
        task.setEndDate(WTCDateUtils.toDate(END));
        List<Map<String, Object>> details = new ArrayList<>();
        List<AttPlainSubject> subjects = new ArrayList<>();
        List<Long> employees = new ArrayList<>();
        List<Long> files = new ArrayList<>();
        for (DynamicObject file : InMemoryStore.rows("wtp_attfilebase")) {
            Map<String, Object> detail = new HashMap<>(4);
            detail.put("attfileboid", file.getLong("boid"));
            detail.put("employeeid", file.getLong("employee.id"));
            details.add(detail);
            subjects.add(new AttPlainSubject(file.getLong("employee.id"), file.getLong("boid")));
            employees.add(file.getLong("employee.id"));
            files.add(file.getLong("boid"));
        }
        task.setDetail(details);
        WTCTaskDispatchRequest.ShardingTask shard =
                WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(task).get(0).getShardingTask();
        for (String overlay : overlays) {
            InMemoryStore.seedFile(OVERLAYS + overlay);
        }
        TieRequestStd request = new TieRequestStd();
        request.setTaskId(shard.getTaskId());
        request.setSubTaskId(shard.getSubTaskId());
        request.setShardingIndex(shard.getIndex());
        request.setVersion(version);
        request.setStartDate(START);
        request.setEndDate(END);
        request.setCreateUserId(9001L);
        request.setCreateTime(LocalDateTime.now());
        request.setAttPlainSubject(subjects);
        request.setEmployeeBoIds(employees);
        request.setAttFileBoIds(files);
        return request;
    }

    /** Runs the request through the host's entry point. */
    public static void run(TieRequestStd request) {
        new TieEngineServiceImpl().submitSyncTieRequest(request);
    }

    /** Runs the request and asserts the sub-task ended done (D). */
    public static void runDone(TieRequestStd request) {
        run(request);
        assertEquals("D", subTask(request).getString("subtaskstatus"));
    }

    /** Runs the request and asserts every file's task detail ended done (B). */
    public static void runFilesOk(TieRequestStd request) {
        run(request);
        assertFilesOk();
    }

    public static void assertFilesOk() {
        for (DynamicObject detail : InMemoryStore.rows("wtbs_taskdetail")) {
            assertEquals("B", detail.getString("taskdetailstate"), detail.getString("exinfo"));
        }
    }

    public static DynamicObject subTask(TieRequestStd request) {
        return rowsWhere("wtbs_subtask", "id", request.getSubTaskId()).get(0);
    }

    /** The stored rows of the table whose field equals the value. */
    public static List<DynamicObject> rowsWhere(String table, String field, Object value) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : InMemoryStore.rows(table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Changes one stored row (or one of its entry rows when entry is given) and stores it again. */
    public static void edit(String table, long id, String entry, int entryIndex, Consumer<DynamicObject> change) {
        DynamicObject row = rowsWhere(table, "id", id).get(0);
        change.accept(entry == null ? row : row.getDynamicObjectCollection(entry).get(entryIndex));
        InMemoryStore.save(table, new DynamicObject[]{row});
    }

    public static Date at(String dateTime) {
        return WTCDateUtils.toDate(LocalDateTime.parse(dateTime.replace(' ', 'T')));
    }

    /** Day -> (attendance item id -> stored day-detail row) of the person's day records; days without items too. */
    public static Map<LocalDate, Map<Long, DynamicObject>> dayItems(long employeeId) {
        Map<LocalDate, Map<Long, DynamicObject>> res = new TreeMap<>();
        for (DynamicObject base : rowsWhere("wtte_attrecordbase", "employeeid", employeeId)) {
            Map<Long, DynamicObject> items = res.computeIfAbsent(WTCDateUtils.toLocalDate(base.getDate("owndate")),
                    d -> new TreeMap<>());
            for (DynamicObject detail : rowsWhere("wtte_attrecorddetail", "attmain", base.getLong("id"))) {
                items.put(detail.getLong("attitemid"), detail);
            }
        }
        return res;
    }

    /** Attendance item id -> seconds stored for the person's day. */
    public static Map<Long, Long> daySeconds(long employeeId, LocalDate day) {
        Map<Long, Long> res = new HashMap<>();
        dayItems(employeeId).getOrDefault(day, Collections.emptyMap())
                .forEach((item, detail) -> res.put(item, detail.getLong("valuesecond")));
        return res;
    }

    /** Seconds of the item stored for the person's day, or null when none. */
    public static Long daySeconds(long employeeId, LocalDate day, long itemId) {
        return daySeconds(employeeId, day).get(itemId);
    }

    /** Attendance item id -> period total of the person (one total per item). */
    public static Map<Long, BigDecimal> totals(long employeeId) {
        Map<Long, BigDecimal> res = new HashMap<>();
        for (DynamicObject base : rowsWhere("wtte_atttotalbase", "employeeid", employeeId)) {
            for (DynamicObject detail : rowsWhere("wtte_atttotaldetail", "attmain", base.getLong("id"))) {
                assertNull(res.put(detail.getLong("attitemid"), detail.getBigDecimal("valuelong")), "one total per item");
            }
        }
        return res;
    }
}
