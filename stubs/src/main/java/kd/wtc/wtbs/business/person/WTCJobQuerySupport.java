/* Stand-in for the wtbs base module: job versions, rows of hbjm_jobhr (id, boid, number, name, bsed, bsled, datastatus). */
package kd.wtc.wtbs.business.person;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.position.WTCPositionQuerySupport;

public class WTCJobQuerySupport {
    public static final String ENTITY = "hbjm_jobhr";
    private static final WTCJobQuerySupport INSTANCE = new WTCJobQuerySupport();

    public static WTCJobQuerySupport getInstance() {
        return INSTANCE;
    }

    /** In-force versions of the jobs overlapping the period, grouped by business id. */
    public Map<Long, List<DynamicObject>> getJobVersionChangeInfoByEventId(Date start, Date end, Collection<Long> boIds) {
        return WTCPositionQuerySupport.groupByBoid(WTCPositionQuerySupport.versions(ENTITY, boIds, start, end));
    }
}
