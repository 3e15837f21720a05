/*
 * Quota twin of TieContextExtImpl, handed to the rule-engine input plugin during quota
 * calculation: it holds the quota context (absent when the rule engine runs during
 * initialization), the RuleParam and the attendance file bid.
 */
package kd.wtc.wtes.business.ext.core.chain;

import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleParam;

public class QteContextExtImpl implements QteContextExt {

    private final QuotaContextStd quotaContext;

    private final RuleParam ruleParam;

    private final Long attFileBoId;

    public QteContextExtImpl(QuotaContextStd quotaContext, RuleParam ruleParam, Long attFileBoId) {
        this.quotaContext = quotaContext;
        this.ruleParam = ruleParam;
        this.attFileBoId = attFileBoId;
    }

}
