package kd.wtc.wtes.business.executor.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieEngineServiceImpl;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/** J1 with the formula plan of the overlay: a daily formula item "late = scheduled - actual" on the sample. */
public class AttRecordFormulaEvaluatorTest {

    /** The sample's account plan with formula, trim, reset, move and period formula steps, plus the formula plan. */
    public static final String OVERLAY = "/kd/wtc/wtes/business/executor/formula/formula-overlay.json";

    private TieRequestStd request;

    @BeforeEach
    void seed() {
        WTCPluginProxyFactory.clear();
        request = TieSampleRun.seedAndRegister();
        seedResource(OVERLAY);
    }

    @Test
    void lateItemIsScheduledMinusActualPerDay() {
        new TieEngineServiceImpl().submitSyncTieRequest(request);

        assertEquals("D", TieSampleRun.rowsWhere("wtbs_subtask", "id", request.getSubTaskId()).get(0).getString("subtaskstatus"));
        // Tomas clocked in at 09:17 on Wednesday: 17 min late; no clock-out on Friday: the whole 8 h
        assertEquals(1020L, daySeconds(1002L, LocalDate.of(2026, 11, 4)).get(1050L));
        assertEquals(28800L, daySeconds(1002L, LocalDate.of(2026, 11, 6)).get(1050L));
        assertEquals(0L, daySeconds(1001L, LocalDate.of(2026, 11, 4)).get(1050L));
    }

    /** Seeds a JSON resource of the test classpath over the store (rows upserted by id). */
    public static void seedResource(String resource) {
        try (InputStream in = AttRecordFormulaEvaluatorTest.class.getResourceAsStream(resource);
             Scanner scanner = new Scanner(in, "UTF-8")) {
            InMemoryStore.seed(scanner.useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException(resource, e);
        }
    }

    /** Attendance item id -> seconds stored for the person's day. */
    public static Map<Long, Long> daySeconds(long employeeId, LocalDate day) {
        Map<Long, Long> res = new HashMap<>();
        for (DynamicObject base : TieSampleRun.rowsWhere("wtte_attrecordbase", "employeeid", employeeId)) {
            if (day.equals(WTCDateUtils.toLocalDate(base.getDate("owndate")))) {
                for (DynamicObject detail : TieSampleRun.rowsWhere("wtte_attrecorddetail", "attmain", base.getLong("id"))) {
                    res.put(detail.getLong("attitemid"), detail.getLong("valuesecond"));
                }
            }
        }
        return res;
    }
}
