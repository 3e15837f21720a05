/*
 * Calls CountMsgConsumer directly over an in-memory store seeded from countmsg.json plus one
 * wtp_countmsgconf rule per test, and records each ack, deny or discard call in acks. The tests
 * check which rule conditions, items and logic types lead to wtte_countmsgrecord rows. They also
 * check that a wtte_countmsgrecordh row appears with the project parameter wtte.countmsgcheckbox
 * set and not without it. A message whose save fails is still acked, while a payload of the wrong
 * type throws and is not acked. Settings are reloaded after each test, so a parameter set by one
 * test does not reach the next.
 */
package kd.wtc.wtes.business.storage.countmsg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

class CountMsgConsumerTest {

    /**
     * The condition JSON is already escaped as the inside of a JSON string, because rule() splices
     * it between quotes as the value of conditions_tag.
     */
    private static String orgIs(String org) {
        return "{\\\"conditionList\\\":[{\\\"index\\\":\\\"1\\\",\\\"param\\\":\\\"org\\\",\\\"operators\\\":\\\"=\\\",\\\"value\\\":\\\"" + org + "\\\"}]}";
    }

    /**
     * Calls in order, each as its kind and message id, e.g. "ack:m1".
     */
    private final List<String> acks = new ArrayList<>();

    private final MessageAcker acker = new MessageAcker() {
        public void ack(String id) { acks.add("ack:" + id); }
        public void deny(String id) { acks.add("deny:" + id); }
        public void discard(String id) { acks.add("discard:" + id); }
    };

    @BeforeEach
    void seed() {
        // The store is reset before seeding, so rows saved by an earlier test are not counted.
        InMemoryStore.reset();
        InMemoryStore.seedFile("src/test/resources/kd/wtc/wtes/business/storage/countmsg/countmsg.json");
    }

    @AfterEach
    void settings() {
        // Undoes any setProjectParams call made by the test.
        WTCAppContextHelper.reloadSettings();
    }

    /**
     * Seeds one rule (id 900, status C, enabled) with message 901 "late notice". The items become
     * attitem entries: items 31 and 32 give [{"fbasedataid_id":31},{"fbasedataid_id":32}].
     */
    private static void rule(String condition, String logicType, long... items) {
        StringBuilder att = new StringBuilder();
        for (long item : items) {
            att.append(att.length() == 0 ? "" : ",").append("{\"fbasedataid_id\":").append(item).append('}');
        }
        InMemoryStore.seed("{\"wtp_countmsgconf\":[{\"id\":900,\"status\":\"C\",\"enable\":\"1\",\"conditions_tag\":\""
                + condition + "\",\"logytype\":\"" + logicType + "\",\"msg\":{\"id\":901,\"content\":\"late notice\"},"
                + "\"attitem\":[" + att + "]}]}");
    }

    private static Date day(String text) {
        return WTCDateUtils.toDate(LocalDate.parse(text));
    }

    /**
     * Each test consumes the same message: version V1, ids 10 and 11, dates 2026-11-01 to
     * 2026-11-03, message id m1.
     */
    private void consume() {
        new CountMsgConsumer().consumeMessage(new CountMsgObject("V1", 10L, 11L,
                day("2026-11-01"), day("2026-11-03")), "m1", false, acker);
    }

    @Test
    void savesRecordAndHistoryForMatchedRuleAndAcks() {
        WTCAppContextHelper.setProjectParams(Collections.<String, Object>singletonMap("wtte.countmsgcheckbox", Boolean.TRUE));
        rule(orgIs("1"), "1", 31L);
        consume();
        assertEquals(Collections.singletonList("ack:m1"), acks);
        List<DynamicObject> saved = InMemoryStore.rows("wtte_countmsgrecord");
        assertEquals(1, saved.size());
        DynamicObject rec = saved.get(0);
        assertEquals("late notice", rec.getString("content"));
        assertEquals("V1", rec.getString("countnumber"));
        assertEquals(1001L, rec.getLong("employee"));
        assertEquals(700L, rec.getLong("attfileid"));
        assertEquals(701L, rec.getLong("attfilevid"));
        assertEquals(1L, rec.getLong("org"));
        assertEquals(121L, rec.getLong("positionvid"));
        assertEquals(122L, rec.getLong("adminorgvid"));
        // The assigned day lies inside the message's date range.
        assertEquals(day("2026-11-02"), rec.getDate("assigndate"));
        assertEquals(1, InMemoryStore.count("wtte_countmsgrecordh"));
    }

    /** Only version V1 holds item 31; item 32 is in another version. */
    @ParameterizedTest
    @CsvSource({"1, 32, 0", "1, 31;32, 0", "2, 31;32, 1", "2, 32;33, 0"})
    void ruleItemsAndLogicTypeDecide(String logicType, String items, int expected) {
        // The cases show logic type 1 saving only when every listed item is in V1 (31 alone passes
        // in the first test; 31 with 32 does not), and type 2 saving when any one is (31 with 32
        // gives one record, 32 with 33 none).
        String[] parts = items.split(";");
        long[] ids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ids[i] = Long.parseLong(parts[i].trim());
        }
        rule(orgIs("1"), logicType, ids);
        consume();
        assertEquals(expected, InMemoryStore.count("wtte_countmsgrecord"));
        // The checkbox parameter is not set here, so no history row is written even where a record
        // is saved.
        assertEquals(0, InMemoryStore.count("wtte_countmsgrecordh"));
        assertEquals(Collections.singletonList("ack:m1"), acks);
    }

    @Test
    void fileOutsideRuleConditionGetsNoMessage() {
        // The seeded file's org is 1, as the first test's record shows, so a rule on org 2 matches
        // nothing.
        rule(orgIs("2"), "1", 31L);
        consume();
        assertEquals(0, InMemoryStore.count("wtte_countmsgrecord"));
    }

    @Test
    void failedSaveIsStillAckedButOtherPayloadIsNot() {
        // A condition that cannot be parsed stops the save, yet the message is still acked.
        rule("not a condition", "1", 31L);
        consume();
        assertEquals(0, InMemoryStore.count("wtte_countmsgrecord"));
        assertEquals(Collections.singletonList("ack:m1"), acks);

        // A String payload is not a CountMsgObject, so the cast throws out of consumeMessage and
        // m2 is never acked.
        assertThrows(ClassCastException.class, () -> new CountMsgConsumer().consumeMessage("x", "m2", false, acker));
        assertTrue(!acks.contains("ack:m2"));
    }
}
