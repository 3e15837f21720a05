package kd.wtc.wtes.business.engine;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.std.TieRequestStd;

/** Test support: the sample host data and a NEW wtte_tie sub-task for its files, as the host registers it. */
public final class TieSampleRun {

    public static final String SAMPLE = "stubs/src/main/resources/tie-sample.json";
    public static final LocalDate START = LocalDate.of(2026, 11, 2);
    public static final LocalDate END = LocalDate.of(2026, 11, 6);
    private static final AtomicInteger RUNS = new AtomicInteger();

    private TieSampleRun() {
    }

    /** Reseeds the store with the sample and returns the request of a fresh NEW sub-task (fresh version). */
    public static TieRequestStd seedAndRegister() {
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
}
