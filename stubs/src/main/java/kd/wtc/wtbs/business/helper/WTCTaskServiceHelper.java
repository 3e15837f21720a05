/*
 * Stand-in for the wtbs base module: the calculation-task store. Tasks, sub-tasks and task details are rows
 * of the in-memory store under the entities wtbs_task, wtbs_subtask and wtbs_taskdetail; every row carries
 * the task category ("wtte_tie", "wtte_qttie"). Status fields hold the enum codes.
 */
package kd.wtc.wtbs.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStatus;

public class WTCTaskServiceHelper {
    public static final String TASK = "wtbs_task";
    public static final String SUB_TASK = "wtbs_subtask";
    public static final String DETAIL = "wtbs_taskdetail";
    static final Object LOCK = new Object();

    private WTCTaskServiceHelper() {
    }

    // ---------------------------------------------------------------- creation

    /** Creates a main task row in state NEW and returns its id (taskId 0 draws a new id). */
    public static long createTask(String category, long taskId, String version, Date startDate, Date endDate,
                                  long creatorId) {
        synchronized (LOCK) {
            HRBaseServiceHelper dao = new HRBaseServiceHelper(TASK);
            DynamicObject row = dao.generateEmptyDynamicObject();
            long id = taskId == 0L ? ID.genLongId() : taskId;
            row.set("id", id);
            row.set("category", category);
            row.set("taskstatus", WTCTaskStatus.NEW.code);
            row.set("version", version);
            row.set("startdate", startDate);
            row.set("enddate", endDate);
            row.set("creator", creatorId);
            row.set("createtime", new Date());
            dao.saveOne(row);
            return id;
        }
    }

    /** Creates a sub-task of the task in state NEW and returns its id. */
    public static long createSubTask(String category, long taskId, int index) {
        synchronized (LOCK) {
            HRBaseServiceHelper dao = new HRBaseServiceHelper(SUB_TASK);
            DynamicObject row = dao.generateEmptyDynamicObject();
            long id = ID.genLongId();
            row.set("id", id);
            row.set("category", category);
            row.set("taskid", taskId);
            row.set("index", index);
            row.set("subtaskstatus", WTCSubTaskStatus.NEW.code);
            row.set("progress", 0);
            row.set("refreshtime", new Date());
            dao.saveOne(row);
            return id;
        }
    }

    /** Registers one attendance file of a sub-task; it waits in state ACCOUNTING until the engine reports it. */
    public static void createTaskDetail(String category, long taskId, long subTaskId, long attFileBoId,
                                        long employeeId) {
        WTCCalTaskDetailEntity detail = new TieCalTaskDetail();
        detail.setTaskId(taskId);
        detail.setSubTaskId(subTaskId);
        detail.setAttFileBoId(attFileBoId);
        detail.setEmployeeId(employeeId);
        detail.setTaskDetailState(WTCTaskDetailStatus.ACCOUNTING);
        List<WTCCalTaskDetailEntity> list = new ArrayList<>(1);
        list.add(detail);
        batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(list, category);
    }

    // ---------------------------------------------------------------- sub-tasks

    public static WTCCalSubTaskEntity loadSubTaskById(String category, long subTaskId) {
        DynamicObject row = loadSubTaskRow(category, subTaskId);
        return row == null ? null : toSubTask(row);
    }

    static DynamicObject loadSubTaskRow(String category, long subTaskId) {
        QFilter filter = new QFilter("id", "=", subTaskId);
        if (category != null) {
            filter.and(new QFilter("category", "=", category));
        }
        DynamicObject[] rows = new HRBaseServiceHelper(SUB_TASK).loadDynamicObjectArray(new QFilter[]{filter});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    public static List<WTCCalSubTaskEntity> loadSubTasksByTaskId(String category, long taskId) {
        QFilter filter = new QFilter("taskid", "=", taskId);
        filter.and(new QFilter("category", "=", category));
        DynamicObject[] rows = new HRBaseServiceHelper(SUB_TASK).loadDynamicObjectArray(new QFilter[]{filter});
        List<WTCCalSubTaskEntity> list = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject row : rows) {
                list.add(toSubTask(row));
            }
        }
        return list;
    }

    static WTCCalSubTaskEntity toSubTask(DynamicObject row) {
        WTCCalSubTaskEntity e = new WTCCalSubTaskEntity();
        e.setId(row.getLong("id"));
        e.setTaskId(row.getLong("taskid"));
        e.setCategory(row.getString("category"));
        e.setIndex(row.getInt("index"));
        e.setSubTaskStatus(WTCSubTaskStatus.of(row.getString("subtaskstatus")));
        e.setStartDate(row.getDate("startdate"));
        e.setEndDate(row.getDate("enddate"));
        e.setRefreshTime(row.getDate("refreshtime"));
        e.setProgress(row.getInt("progress"));
        e.setSucceedAttFile(row.getInt("succeedattfile"));
        e.setFailedAttFile(row.getInt("failedattfile"));
        e.setRunAttFile(row.getInt("runattfile"));
        e.setNotRunAttFile(row.getInt("notrunattfile"));
        e.setSucceedAttPerson(row.getInt("succeedattperson"));
        e.setFailedAttPerson(row.getInt("failedattperson"));
        e.setRunAttPerson(row.getInt("runattperson"));
        e.setNotRunAttPerson(row.getInt("notrunattperson"));
        return e;
    }

    /**
     * Moves the sub-task to the status when the move is allowed (NEW/DISPATCHED to RUNNING, RUNNING to an end
     * state, TERMINATED back to TERMINATED). Returns whether the move happened.
     */
    public static boolean transferToSpecialStateSub(long subTaskId, long taskId, WTCSubTaskStatus status,
                                                    String category) {
        WTCCalSubTaskEntity entity = new WTCCalSubTaskEntity();
        entity.setId(subTaskId);
        entity.setTaskId(taskId);
        entity.setSubTaskStatus(status);
        return transferSub(entity, category, false);
    }

    public static boolean transferSub(WTCCalSubTaskEntity target, String category, boolean withCounters) {
        synchronized (LOCK) {
            DynamicObject row = loadSubTaskRow(category, target.getId());
            if (row == null) {
                return false;
            }
            WTCSubTaskStatus current = WTCSubTaskStatus.of(row.getString("subtaskstatus"));
            WTCSubTaskStatus status = target.getSubTaskStatus();
            if (current == null || !current.canMoveTo(status)) {
                return false;
            }
            row.set("subtaskstatus", status.code);
            row.set("refreshtime", target.getRefreshTime() != null ? target.getRefreshTime() : new Date());
            if (status == WTCSubTaskStatus.RUNNING && row.getDate("startdate") == null) {
                row.set("startdate", new Date());
            }
            if (status.isFinal()) {
                row.set("enddate", new Date());
            }
            if (target.getStartDate() != null) {
                row.set("startdate", target.getStartDate());
            }
            if (target.getEndDate() != null) {
                row.set("enddate", target.getEndDate());
            }
            if (withCounters) {
                row.set("succeedattfile", target.getSucceedAttFile());
                row.set("failedattfile", target.getFailedAttFile());
                row.set("runattfile", target.getRunAttFile());
                row.set("notrunattfile", target.getNotRunAttFile());
                row.set("succeedattperson", target.getSucceedAttPerson());
                row.set("failedattperson", target.getFailedAttPerson());
                row.set("runattperson", target.getRunAttPerson());
                row.set("notrunattperson", target.getNotRunAttPerson());
            }
            if (status == WTCSubTaskStatus.FINISHED) {
                row.set("progress", 100);
            }
            new HRBaseServiceHelper(SUB_TASK).updateOne(row);
            long taskId = target.getTaskId() != 0L ? target.getTaskId() : row.getLong("taskid");
            summarizeTask(category, taskId);
            return true;
        }
    }

    /** Sets the main task's status from its sub-tasks once they have all ended (RUNNING while some still run). */
    static void summarizeTask(String category, long taskId) {
        List<WTCCalSubTaskEntity> subTasks = loadSubTasksByTaskId(category, taskId);
        if (subTasks.isEmpty()) {
            return;
        }
        int finished = 0;
        int error = 0;
        int terminated = 0;
        boolean started = false;
        for (WTCCalSubTaskEntity sub : subTasks) {
            WTCSubTaskStatus s = sub.getSubTaskStatus();
            if (s == WTCSubTaskStatus.FINISHED) {
                finished++;
            } else if (s == WTCSubTaskStatus.ERROR) {
                error++;
            } else if (s == WTCSubTaskStatus.TERMINATED) {
                terminated++;
            }
            if (s != WTCSubTaskStatus.NEW && s != WTCSubTaskStatus.DISPATCHED) {
                started = true;
            }
        }
        WTCTaskStatus status;
        if (finished + error + terminated < subTasks.size()) {
            status = started ? WTCTaskStatus.RUNNING : WTCTaskStatus.NEW;
        } else if (finished == subTasks.size()) {
            status = WTCTaskStatus.ALL_FINISHED;
        } else if (error == subTasks.size()) {
            status = WTCTaskStatus.ALL_ERROR;
        } else if (terminated == subTasks.size()) {
            status = WTCTaskStatus.TERMINATED;
        } else {
            status = WTCTaskStatus.PART_FINISHED;
        }
        setTaskStatus(category, taskId, status);
    }

    public static boolean setTaskStatus(String category, long taskId, WTCTaskStatus status) {
        synchronized (LOCK) {
            QFilter filter = new QFilter("id", "=", taskId);
            filter.and(new QFilter("category", "=", category));
            HRBaseServiceHelper dao = new HRBaseServiceHelper(TASK);
            DynamicObject[] rows = dao.loadDynamicObjectArray(new QFilter[]{filter});
            if (rows == null || rows.length == 0) {
                return false;
            }
            rows[0].set("taskstatus", status.code);
            rows[0].set("modifytime", new Date());
            dao.updateOne(rows[0]);
            return true;
        }
    }

    // ---------------------------------------------------------------- details

    /** Details of the task and sub-task (0 means any), narrowed by the extra filter when given. */
    public static List<WTCCalTaskDetailEntity> batchLoadTaskDetailByTaskIdAndSubTaskId(String category, Long taskId,
                                                                                      Long subTaskId, QFilter extra) {
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("category", "=", category));
        if (taskId != null && taskId != 0L) {
            filters.add(new QFilter("taskid", "=", taskId));
        }
        if (subTaskId != null && subTaskId != 0L) {
            filters.add(new QFilter("subtaskid", "=", subTaskId));
        }
        if (extra != null) {
            filters.add(extra);
        }
        DynamicObject[] rows = new HRBaseServiceHelper(DETAIL).loadDynamicObjectArray(filters.toArray(new QFilter[0]));
        List<WTCCalTaskDetailEntity> list = new ArrayList<>(rows == null ? 0 : rows.length);
        if (rows != null) {
            for (DynamicObject row : rows) {
                list.add(toDetail(row));
            }
        }
        return list;
    }

    static WTCCalTaskDetailEntity toDetail(DynamicObject row) {
        TieCalTaskDetail d = new TieCalTaskDetail();
        d.setId(row.getLong("id"));
        d.setTaskId(row.getLong("taskid"));
        d.setSubTaskId(row.getLong("subtaskid"));
        d.setAttFileBoId(row.getLong("attfileboid"));
        d.setEmployeeId(row.getLong("employeeid"));
        d.setTaskDetailState(WTCTaskDetailStatus.of(row.getString("taskdetailstate")));
        d.setExCode(row.getString("excode"));
        d.setExInfo(row.getString("exinfo"));
        d.setRealCalStartDate(row.getDate("realcalstartdate"));
        d.setRealCalEndDate(row.getDate("realcalenddate"));
        d.setAccountTo(row.getDate("accountto"));
        d.setLockTo(row.getDate("lockto"));
        d.setAttFileStartDate(row.getDate("attfilestartdate"));
        d.setAttFileEndDate(row.getDate("attfileenddate"));
        d.setAllowReAccountTime(row.getDate("allowreaccounttime"));
        return d;
    }

    /**
     * Writes the details: a stored row with the same sub-task and attendance file is updated, any other detail
     * is added. Task id and employee are taken from the stored row or sub-task when the detail lacks them.
     */
    public static void batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(List<WTCCalTaskDetailEntity> details,
                                                                          String category) {
        if (details == null || details.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            HRBaseServiceHelper dao = new HRBaseServiceHelper(DETAIL);
            Map<Long, Map<Long, DynamicObject>> stored = new HashMap<>(4);
            for (WTCCalTaskDetailEntity detail : details) {
                Map<Long, DynamicObject> bySubTask = stored.computeIfAbsent(detail.getSubTaskId(), key -> {
                    Map<Long, DynamicObject> map = new HashMap<>(16);
                    QFilter filter = new QFilter("subtaskid", "=", key);
                    filter.and(new QFilter("category", "=", category));
                    DynamicObject[] rows = dao.loadDynamicObjectArray(new QFilter[]{filter});
                    if (rows != null) {
                        for (DynamicObject row : rows) {
                            map.put(row.getLong("attfileboid"), row);
                        }
                    }
                    return map;
                });
                DynamicObject row = bySubTask.get(detail.getAttFileBoId());
                boolean isNew = row == null;
                if (isNew) {
                    row = dao.generateEmptyDynamicObject();
                    row.set("id", ID.genLongId());
                    row.set("category", category);
                    row.set("subtaskid", detail.getSubTaskId());
                    row.set("attfileboid", detail.getAttFileBoId());
                    long taskId = detail.getTaskId();
                    if (taskId == 0L) {
                        DynamicObject sub = loadSubTaskRow(category, detail.getSubTaskId());
                        taskId = sub == null ? 0L : sub.getLong("taskid");
                    }
                    row.set("taskid", taskId);
                }
                if (detail.getEmployeeId() != 0L || isNew) {
                    row.set("employeeid", detail.getEmployeeId());
                }
                row.set("taskdetailstate", detail.getTaskDetailState() == null ? null : detail.getTaskDetailState().code);
                row.set("excode", detail.getExCode());
                row.set("exinfo", detail.getExInfo());
                row.set("realcalstartdate", detail.getRealCalStartDate());
                row.set("realcalenddate", detail.getRealCalEndDate());
                if (detail instanceof TieCalTaskDetail) {
                    TieCalTaskDetail tie = (TieCalTaskDetail) detail;
                    row.set("accountto", tie.getAccountTo());
                    row.set("lockto", tie.getLockTo());
                    row.set("attfilestartdate", tie.getAttFileStartDate());
                    row.set("attfileenddate", tie.getAttFileEndDate());
                    row.set("allowreaccounttime", tie.getAllowReAccountTime());
                }
                row.set("modifytime", new Date());
                if (isNew) {
                    dao.saveOne(row);
                    bySubTask.put(detail.getAttFileBoId(), row);
                } else {
                    dao.updateOne(row);
                }
            }
        }
    }

    /**
     * Counts the details of the task/sub-task (0 means any): keys succeedattfile, failedattfile, notrunattfile and
     * the same per person (a person fails when one of its files failed, succeeds when all its files succeeded).
     */
    public static Map<String, Integer> taskDetailStateCount(String category, Long taskId, Long subTaskId) {
        List<WTCCalTaskDetailEntity> details = batchLoadTaskDetailByTaskIdAndSubTaskId(category, taskId, subTaskId, null);
        int succeed = 0;
        int failed = 0;
        int notRun = 0;
        Map<Long, Set<WTCTaskDetailStatus>> personStates = new HashMap<>(16);
        for (WTCCalTaskDetailEntity detail : details) {
            WTCTaskDetailStatus state = detail.getTaskDetailState();
            if (state == WTCTaskDetailStatus.SUCCESS) {
                succeed++;
            } else if (state == WTCTaskDetailStatus.FAIL) {
                failed++;
            } else {
                notRun++;
            }
            personStates.computeIfAbsent(detail.getEmployeeId(), key -> new HashSet<>(4)).add(state);
        }
        int succeedPerson = 0;
        int failedPerson = 0;
        int notRunPerson = 0;
        for (Set<WTCTaskDetailStatus> states : personStates.values()) {
            if (states.contains(WTCTaskDetailStatus.FAIL)) {
                failedPerson++;
            } else if (states.contains(WTCTaskDetailStatus.SUCCESS)) {
                succeedPerson++;
            } else {
                notRunPerson++;
            }
        }
        Map<String, Integer> result = new HashMap<>(8);
        result.put("succeedattfile", succeed);
        result.put("failedattfile", failed);
        result.put("notrunattfile", notRun);
        result.put("succeedattperson", succeedPerson);
        result.put("failedattperson", failedPerson);
        result.put("notrunattperson", notRunPerson);
        return result;
    }

    // ---------------------------------------------------------------- progress

    public static void reportProgress(long subTaskId, int progress) {
        synchronized (LOCK) {
            DynamicObject row = loadSubTaskRow(null, subTaskId);
            if (row != null) {
                row.set("progress", Math.max(0, Math.min(100, progress)));
                row.set("refreshtime", new Date());
                new HRBaseServiceHelper(SUB_TASK).updateOne(row);
            }
        }
    }

    public static boolean isStop(long subTaskId) {
        DynamicObject row = loadSubTaskRow(null, subTaskId);
        return row != null && (WTCSubTaskStatus.TERMINATED.code.equals(row.getString("subtaskstatus"))
                || row.getBoolean("stop"));
    }
}
