/* Stand-in for the wtbs base module: the fields already loaded per entity and the rule-engine scenes to serve. */
package kd.wtc.wtbs.business.ruleengine;

import java.util.Collections;
import java.util.Set;

public class RuleEngineQueryDto {
    private final Set<String> attFileNormalFields;
    private final Set<String> attFileScheduleFields;
    private final Set<String> employeeFields;
    private final Set<String> empEntRelFields;
    private final Set<String> empPosOrgRelFields;
    private final Set<Long> sceneIds;

    public RuleEngineQueryDto(Set<String> attFileNormalFields, Set<String> attFileScheduleFields,
                              Set<String> employeeFields, Set<String> empEntRelFields, Set<String> empPosOrgRelFields,
                              Set<Long> sceneIds) {
        this.attFileNormalFields = nonNull(attFileNormalFields);
        this.attFileScheduleFields = nonNull(attFileScheduleFields);
        this.employeeFields = nonNull(employeeFields);
        this.empEntRelFields = nonNull(empEntRelFields);
        this.empPosOrgRelFields = nonNull(empPosOrgRelFields);
        this.sceneIds = sceneIds == null ? Collections.<Long>emptySet() : sceneIds;
    }

    private static Set<String> nonNull(Set<String> set) {
        return set == null ? Collections.<String>emptySet() : set;
    }

    public Set<String> getAttFileNormalFields() { return attFileNormalFields; }
    public Set<String> getAttFileScheduleFields() { return attFileScheduleFields; }
    public Set<String> getEmployeeFields() { return employeeFields; }
    public Set<String> getEmpEntRelFields() { return empEntRelFields; }
    public Set<String> getEmpPosOrgRelFields() { return empPosOrgRelFields; }
    public Set<Long> getSceneIds() { return sceneIds; }
}
