/*
 * Stand-in for the host's task executor (not part of the product): does what the host's "wtte_tie"
 * sub-task executor does before and after the engine runs (the host's project parameters are the
 * classpath resource wtes-settings.json). It seeds the in-memory store from the sample file,
 * subscribes the count-result consumer to its queue (the host's MQ wiring),
 * registers a wtte_tie task with one NEW sub-task per shard for every attendance file of the sample,
 * builds the TieRequestStd of each sub-task, calls TieEngineServiceImpl.submitSyncTieRequest, and
 * prints the sub-task's final state, the task details and the non-empty result tables, one row a line.
 * Usage: TieHostRunner <sample.json> [overlay.json ...]   ("$task" of the first file: startdate, enddate,
 * version, creator, checkauth); each further file is seeded after it, replacing rows with the same id.
 */
package kd.wtc.wtte.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.storage.countmsg.CountMsgConsumer;

public final class TieHostRunner {

    private static final String CATEGORY = "wtte_tie";
    private static final String[] RESULT_TABLES = {"wtte_attrecordbase", "wtte_attrecorddetail", "wtte_exrecord",
        "wtte_dailyvares", "wtte_dailyotrecord", "wtte_attincrdecr", "wtte_daymovedetail", "wtte_accmtrecord",
        "wtte_accmtperiod", "wtte_datajson", "wtte_atttotalbase", "wtte_atttotaldetail", "wtte_periodmovedetail",
        "wtp_attstateinfo", "wtte_countmsgrecord"};

    private TieHostRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: TieHostRunner <sample.json> [overlay.json ...]");
            System.exit(2);
        }
        JSONObject task = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8))
                .getJSONObject("$task");
        for (String file : args) {
            InMemoryStore.seedFile(file);
        }
        HRProducerServiceHelper.register("wtc", "wtc_countmsg_queue", new CountMsgConsumer());

        // 1. the host registers the task: one detail per attendance file, split into NEW sub-tasks
        Map<Long, Long> fileToEmployee = new LinkedHashMap<>();
        for (DynamicObject file : InMemoryStore.rows("wtp_attfilebase")) {
            fileToEmployee.put(file.getLong("boid"), file.getLong("employee.id"));
        }
        WTCTaskRequestStd taskRequest = new WTCTaskRequestStd();
        taskRequest.setCategory(CATEGORY);
        taskRequest.setVersion(task.getString("version"));
        taskRequest.setCreatorId(task.getLongValue("creator"));
        taskRequest.setStartDate(task.getDate("startdate"));
        taskRequest.setEndDate(task.getDate("enddate"));
        List<Map<String, Object>> details = new ArrayList<>();
        for (Map.Entry<Long, Long> e : fileToEmployee.entrySet()) {
            Map<String, Object> detail = new HashMap<>(4);
            detail.put("attfileboid", e.getKey());
            detail.put("employeeid", e.getValue());
            details.add(detail);
        }
        taskRequest.setDetail(details);
        List<WTCTaskDispatchRequest> subTasks = WTCDistributeTaskHelper.shardingSaveAndSlimReqStd(taskRequest);

        // 2. the host's sub-task executor: one synchronous engine request per sub-task
        ZoneId zone = ZoneId.systemDefault();
        for (WTCTaskDispatchRequest subTask : subTasks) {
            WTCTaskDispatchRequest.ShardingTask shard = subTask.getShardingTask();
            TieRequestStd request = new TieRequestStd();
            request.setTaskId(shard.getTaskId());
            request.setSubTaskId(shard.getSubTaskId());
            request.setShardingIndex(shard.getIndex());
            request.setVersion(taskRequest.getVersion());
            request.setStartDate(toLocalDate(taskRequest.getStartDate(), zone));
            request.setEndDate(toLocalDate(taskRequest.getEndDate(), zone));
            request.setCreateUserId(taskRequest.getCreatorId());
            request.setCreateTime(LocalDateTime.now());
            request.setCheckAuth(task.getBooleanValue("checkauth"));
            request.setSaveEvaluationDetail(task.getBooleanValue("saveevaluationdetail"));
            List<AttPlainSubject> subjects = new ArrayList<>();
            Set<Long> employees = new LinkedHashSet<>();
            List<Long> files = new ArrayList<>();
            for (DynamicObject row : InMemoryStore.rows("wtbs_taskdetail")) {
                if (row.getLong("subtaskid") == shard.getSubTaskId()) {
                    subjects.add(new AttPlainSubject(row.getLong("employeeid"), row.getLong("attfileboid")));
                    employees.add(row.getLong("employeeid"));
                    files.add(row.getLong("attfileboid"));
                }
            }
            request.setAttPlainSubject(subjects);
            request.setEmployeeBoIds(new ArrayList<>(employees));
            request.setAttFileBoIds(files);
            System.out.println("== submitSyncTieRequest " + request);
            try {
                new TieEngineServiceImpl().submitSyncTieRequest(request);
            } catch (Throwable ex) {
                // the host's executor records what escaped the engine (sub-task checks, or a failure
                // the engine did not turn into an ERROR state)
                System.out.println("== submitSyncTieRequest threw: " + ex);
                StackTraceElement[] trace = ex.getStackTrace();
                for (int i = 0; i < Math.min(6, trace.length); i++) {
                    System.out.println("        at " + trace[i]);
                }
            }
        }

        // 3. what the run left behind: sub-task and task state, the task details, the stored results
        for (String table : new String[]{"wtbs_subtask", "wtbs_task", "wtbs_taskdetail"}) {
            print(table);
        }
        for (String table : RESULT_TABLES) {
            if (InMemoryStore.count(table) > 0) {
                print(table);
            }
        }
        System.exit(0);
    }

    /** One line per row. */
    private static void print(String table) {
        System.out.println("== " + table + " (" + InMemoryStore.count(table) + " rows)");
        for (DynamicObject row : InMemoryStore.rows(table)) {
            System.out.println("  " + JSON.toJSONString(InMemoryStore.toJsonMap(row)));
        }
    }

    private static LocalDate toLocalDate(Date date, ZoneId zone) {
        return date.toInstant().atZone(zone).toLocalDate();
    }
}
