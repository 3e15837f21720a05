/*
 * Drives QuotaEngineServiceImpl.submitSyncQuotaRequest against an in-memory store that is reset
 * and loaded from the quota seed file before each test, then reads back the task, sub-task and
 * task detail rows. Most cases first call subTask, which adds main task 9001 and sub-task 9002 in
 * a chosen state, plus two details in state "A": file 2001 of person 1001 and file 2002 of person
 * 1002. request builds a November 2026 request for the same two people and files. The cases cover
 * a normal run, a missing account mode, a missing sub-task, a sub-task already running and a
 * terminated one.
 */
package kd.wtc.wtes.business.quota.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

/**
 * A "wtte_qttie" sub-task of one person/file runs the quota engine; nobody holds a licence
 * (CERT), so the line validators refuse the person and the exporter writes that back.
 */
class QuotaEngineServiceImplTest {

    /**
     * Package-visible, together with request, so QuotaResignTrialTest seeds the same data and
     * builds the same request.
     */
    static final String SEED = "src/test/resources/kd/wtc/wtes/business/quota/engine/quota-seed.json";

    @BeforeEach
    void seed() {
        // Settings and store are both reset before every case so no state carries over between
        // them.
        WTCAppContextHelper.reloadSettings();
        InMemoryStore.reset();
        InMemoryStore.seedFile(SEED);
    }

    /** Main task 9001 with sub-task 9002 in the given state and ACCOUNTING details for files 2001, 2002. */
    private static void subTask(String state) {
        // The state is spliced into the JSON text as it is; the cases pass the single letters A, C
        // and F.
        InMemoryStore.seed("{\"wtbs_task\":[{\"id\":9001,\"category\":\"wtte_qttie\",\"taskstatus\":\"B\"}],"
                + "\"wtbs_subtask\":[{\"id\":9002,\"category\":\"wtte_qttie\",\"taskid\":9001,\"index\":0,\"subtaskstatus\":\""
                + state + "\"}],\"wtbs_taskdetail\":[{\"id\":9003,\"category\":\"wtte_qttie\",\"subtaskid\":9002,"
                + "\"taskid\":9001,\"attfileboid\":2001,\"employeeid\":1001,\"taskdetailstate\":\"A\"},"
                + "{\"id\":9004,\"category\":\"wtte_qttie\",\"subtaskid\":9002,\"taskid\":9001,\"attfileboid\":2002,"
                + "\"employeeid\":1002,\"taskdetailstate\":\"A\"}]}");
    }

    /**
     * accountMode may be null, which drives the engine error case. version is only a label per
     * case and is null in the resign trial.
     */
    static QuotaRequestStd request(String version, String accountMode) {
        QuotaRequestStd request = new QuotaRequestStd();
        request.setTaskId(9001L);
        request.setSubTaskId(9002L);
        request.setVersion(version);
        request.setStartDate(LocalDate.of(2026, 11, 1));
        request.setEndDate(LocalDate.of(2026, 11, 30));
        // Mutable ArrayList copies rather than the fixed-size Arrays.asList views, so code that
        // adds to or removes from these lists does not throw UnsupportedOperationException.
        request.setEmployeeBoIds(new ArrayList<>(Arrays.asList(1001L, 1002L)));
        request.setAttFileBoIds(new ArrayList<>(Arrays.asList(2001L, 2002L)));
        request.setAttPlainSubject(new ArrayList<>(Arrays.asList(new AttPlainSubject(1001L, 2001L),
                new AttPlainSubject(1002L, 2002L))));
        request.setRegQtTypeIds(new ArrayList<>());
        request.setDyQtTypeIds(new ArrayList<>());
        request.setAccountMode(accountMode);
        return request;
    }

    /**
     * Asserts that the table holds exactly one row, using the entity name as the failure message,
     * then returns that row.
     */
    private static DynamicObject only(String entity) {
        assertEquals(1, InMemoryStore.count(entity), entity);
        return InMemoryStore.rows(entity).get(0);
    }

    /**
     * Scans every detail row and returns the first whose file id matches; if none matches it
     * throws AssertionError.
     */
    private static DynamicObject detail(long attFileBoId) {
        for (DynamicObject row : InMemoryStore.rows("wtbs_taskdetail")) {
            if (row.getLong("attfileboid") == attFileBoId) {
                return row;
            }
        }
        throw new AssertionError("no detail for file " + attFileBoId);
    }

    @Test
    void runPassesInitAndTheLicenceCheckRefusesTheLine() {
        subTask("A");
        // The sub-task is in state "A", so the run proceeds, with account mode "A".
        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request("QT-RUN", "A"));

        // the stopped file is excluded by the range check and not calculated
        DynamicObject stopped = detail(2002L);
        // File 2002 ends in "D" and carries the exclusion text in exinfo.
        assertEquals("D", stopped.getString("taskdetailstate"));
        assertTrue(stopped.getString("exinfo").contains("已停止考勤"), stopped.getString("exinfo"));
        // every initializer ran (an init failure ends the sub-task in ERROR), the line then met the validators
        DynamicObject refused = detail(2001L);
        assertEquals("C", refused.getString("taskdetailstate"));
        assertTrue(refused.getString("exinfo").contains("人员无有效许可"), refused.getString("exinfo"));
        // Expected counts: one failed file (2001), one not run (2002), none succeeded, sub-task
        // status "D", and no wtte_quotadetail rows.
        DynamicObject sub = only("wtbs_subtask");
        assertEquals("D", sub.getString("subtaskstatus"));
        assertEquals(1, sub.getInt("failedattfile"));
        assertEquals(1, sub.getInt("notrunattfile"));
        assertEquals(0, sub.getInt("succeedattfile"));
        assertEquals(0, InMemoryStore.count("wtte_quotadetail"));
    }

    @Test
    void missingAccountModeEndsTheEngineInError() {
        subTask("A");
        // A null account mode sends the sub-task to "E"; detail 2001 is still set to "D".
        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request("QT-NOMODE", null));

        assertEquals("E", only("wtbs_subtask").getString("subtaskstatus"));
        assertEquals("D", detail(2001L).getString("taskdetailstate"));
    }

    @Test
    void missingSubTaskIsRejected() {
        // Without subTask the store holds only the seed-file rows, and the expected message names
        // the main task id 9001.
        WTCBizException ex = assertThrows(WTCBizException.class,
                () -> new QuotaEngineServiceImpl().submitSyncQuotaRequest(request("QT-NOSUB", "A")));
        assertEquals("Task could not found:9001", ex.getMessage());
    }

    @Test
    void runningSubTaskIsRejected() {
        // Sub-task state "C" is reported as RUNNING and rejected, and detail 2001 stays "A".
        subTask("C");
        WTCBizException ex = assertThrows(WTCBizException.class,
                () -> new QuotaEngineServiceImpl().submitSyncQuotaRequest(request("QT-RUNNING", "A")));
        assertEquals("Task status illegal:RUNNING", ex.getMessage());
        assertEquals("A", detail(2001L).getString("taskdetailstate"));
    }

    @Test
    void terminatedSubTaskIsWrittenBackWithoutRunning() {
        subTask("F");
        // State "F": the sub-task and the main task both end in "F", an end date is written, and
        // the details stay "A".
        new QuotaEngineServiceImpl().submitSyncQuotaRequest(request("QT-TERM", "A"));

        DynamicObject sub = only("wtbs_subtask");
        assertEquals("F", sub.getString("subtaskstatus"));
        assertNotNull(sub.getDate("enddate"));
        assertEquals("F", only("wtbs_task").getString("taskstatus"));
        assertEquals("A", detail(2001L).getString("taskdetailstate"));
    }
}
