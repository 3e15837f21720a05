/*
 * Loader of one kind of attendance-file plan: for the plan ids the files' schedule rows reference,
 * it returns each plan's versions valid in the request window (with the rules and configs they
 * carry), keyed by plan id. A plan with no version in the window has no key.
 */
package kd.wtc.wtes.business.init;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtes.business.core.init.InitParam;

public interface IAttFilePlan {

    Map<Long, ?> getAttFilePlanSeq(Set<Long> planIds, InitParam initRequest);
}
