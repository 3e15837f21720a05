/*
 * Checks two lookup services against a store that is reset and loaded from lookup.json before each
 * test. ConfigMixServiceImpl.queryByCountry is checked for country id 8911 over November 2026.
 * LogicCardQueryServiceImpl's effective multi-card and once-card queries are checked by person and
 * date span. The expected ids and values are those held in the seed file. day turns a November
 * 2026 day of month into a java.util.Date through WTCDateUtils.
 */
package kd.wtc.wtes.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.ConfigMix;

class LookupServiceTest {

    @BeforeEach
    void seed() {
        InMemoryStore.reset();
        InMemoryStore.seedFile("src/test/resources/kd/wtc/wtes/business/service/lookup.json");
    }

    private static Date day(int d) {
        return WTCDateUtils.toDate(LocalDate.of(2026, 11, d));
    }

    /** The preset combination is used; only non-current data-source versions carry a time sequence. */
    @Test
    void configMixComesFromPresetCombination() {
        // Two data sources are expected: 8801 with a condition and 8802 without one.
        ConfigMix mix = new ConfigMixServiceImpl().queryByCountry(LocalDate.of(2026, 11, 1), LocalDate.of(2026, 11, 30), 8911L);
        assertEquals("XX", mix.getCountry());
        assertEquals(8931L, mix.getAttitemmap());
        List<BizDataSource> sources = mix.getBizDataSourceList();
        assertEquals(2, sources.size());
        BizDataSource attend = mix.getDataSource(8801L);
        assertEquals(1020L, attend.getExattr());
        assertNotNull(attend.getCondition());
        BizDataSource ex = mix.getDataSource(8802L);
        assertEquals(1030L, ex.getExattr());
        assertNull(ex.getCondition());
    }

    /** Cards of the people inside the shift-date span only; a multi card gives one row per punch. */
    @Test
    void effectiveCardsOfPeopleWithinRange() {
        LogicCardQueryServiceImpl service = new LogicCardQueryServiceImpl();
        // Person 1001 from 1 to 3 November gives two punch rows, 08:52 and 18:04 on 2 November.
        // Their times are sorted before comparison, so the row order of the query does not matter.
        DynamicObject[] multi = service.queryEffectiveMutiCard(Collections.singletonList(1001L), day(1), day(3), new HashSet<>());
        assertEquals(Arrays.asList(WTCDateUtils.toDate(LocalDate.of(2026, 11, 2).atTime(8, 52)),
                        WTCDateUtils.toDate(LocalDate.of(2026, 11, 2).atTime(18, 4))),
                Stream.of(multi).map(r -> r.getDate("specifictime")).sorted().collect(Collectors.toList()));
        // Both rows share shift date 2 November, so checking the first row is enough.
        assertEquals(day(2), multi[0].getDate("shiftbelongdate"));

        // Persons 1001 and 1002 on 3 November alone give a single once-card row at 12:02.
        DynamicObject[] once = service.queryEffectiveOnceCard(Arrays.asList(1001L, 1002L), day(3), day(3), new HashSet<>());
        assertEquals(1, once.length);
        assertEquals(WTCDateUtils.toDate(LocalDate.of(2026, 11, 3).atTime(12, 2)), once[0].getDate("specifictime"));
    }
}
