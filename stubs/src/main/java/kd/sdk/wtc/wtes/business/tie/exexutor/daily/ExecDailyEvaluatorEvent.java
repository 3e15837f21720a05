/* Stand-in for the extension SDK (kd.sdk.wtc): event of a custom daily step: the item values the plugin returns. */
package kd.sdk.wtc.wtes.business.tie.exexutor.daily;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;

public interface ExecDailyEvaluatorEvent {
    List<AttItemInstanceExt> getTieDataNodeExtList();
}
