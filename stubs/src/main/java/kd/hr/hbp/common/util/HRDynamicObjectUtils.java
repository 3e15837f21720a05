/* Stand-in for the HR base platform (kd.hr.hbp): copies the values of one row onto another (not its id). */
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

public final class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    /**
     * Sets every value of source, except its primary key "id", on target. Entry collections are
     * copied row by row (rows without their ids, so saving gives them new ones); references are
     * shared.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (Map.Entry<String, Object> e : new ArrayList<>(source.getValues().entrySet())) {
            if ("id".equals(e.getKey())) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection dst = src instanceof MulBasedataDynamicObjectCollection
                        ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType(), null)
                        : new DynamicObjectCollection(src.getDynamicObjectType(), null);
                for (DynamicObject row : src) {
                    DynamicObject r = new DynamicObject(row.getDynamicObjectType());
                    copy(row, r);
                    dst.add(r);
                }
                v = dst;
            }
            target.set(e.getKey(), v);
        }
    }
}
