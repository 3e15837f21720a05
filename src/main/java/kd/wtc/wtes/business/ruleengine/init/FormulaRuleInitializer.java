/*
 * Loads formula-rule timelines for a set of rule ids and picks the loader by request type. Quota
 * requests use the quota formula loader, and only when its grayscale switch is on. Every other
 * request uses the ordinary formula plan loader.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.service.AttFileFormulaPlanImpl;
import kd.wtc.wtes.business.service.AttFileQTFormulaPlanImpl;

public class FormulaRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqBo<FormulaRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        // When the switch is off, a quota request gets an empty map. Callers then see no formula
        // rules at all, rather than falling back to the non-quota ones.
        if (initRequest instanceof QuotaInitParamRequest){
            if (WTCGrayscaleUtils.isQTFormulaOpen()){
                AttFileQTFormulaPlanImpl attFileFormulaPlan = new AttFileQTFormulaPlanImpl();
                return attFileFormulaPlan.getFormulaRuleSeq(ruleIds, initRequest);
            }
            return Collections.emptyMap();
        }
        AttFileFormulaPlanImpl attFileFormulaPlan = new AttFileFormulaPlanImpl();
        return attFileFormulaPlan.getFormulaRuleSeq(ruleIds, initRequest);
    }

}
