/*
 * Tests DateRangeServiceImpl.filterDataNode and
 * AttRecordAdjustServiceImpl.listRecordByAttPersonIdAndRangeDate against a store that is reset and
 * loaded from impl/lookup.json before each test. The parameterised case seeds date range 60 with
 * one fixed-time window on the bucket's own day and clips an 08:00–17:00 bucket on 2 November 2026
 * to it. The other case reads the adjustments of person 1001 for 3 to 10 November with an empty
 * period table, and reads an empty person list.
 */
package kd.wtc.wtes.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.servicehelper.InMemoryStore;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

class LookupServiceImplTest {

    private static final LocalDate DAY = LocalDate.of(2026, 11, 2);

    @BeforeEach
    void seed() {
        InMemoryStore.reset();
        InMemoryStore.seedFile("src/test/resources/kd/wtc/wtes/business/service/impl/lookup.json");
    }

    /** The date range of an OT rule keeps only the part of the bucket inside the pattern window; a touching window keeps nothing. */
    @ParameterizedTest
    @CsvSource({"12, 20, 12:00-17:00", "6, 9, 08:00-09:00", "17, 20, ''"})
    void dateRangeClipsBucketToPatternWindow(int fromHour, int toHour, String expected) {
        // begintime and endtime are seconds from midnight: hour 12 becomes 43200 and hour 20
        // becomes 72000. The window 12–20 cuts the bucket to 12:00–17:00, and 6–9 gives
        // 08:00–09:00. The window 17–20 only touches the bucket end, so no bucket is returned and
        // the joined string is empty.
        InMemoryStore.seed("{\"wtbd_datetypeper\":[{\"id\":60,\"datatype\":\"2\",\"fixtimeentity\":[{\"id\":61,\"stagdate\":\"D\",\"etagdate\":\"D\","
                + "\"begintime\":" + fromHour * 3600 + ",\"endtime\":" + toHour * 3600 + "}]}]}");
        // The roster date DAY places the bucket on the same day as the window's start and end
        // tags.
        TimeBucket raw = TimeBucket.builder().startTime(DAY.atTime(8, 0)).endTime(DAY.atTime(17, 0))
                .roster(Roster.with().rosterDate(DAY).build()).build();
        TieDataNodeCore core = new TieDataNodeCore<TimeBucket>();
        core.setData(raw);

        // The bucket is wrapped in TimeBucketStd and filtered for the OTP source, with rule entity
        // "wtp_otrule" and id 40.
        List<TimeBucket> res = new DateRangeServiceImpl().filterDataNode(WTCDateRangeSource.OTP, null,
                new TimeBucketStd(core), "wtp_otrule", 40L);
        // Each clipped bucket is rendered as start-end local time, and the pieces are joined with
        // commas.
        String got = res.stream().map(tb -> tb.getStartTime().toLocalTime() + "-" + tb.getEndTime().toLocalTime())
                .collect(Collectors.joining(","));
        assertEquals(expected, got);
    }

    @Test
    void recordAdjustSplitsDayRowsInsideRangeAndKeepsPeriodRowsWhole() {
        AttPeriodTable noPeriods = new AttPeriodTable(new HashMap<>(), new HashMap<>());
        AttRecordAdjustServiceImpl service = new AttRecordAdjustServiceImpl();
        AttRecordTrim trim = service.listRecordByAttPersonIdAndRangeDate(Collections.singletonList(1001L),
                LocalDate.of(2026, 11, 3), LocalDate.of(2026, 11, 10), noPeriods);

        // The day rows are compared as an ordered list, one per day from 3 to 5 November, and the
        // first has item id 31.
        assertEquals(Arrays.asList(LocalDate.of(2026, 11, 3), LocalDate.of(2026, 11, 4), LocalDate.of(2026, 11, 5)),
                trim.getAttDayRecordAdjustList().stream().map(AttRecordAdjust::getCalculateDate).collect(Collectors.toList()));
        assertEquals(31L, trim.getAttDayRecordAdjustList().get(0).getItemId());
        // Period rows are not split: a single one comes back, with adjust trim id 72.
        assertEquals(1, trim.getAttPeriodRecordAdjustList().size());
        assertEquals(72L, trim.getAttPeriodRecordAdjustList().get(0).getAdjustTrimId());
        // An empty person list gives null rather than an empty AttRecordTrim.
        assertNull(service.listRecordByAttPersonIdAndRangeDate(Collections.<Long>emptyList(), DAY, DAY, noPeriods));
    }
}
