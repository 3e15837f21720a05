/*
 * The view of the current chain that quota formulas get as "qtFormulaContextExt": the formula
 * context's values plus what the quota context adds (person, chain date, init params, LINE
 * variables), read on demand.
 */
package kd.wtc.wtes.business.quota.formula;

import java.time.LocalDate;

import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

public class QTFormulaContextImpl {

    private final QTFormulaContext formulaContext;

    private final QuotaContextStd context;

    public QTFormulaContextImpl(QTFormulaContext formulaContext, QuotaContextStd context) {
        this.formulaContext = formulaContext;
        this.context = context;
    }

    public long getAttPersonId() {
        return context.getAttPersonId();
    }

    public long getAttFileBoId() {
        return formulaContext.getAttFileBoId();
    }

    public Long getQuotaTypeId() {
        return context.getQuotaTypeId();
    }

    public LocalDate getChainDate() {
        return context.getChainDate();
    }

    public <V> V getInitParam(String key) {
        return context.getInitParam(key);
    }

    public <V> V getLineVariable(String key) {
        return context.getVariable(key, VScope.LINE);
    }
}
