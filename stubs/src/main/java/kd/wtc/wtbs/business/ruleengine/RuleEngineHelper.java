/*
 * Stand-in for the wtbs base module: rule-engine field support. The fields each scene reads are rows of
 * wtbd_scenefieldcfg (scene, entitynumber, fieldkey, isschedule); getDynamicObject loads one row of any entity
 * from the in-memory store.
 */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class RuleEngineHelper {
    private static final Log LOG = LogFactory.getLog(RuleEngineHelper.class);
    private static final RuleEngineHelper INSTANCE = new RuleEngineHelper();
    public static final String SCENE_FIELD_ENTITY = "wtbd_scenefieldcfg";
    public static final String ATT_FILE = "wtp_attfilebase";

    public static RuleEngineHelper getInstance() {
        return INSTANCE;
    }

    /** Extra fields per entity (wtp_attfilebase, hrpi_employee, hrpi_empentrel, hrpi_empposorgrel) the scenes read. */
    public Map<String, SceneQueryPropMode> getExtraQueryFields(RuleEngineQueryDto dto) {
        Map<String, SceneQueryPropMode> result = new HashMap<>(8);
        Map<String, Set<String>> loaded = new HashMap<>(8);
        loaded.put(ATT_FILE, dto.getAttFileNormalFields());
        loaded.put("hrpi_employee", dto.getEmployeeFields());
        loaded.put("hrpi_empentrel", dto.getEmpEntRelFields());
        loaded.put("hrpi_empposorgrel", dto.getEmpPosOrgRelFields());
        for (String entity : loaded.keySet()) {
            result.put(entity, new SceneQueryPropMode(entity));
        }
        if (dto.getSceneIds().isEmpty()) {
            return result;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(SCENE_FIELD_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("scene", "in", dto.getSceneIds())});
        if (rows == null) {
            return result;
        }
        for (DynamicObject row : rows) {
            String entity = row.getString("entitynumber");
            String field = row.getString("fieldkey");
            SceneQueryPropMode mode = result.get(entity);
            if (mode == null || field == null) {
                continue;
            }
            if (ATT_FILE.equals(entity) && WTCDynamicObjectUtils.getBool(row, "isschedule")) {
                if (!dto.getAttFileScheduleFields().contains(field)) {
                    mode.getExtraQueryScheduleFields().add(field);
                }
            } else if (!loaded.get(entity).contains(field)) {
                mode.getExtraQueryNormalFields().add(field);
            }
        }
        return result;
    }

    /** The base fields plus the entity's extra normal fields, comma separated. */
    public String getAllQueryFields(String entity, String[] baseFields, Map<String, SceneQueryPropMode> modes) {
        Set<String> fields = new LinkedHashSet<>(Arrays.asList(baseFields));
        SceneQueryPropMode mode = modes == null ? null : modes.get(entity);
        if (mode != null) {
            fields.addAll(mode.getExtraQueryNormalFields());
        }
        return String.join(",", fields);
    }

    /** Per row id, the values of the entity's extra normal fields. */
    public Map<Long, Map<String, Object>> getValueForSceneQueryFields(String entity, Collection<DynamicObject> rows,
                                                                     Map<String, SceneQueryPropMode> modes) {
        Map<Long, Map<String, Object>> result = new HashMap<>(rows == null ? 1 : rows.size() * 2);
        SceneQueryPropMode mode = modes == null ? null : modes.get(entity);
        if (rows == null || mode == null || mode.getExtraQueryNormalFields().isEmpty()) {
            return result;
        }
        for (DynamicObject row : rows) {
            result.put(row.getLong("id"), WTCDynamicObjectUtils.values(row, mode.getExtraQueryNormalFields()));
        }
        return result;
    }

    /** The row of the entity with the id, or null. */
    public static DynamicObject getDynamicObject(Object id, String entity) {
        if (id == null) {
            return null;
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "=", id)});
        return rows == null || rows.length == 0 ? null : rows[0];
    }

    /** Logs, at debug level, the values of the listed fields of the rule-engine input row. */
    public static void printDebugLog(DynamicObject row, String fields, String entity) {
        if (!LOG.isDebugEnabled() || row == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("rule engine input ").append(entity).append(':');
        if (fields != null && !fields.isEmpty()) {
            for (String field : fields.split(",")) {
                sb.append(' ').append(field).append('=').append(WTCDynamicObjectUtils.get(row, field));
            }
        }
        LOG.debug(sb.toString());
    }
}
