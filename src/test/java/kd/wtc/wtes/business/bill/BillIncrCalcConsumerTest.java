/*
 * Tests BillIncrCalcConsumer against the in-memory store. Each test seeds data, builds a bill with
 * bill(), feeds it to consume(), and then checks two things: the acker answers collected in
 * answers, and the single log row read by log(). The log status is A when a daily task was
 * started, B when the start was refused or the daily detail failed, and C when the quota
 * calculation ran. The seed step reloads settings and resets the store before every test, so each
 * case starts from the quota seed alone.
 */
package kd.wtc.wtes.business.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

/**
 * Incremental calculation: a leave bill message first starts a daily calculation task, then (with its task id) runs the
 * quota calculation for the bill; every outcome is logged in wtte_billincrcalclog.
 */
class BillIncrCalcConsumerTest {

    /**
     * A default daily account plan with no entries. It is seeded only where the task service must
     * accept a daily task start; without it the start is refused, as refusedDailyTaskIsDenied
     * shows.
     */
    private static final String DAILY_PLAN = "{\"wtp_accountplan\":[{\"id\":4501,\"boid\":4501,\"plantype\":\"A\","
            + "\"isdefault\":true,\"iscurrentversion\":false,\"bsed\":\"2020-01-01\",\"bsled\":\"2999-12-31\",\"entryentity\":[]}]}";

    /**
     * Each acker call is recorded as "verb:id" in call order, so a test can check the whole
     * sequence with one toString, e.g. "[ack:m1]".
     */
    private final List<String> answers = new ArrayList<>();

    private final MessageAcker acker = new MessageAcker() {
        public void ack(String id) { answers.add("ack:" + id); }
        public void deny(String id) { answers.add("deny:" + id); }
        public void discard(String id) { answers.add("discard:" + id); }
    };

    @BeforeEach
    void seed() {
        // Settings are reloaded because other tests change project params globally, and those
        // values must not leak into the consumer's behaviour here.
        WTCAppContextHelper.reloadSettings();
        InMemoryStore.reset();
        InMemoryStore.seedFile("src/test/resources/kd/wtc/wtes/business/quota/engine/quota-seed.json");
    }

    /**
     * A null taskId means no daily task exists yet, so the consumer starts one; with an id it
     * reads the wtbs_taskdetail rows of that task instead. The bill covers 2026-11-03..11-04 for
     * file bo 2001.
     */
    private static BillApply bill(Long taskId) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        BillApply bill = new BillApply().setId(7001L).setBillNo("VA-7001").setAttFileBoId(2001L)
                .setAttFileVId(2101L).setOrgId(1501L).setTaskId(taskId);
        bill.getEntryEntities().add(new BillApplyEntry().setStartDate(day.parse("2026-11-03"))
                .setEndDate(day.parse("2026-11-04")));
        return bill;
    }

    /**
     * Every message goes in under the id "m1", which is why the expected answers all end in ":m1".
     */
    private void consume(Object data) {
        new BillIncrCalcConsumer().consumeMessage(data, "m1", false, acker);
    }

    /**
     * Asserts exactly one log row before returning it, so every outcome path must write one log
     * entry and no more.
     */
    private static DynamicObject log() {
        assertEquals(1, InMemoryStore.count("wtte_billincrcalclog"));
        return InMemoryStore.rows("wtte_billincrcalclog").get(0);
    }

    @Test
    void otherPayloadIsDiscarded() {
        // A String is not a BillApply, so the message is discarded and no log row is written.
        consume("not a bill");
        assertEquals("[discard:m1]", answers.toString());
        assertEquals(0, InMemoryStore.count("wtte_billincrcalclog"));
    }

    @Test
    void billWithoutTaskStartsDailyTask() throws ParseException {
        InMemoryStore.seed(DAILY_PLAN);
        consume(bill(null));

        assertEquals("[ack:m1]", answers.toString());
        assertEquals("A", log().getString("calcstatus"));
        DynamicObject task = InMemoryStore.rows("wtbs_task").get(0);
        assertEquals("wtte_tie", task.getString("category"));
        // the bill's range 11-03..11-04 widened by a day on each side
        assertEquals("2026-11-02", new SimpleDateFormat("yyyy-MM-dd").format(task.getDate("startdate")));
        assertEquals("2026-11-05", new SimpleDateFormat("yyyy-MM-dd").format(task.getDate("enddate")));
        // The task detail is made for the bill's own attendance file bo id, 2001.
        assertEquals(2001L, InMemoryStore.rows("wtbs_taskdetail").get(0).getLong("attfileboid"));
    }

    @Test
    void refusedDailyTaskIsDenied() throws ParseException {
        // no daily plan: the task service refuses the start
        consume(bill(null));

        assertEquals("[deny:m1]", answers.toString());
        DynamicObject log = log();
        assertEquals("B", log.getString("calcstatus"));
        // The refused start still records a non-empty error code alongside status B, and the
        // message is denied rather than acked.
        assertFalse(log.getString("errcode").isEmpty());
        assertEquals(0, InMemoryStore.count("wtbs_task"));
    }

    @Test
    void failedDailyDetailSkipsQuotaRunAndAcks() throws ParseException {
        // Detail state C with an exinfo text marks the daily calculation of file 2001 as failed.
        // The consumer then writes B with ERROR_TIE_SYS_001 and copies exinfo into errdesc. It
        // acks the message but creates no quota result.
        InMemoryStore.seed("{\"wtbs_taskdetail\":[{\"id\":9003,\"category\":\"wtte_tie\",\"taskid\":9001,\"subtaskid\":9002,"
                + "\"attfileboid\":2001,\"taskdetailstate\":\"C\",\"exinfo\":\"shift missing\"}]}");
        consume(bill(9001L));

        assertEquals("[ack:m1]", answers.toString());
        DynamicObject log = log();
        assertEquals("B", log.getString("calcstatus"));
        assertEquals("ERROR_TIE_SYS_001", log.getString("errcode"));
        assertEquals("shift missing", log.getString("errdesc"));
        assertEquals(0, InMemoryStore.count("wtte_qtdeductchain"));
    }

    @Test
    void billWithTaskRunsQuotaCalculation() throws ParseException {
        // Detail state B marks the daily calculation as done, which lets the quota calculation for
        // the bill go ahead.
        InMemoryStore.seed("{\"wtbs_taskdetail\":[{\"id\":9003,\"category\":\"wtte_tie\",\"taskid\":9001,\"subtaskid\":9002,"
                + "\"attfileboid\":2001,\"taskdetailstate\":\"B\"}]}");
        consume(bill(9001L));

        assertEquals("[ack:m1]", answers.toString());
        assertEquals("C", log().getString("calcstatus"));
        // the quota result record of the bill is closed as ALL_FINISHED; the unlicensed person got no quota
        DynamicObject result = InMemoryStore.rows("wtte_qtdeductchain").get(0);
        assertEquals(7001L, result.getLong("computingbillid"));
        assertEquals("C", result.getString("taskstatus"));
        assertEquals(0, InMemoryStore.count("wtte_quotadetail"));
    }
}
