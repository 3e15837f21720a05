/*
 * Quota twin of TieContextExtImpl, handed to the rule-engine input plugin during quota
 * calculation. The quota context may be absent (rule engine called during initialization); the
 * person, chain date and init params then come from the RuleParam.
 */
package kd.wtc.wtes.business.ext.core.chain;

import java.time.LocalDate;
import java.util.Map;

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

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getAttPersonId() {
        return quotaContext != null ? Long.valueOf(quotaContext.getAttPersonId()) : ruleParam.getPersonId();
    }

    public LocalDate getChainDate() {
        return quotaContext != null ? quotaContext.getChainDate() : ruleParam.getChainDate();
    }

    public Long getQuotaTypeId() {
        return quotaContext == null ? null : quotaContext.getQuotaTypeId();
    }

    public Map<String, Object> getInitParams() {
        return ruleParam.getInitParams();
    }
}
