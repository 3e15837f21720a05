/*
 * The variable conditions a quota qualification can limit by, keyed by the id of the condition
 * variable: the employee's age, social work age and company age. Any other id is OTHER, for which
 * no value is computed.
 */
package kd.wtc.wtes.business.quota.model;

public enum QuotaVarCondition {

    // 年龄
    AGE(1L),
    // 工龄
    WORK_AGE(2L),
    // 司龄
    CMP_AGE(3L),
    // 其他条件
    OTHER(0L);

    private final long id;

    QuotaVarCondition(long id) {
        this.id = id;
    }

    /**
     * The condition with the given variable id; null or an unknown id gives OTHER.
     */
    public static QuotaVarCondition of(Long conditionId) {
        if (conditionId != null) {
            for (QuotaVarCondition value : values()) {
                if (value != OTHER && value.id == conditionId) {
                    return value;
                }
            }
        }
        return OTHER;
    }
}
