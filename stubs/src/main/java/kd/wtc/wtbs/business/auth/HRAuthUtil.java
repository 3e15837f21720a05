/* Stand-in for the wtbs base module: the authorisation fields of an attendance-file version, as task-detail maps. */
package kd.wtc.wtbs.business.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class HRAuthUtil {

    private HRAuthUtil() {
    }

    /**
     * One map for the file version: attfileboid, attfile (version id), employeeid, org, adminorg, affiliateadminorg;
     * empty when no file is given.
     */
    public static List<Map<String, Object>> getAuthFieldByAttFileDyn(DynamicObject file) {
        List<Map<String, Object>> list = new ArrayList<>(1);
        if (file == null) {
            return list;
        }
        Map<String, Object> map = new HashMap<>(8);
        map.put("attfileboid", WTCDynamicObjectUtils.getBaseDataId(file, "boid"));
        map.put("attfile", file.getLong("id"));
        map.put("employeeid", WTCDynamicObjectUtils.getBaseDataId(file, "employee"));
        map.put("org", WTCDynamicObjectUtils.getBaseDataId(file, "org"));
        map.put("adminorg", WTCDynamicObjectUtils.getBaseDataId(file, "adminorg"));
        map.put("affiliateadminorg", WTCDynamicObjectUtils.getBaseDataId(file, "affiliateadminorg"));
        list.add(map);
        return list;
    }
}
