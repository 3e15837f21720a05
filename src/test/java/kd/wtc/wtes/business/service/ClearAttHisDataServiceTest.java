/*
 * Runs ClearAttHisDataService.cleanHisData for one subject, person 1002 with file 2002. The store
 * holds record base rows 11 and 12 of file 2002 on 4 and 5 November, row 13 of file 2001 on 5
 * November, and detail rows 21 and 22 under 11 and 12. Each case seeds a different
 * wtp_attstateinfo row for file 2002: abnormal from 5 November, abnormal but locked to 5 November,
 * or with no abnormal flag. The returned map holds messages keyed by file id, and ids reads back
 * the rows that remain.
 */
package kd.wtc.wtes.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.std.TieRequestStd;

/** J1a: results of an abnormal attendance file are cleared from its error date, unless they are locked. */
class ClearAttHisDataServiceTest {

    /**
     * A JSON fragment without outer braces; each case wraps it after its own state row.
     */
    private static final String RESULTS = "\"wtte_attrecordbase\":["
            + "{\"id\":11,\"attfileid\":2002,\"owndate\":\"2026-11-04\"},{\"id\":12,\"attfileid\":2002,\"owndate\":\"2026-11-05\"},"
            + "{\"id\":13,\"attfileid\":2001,\"owndate\":\"2026-11-05\"}],"
            + "\"wtte_attrecorddetail\":[{\"id\":21,\"attmain\":11,\"owndate\":\"2026-11-04\"},{\"id\":22,\"attmain\":12,\"owndate\":\"2026-11-05\"}]";

    /**
     * JUnit 5 creates a new instance per test method by default, so each case starts with a fresh
     * request.
     */
    private final TieRequestStd request = new TieRequestStd();

    @BeforeEach
    void reset() {
        InMemoryStore.reset();
        // Only file 2002 is in the request, so row 13 of file 2001 stays in every case.
        request.setAttPlainSubject(Collections.singletonList(new AttPlainSubject(1002L, 2002L)));
    }

    @Test
    void abnormalFileIsClearedFromErrorDateAndLedgerReset() {
        InMemoryStore.seed("{\"wtp_attstateinfo\":[{\"id\":1,\"attfileboid\":2002,\"accountto\":\"2026-11-06\",\"isinfoexc\":true,"
                + "\"excstartdate\":\"2026-11-05\",\"excenddate\":\"2026-11-30\"}]," + RESULTS + "}");

        // With error date 11-05, row 12 and its detail 22 are deleted while 11 and 13 stay. The
        // flag is cleared, and accountto moves from 11-06 back to 11-04, the day before the error
        // date.
        Map<Long, String> messages = ClearAttHisDataService.getInstance().cleanHisData(request);

        assertTrue(messages.isEmpty(), messages.toString());
        assertEquals("[11, 13]", ids("wtte_attrecordbase").toString());
        assertEquals("[21]", ids("wtte_attrecorddetail").toString());
        DynamicObject state = InMemoryStore.rows("wtp_attstateinfo").get(0);
        assertFalse(state.getBoolean("isinfoexc"));
        assertEquals(LocalDate.of(2026, 11, 4), WTCDateUtils.toLocalDate(state.getDate("accountto")));
    }

    @Test
    void lockedFileKeepsItsResultsAndGetsAMessage() {
        InMemoryStore.seed("{\"wtp_attstateinfo\":[{\"id\":1,\"attfileboid\":2002,\"accountto\":\"2026-11-06\",\"isinfoexc\":true,"
                + "\"excstartdate\":\"2026-11-05\",\"excenddate\":\"2026-11-30\",\"lockto\":\"2026-11-05\"}]," + RESULTS + "}");

        // lockto equals the error date 11-05, so nothing is deleted, the flag stays set, and a
        // message comes back for file 2002.
        Map<Long, String> messages = ClearAttHisDataService.getInstance().cleanHisData(request);

        assertTrue(messages.containsKey(2002L), messages.toString());
        assertEquals("[11, 12, 13]", ids("wtte_attrecordbase").toString());
        assertTrue(InMemoryStore.rows("wtp_attstateinfo").get(0).getBoolean("isinfoexc"));
    }

    /** A ledger row that never had the abnormal flag (the ledger update makes such rows) is a normal file. */
    @Test
    void ledgerRowWithoutFlagIsLeftAlone() {
        // Without isinfoexc, excstartdate or lockto there is no message and no deletion, and
        // accountto stays 11-06.
        InMemoryStore.seed("{\"wtp_attstateinfo\":[{\"id\":1,\"attfileboid\":2002,\"accountto\":\"2026-11-06\"}]," + RESULTS + "}");

        assertTrue(ClearAttHisDataService.getInstance().cleanHisData(request).isEmpty());
        assertEquals("[11, 12, 13]", ids("wtte_attrecordbase").toString());
        assertEquals(LocalDate.of(2026, 11, 6), WTCDateUtils.toLocalDate(InMemoryStore.rows("wtp_attstateinfo").get(0).getDate("accountto")));
    }

    /**
     * Ids are collected in the order the store returns the rows; the string comparisons depend on
     * that order.
     */
    private static List<Long> ids(String table) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : InMemoryStore.rows(table)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
