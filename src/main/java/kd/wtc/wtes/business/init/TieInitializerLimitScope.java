/*
 * Builds the limit scopes that rule limit conditions (vacation, trip, overtime and attendance
 * calculate rules) are matched against: one AttfileLimitScope per attendance-file version of the
 * run's files, keyed by the version id, carrying the version row and the employee's employment
 * relation versions (startdate, enddate, laborrelstatus). Published under LIMIT_SCOPE.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

/**
 * 考勤档案限定范围初始化
 */
public class TieInitializerLimitScope implements TieParamInitializer {

    /**
     * Returns an empty map without any query when the run has no file boids. Otherwise it does one
     * bulk load of the files, one bulk load of the employment relations of their employees, and
     * one pass that joins the two in memory.
     */
    @Override
    public InitParamResult init(InitParam initRequest) {
        Map<Long, AttfileLimitScope> limitScopeMap = new HashMap<>(16);
        List<Long> attFileBoIds = initRequest.getAttFileBoIdList();
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return InitParamResult.success(limitScopeMap);
        }
        // The "in" filter on boid matches every version row of each file, so one boid can yield
        // several scopes, one per version.
        DynamicObject[] attFiles = new HRBaseServiceHelper("wtp_attfilebase")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", attFileBoIds)});
        List<Long> employeeIds = new ArrayList<>(attFiles.length);
        for (DynamicObject attFile : attFiles) {
            employeeIds.add(WTCDynamicObjectUtils.getBaseDataId(attFile, "employee"));
        }
        // Groups the relation rows by employee. Each file version then finds its employee's rows
        // with one map lookup instead of another query.
        Map<Long, List<DynamicObject>> entRelMap = new HashMap<>(16);
        for (DynamicObject entRel : new HRBaseServiceHelper("hrpi_empentrel")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("employee", "in", employeeIds)})) {
            entRelMap.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(entRel, "employee"),
                    key -> new ArrayList<>(4)).add(entRel);
        }
        for (DynamicObject attFile : attFiles) {
            AttfileLimitScope scope = new AttfileLimitScope();
            scope.setAttFileVid(attFile.getLong("id"));
            scope.setAttFileBoId(attFile.getLong("boid"));
            scope.setAttFileDy(attFile);
            List<DynamicObject> entRels = entRelMap.get(WTCDynamicObjectUtils.getBaseDataId(attFile, "employee"));
            // A file whose employee has no relation row gets an empty list rather than null.
            // Scopes of versions that share an employee share the same list instance.
            scope.setEmployeeDys(entRels == null ? new ArrayList<>(0) : entRels);
            // Example: boid A has versions v1 and v2 for employee E, who has three relation rows.
            // The map then holds v1 and v2, each carrying the same three-row list.
            limitScopeMap.put(scope.getAttFileVid(), scope);
        }
        return InitParamResult.success(limitScopeMap);
    }

    @Override
    public String category() {
        return "LIMIT_SCOPE";
    }
}
