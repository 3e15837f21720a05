/*
 * Builds a FormulaService through TieInitializerAttFormula.init and invokes formula 77 for
 * attendance file 700 on 2 November 2026, with two bill time buckets placed under
 * "BILL_TIME_BUCKET" in the context's init params. Before each test the store is reset and seeded
 * with the formula row and one trip entry row, and both buckets point at that entry row. The
 * helper initParam gives the initializer an empty AttFileCabinet under "ATT_FILE". The helper
 * context wraps an anonymous TieContext that supplies only the subject entry and the init params.
 * The assertions expect the two buckets to come back as one trip map.
 */
package kd.wtc.wtes.business.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.task.strategy.model.DisRequest;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;

/** A daily formula reads the trip bills of the person through the providers the initializer binds. */
class TieInitializerAttFormulaTest {

    /**
     * DAY serves as the roster date of both buckets, the start and end of the init range, and the
     * date the formula is invoked for; the seeded trip entry falls on the same day.
     */
    private static final LocalDate DAY = LocalDate.of(2026, 11, 2);

    @BeforeEach
    void seed() {
        // The store is reset first so rows from other tests cannot join the trip entry, and
        // rows("trip_entry").get(0) is the seeded row 501.
        InMemoryStore.reset();
        InMemoryStore.seed("{\"wtp_formulaset\":[{\"id\":77,\"resultcode\":\"trips\",\"expression\":\"FM$A$A$1363_S$tlbillinfo\"}],"
                + "\"trip_entry\":[{\"id\":501,\"ID\":501,\"startdate\":\"2026-11-02 07:00\",\"enddate\":\"2026-11-02 18:00\","
                + "\"startmethod\":\"1\",\"endmethod\":\"1\",\"owndate\":\"2026-11-02\",\"busitriptype\":{\"id\":5,\"name\":\"Trip\"}}]}");
    }

    @Test
    void tripProviderFeedsFormulaWithOneMergedEntry() {
        // The initializer's init data is cast to FormulaService, so a different init result type
        // fails here with ClassCastException.
        FormulaService service = (FormulaService) new TieInitializerAttFormula().init(initParam()).getInitData();

        DynamicObject entry = InMemoryStore.rows("trip_entry").get(0);
        // Both buckets share bill 500 and the same entry row: 08:00–12:00 and 14:00–17:00. The
        // expected merged entry spans their outer bounds, 08:00 to 17:00.
        List<AttBillTimeBucket> buckets = Arrays.asList(
                bucket(1, "BT", entry, DAY.atTime(8, 0), DAY.atTime(12, 0)),
                bucket(2, "BT", entry, DAY.atTime(14, 0), DAY.atTime(17, 0)));
        Map<String, Object> initParams = new HashMap<>();
        initParams.put("BILL_TIME_BUCKET", AttBillTimeBucketData.of(buckets));
        Map<String, Object> paramMap = new HashMap<>();
        // The formula reads the buckets through the context, and sceneCode selects the
        // attendance-record scene.
        paramMap.put("context", context(initParams));
        paramMap.put("sceneCode", SceneEnum.ATTRECORD.getCode());

        // Results are keyed by the file id as a string, so 700L is read back as "700".
        Map<String, WTCCalResultDetailVO> res = service.invokeFormula(Collections.singletonList(77L), paramMap, 700L, DAY);
        WTCCalResultDetailVO detail = res.get("700");
        // The error message is passed as the failure text, so a failed formula shows its reason.
        assertTrue(detail.isSuccess(), detail.getErrorMsg());
        // "trips" is the resultcode of the seeded formula 77; its value is an array holding one
        // map per merged trip.
        Object[] trips = (Object[]) detail.getSumResultMap().get("trips").getCalResultValue();
        assertEquals(1, trips.length);
        Map<?, ?> trip = (Map<?, ?>) trips[0];
        // The bill id is "501", the id of the seeded entry row, not the bucket billId 500.
        assertEquals("501", trip.get("requestBillID"));
        // billBizType comes from the name of the entry's busitriptype, "Trip".
        assertEquals("Trip", trip.get("billBizType"));
        assertEquals(WTCDateUtils.toDate(DAY.atTime(8, 0)), trip.get("startTime"));
        assertEquals(WTCDateUtils.toDate(DAY.atTime(17, 0)), trip.get("endTime"));
    }

    private static AttBillTimeBucket bucket(long id, String big, DynamicObject entry, LocalDateTime start, LocalDateTime end) {
        return AttBillTimeBucket.with().id(id).billId(500L).number("BT-1").billTypeBig(big).employeeId(1001L)
                .rosterDate(DAY).startTime(start).endTime(end).entryRowDy(entry).build();
    }

    private static TieContextStd context(Map<String, Object> initParams) {
        // A single version, 701, running from DAY to DAY under file 700 of person 1001; the first
        // entry of this subject is the one the context hands out.
        AttSubject.AttFileVersion version = new AttSubject.AttFileVersion(701L, DAY, DAY, true, null);
        AttSubject subject = new AttSubject(1001L, Collections.singletonList(
                new AttSubject.AttFileBo(700L, Collections.singletonList(version))));
        AttSubject.AttSubjectEntry subjectEntry = subject.iterator().next();
        // Request, data package and step identity are null here, so any formula path that
        // dereferences them would throw NullPointerException.
        return new TieContextStd(new TieContext<TieDataNodeStd>() {
            public AttSubject.AttSubjectEntry getAttSubjectEntry() { return subjectEntry; }
            public TieRequest getRequest() { return null; }
            public DataPackage<TieDataNodeStd> getDataPackage() { return null; }
            public TieStepIdentity getTieStepIdentity() { return null; }
            public Map<String, Object> getInitParams() { return initParams; }
            // Each call returns a new empty map, so variables written into it are not kept between
            // calls.
            public Map<String, Object> getVariableMap(VScope vScope) { return new HashMap<>(); }
        });
    }

    private static InitParam initParam() {
        Map<String, Object> params = new HashMap<>();
        // The cabinet is built from an empty map, so it holds no attendance file data.
        params.put("ATT_FILE", new AttFileCabinet(new HashMap<>()));
        return new InitParam() {
            public List<Long> getAttPersonIds() { return new ArrayList<>(); }
            public LocalDate getStartDate() { return DAY; }
            public LocalDate getEndDate() { return DAY; }
            public DisRequest getRequest() { return null; }
            public Map<String, Object> getInitParams() { return params; }
            public List<Long> getAttFileBoIdList() { return new ArrayList<>(); }
            public long getNationalityId() { return 0L; }
        };
    }
}
