package kd.wtc.wtes.business.executor;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Scanner;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.engine.TieSampleRun;
import kd.wtc.wtes.business.std.TieRequestStd;

/** Test support: the daily sample plus the overtime/trip overlay (plan phases, OT and trip plans, rules, bills). */
public final class OtTripRun {

    private OtTripRun() {
    }

    /** Reseeds sample + overlay and returns the request of a fresh NEW sub-task. */
    public static TieRequestStd seed() {
        TieRequestStd request = TieSampleRun.seedAndRegister();
        try (InputStream in = OtTripRun.class.getResourceAsStream("ot-trip-overlay.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            InMemoryStore.seed(scanner.useDelimiter("\\A").next());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    /** Changes one stored row (or one of its entry rows when entry is given). */
    public static void edit(String table, long id, String entry, int entryIndex, Consumer<DynamicObject> change) {
        DynamicObject row = TieSampleRun.rowsWhere(table, "id", id).get(0);
        change.accept(entry == null ? row : row.getDynamicObjectCollection(entry).get(entryIndex));
        InMemoryStore.save(table, new DynamicObject[]{row});
    }

    public static Date at(String dateTime) {
        return WTCDateUtils.toDate(LocalDateTime.parse(dateTime.replace(' ', 'T')));
    }

    /** Seconds of the attendance item stored for the person's day, or null when none. */
    public static Long daySeconds(long employeeId, LocalDate day, long itemId) {
        for (DynamicObject base : TieSampleRun.rowsWhere("wtte_attrecordbase", "employeeid", employeeId)) {
            if (day.equals(WTCDateUtils.toLocalDate(base.getDate("owndate")))) {
                for (DynamicObject detail : TieSampleRun.rowsWhere("wtte_attrecorddetail", "attmain", base.getLong("id"))) {
                    if (detail.getLong("attitemid") == itemId) {
                        return detail.getLong("valuesecond");
                    }
                }
            }
        }
        return null;
    }

    /** Number of stored day-detail rows of the item, over everybody and every day. */
    public static long itemRows(long itemId) {
        return TieSampleRun.rowsWhere("wtte_attrecorddetail", "attitemid", itemId).size();
    }
}
