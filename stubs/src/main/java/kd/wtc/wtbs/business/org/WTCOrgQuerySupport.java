/* Stand-in for the wtbs base module: administrative-organisation versions, rows of haos_adminorghr (id, boid, number, name, bsed, bsled, datastatus, iscurrentversion). */
package kd.wtc.wtbs.business.org;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.position.WTCPositionQuerySupport;

public class WTCOrgQuerySupport {
    public static final String ENTITY = "haos_adminorghr";
    private static final WTCOrgQuerySupport INSTANCE = new WTCOrgQuerySupport();

    public static WTCOrgQuerySupport getInstance() {
        return INSTANCE;
    }

    /** All in-force versions of the organisations. */
    public DynamicObject[] queryAdminOrgHisByBoids(Collection<Long> boIds) {
        List<DynamicObject> rows = WTCPositionQuerySupport.versions(ENTITY, boIds, null, null);
        return rows.toArray(new DynamicObject[0]);
    }

    /** In-force versions overlapping the period, grouped by organisation business id. */
    public Map<Long, List<DynamicObject>> queryAdminOrgVersionByTimePeriodToMap(Date start, Date end,
                                                                               Collection<Long> boIds) {
        return WTCPositionQuerySupport.groupByBoid(WTCPositionQuerySupport.versions(ENTITY, boIds, start, end));
    }
}
