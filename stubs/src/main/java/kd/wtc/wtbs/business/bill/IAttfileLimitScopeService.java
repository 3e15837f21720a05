/* Stand-in for the wtbs base module: checks whether an attendance file lies in a rule's limit scope. */
package kd.wtc.wtbs.business.bill;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public interface IAttfileLimitScopeService {

    boolean matchLimit(AttfileLimitScope scope, String limitJson);

    boolean matchLimit(AttfileLimitScope scope, String limitJson, RuleConditionValues retrievalValues);
}
