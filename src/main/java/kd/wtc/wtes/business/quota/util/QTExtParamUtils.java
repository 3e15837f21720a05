/*
 * Reads the extension condition parameters a plugin supplied after the init params were loaded
 * ("QT_EXT_PARAM"). The plugin data is a map by scene ("gen_condition_init",
 * "qualification_condition_init"); each scene maps an attendance file bo id (or else the person
 * id) to that file's parameter values, either directly or per date (the latest date not after the
 * given day wins).
 */
package kd.wtc.wtes.business.quota.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

public final class QTExtParamUtils {

    private QTExtParamUtils() {
    }

    /**
     * A new map of parameter name to value; empty when the plugin gave nothing for the scene and
     * the file or person.
     */
    public static Map<String, Object> buidParamExtMp(QuotaContextStd context, String scene, Date day) {
        Object ext = context.getInitParam("QT_EXT_PARAM");
        if (!(ext instanceof Map)) {
            return new HashMap<>(0);
        }
        Object sceneData = ((Map<?, ?>) ext).get(scene);
        if (!(sceneData instanceof Map)) {
            return new HashMap<>(0);
        }
        Map<?, ?> byOwner = (Map<?, ?>) sceneData;
        AttFileInfo attFileInfo = context.getAttSubjectEntry().getCurrentChainAttFileInfo();
        Object values = attFileInfo == null ? null : byOwner.get(attFileInfo.getAttFileBaseBoId());
        if (values == null) {
            values = byOwner.get(context.getAttPersonId());
        }
        return toParamMap(values, day);
    }

    private static Map<String, Object> toParamMap(Object values, Date day) {
        if (!(values instanceof Map)) {
            return new HashMap<>(0);
        }
        Map<?, ?> valueMap = (Map<?, ?>) values;
        boolean byDate = !valueMap.isEmpty() && valueMap.keySet().stream().allMatch(key -> key instanceof Date);
        if (byDate) {
            Date best = null;
            for (Object key : valueMap.keySet()) {
                Date date = (Date) key;
                if ((day == null || date.compareTo(day) <= 0) && (best == null || date.after(best))) {
                    best = date;
                }
            }
            return best == null ? new HashMap<>(0) : toParamMap(valueMap.get(best), null);
        }
        Map<String, Object> params = new HashMap<>(valueMap.size());
        valueMap.forEach((key, value) -> params.put(String.valueOf(key), value));
        return params;
    }
}
