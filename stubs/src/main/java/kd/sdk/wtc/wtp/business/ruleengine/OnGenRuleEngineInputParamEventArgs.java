/* Stand-in for the extension SDK (kd.sdk.wtc, wtp part): event of a rule-engine call; the plugin fills values for the allowed extension keys. */
package kd.sdk.wtc.wtp.business.ruleengine;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

public class OnGenRuleEngineInputParamEventArgs {
    private final Date chainDate;
    private final String sceneNumber;
    private final Long planVersionId;
    private final Map<String, Object> inputParams;
    private final Set<String> extendKeys;
    private final Map<String, Object> extendMap;
    private TieContextExt tieContextExt;
    private QteContextExt qteContextExt;
    private TieAttPeriodContextExt tieAttPeriodContextExt;
    private PerAttPeriodExt perAttPeriodExt;

    /** Daily calculation. */
    public OnGenRuleEngineInputParamEventArgs(Date chainDate, String sceneNumber, Long planVersionId,
            Map<String, Object> inputParams, Set<String> extendKeys, Map<String, Object> extendMap,
            TieContextExt tieContextExt) {
        this(chainDate, sceneNumber, planVersionId, inputParams, extendKeys, extendMap);
        this.tieContextExt = tieContextExt;
    }

    /** Quota calculation. */
    public OnGenRuleEngineInputParamEventArgs(Date chainDate, String sceneNumber, Long planVersionId,
            Map<String, Object> inputParams, Set<String> extendKeys, Map<String, Object> extendMap,
            QteContextExt qteContextExt) {
        this(chainDate, sceneNumber, planVersionId, inputParams, extendKeys, extendMap);
        this.qteContextExt = qteContextExt;
    }

    /** Attendance-period summary; there is no single calculation day. */
    public OnGenRuleEngineInputParamEventArgs(String sceneNumber, Long planVersionId, Map<String, Object> inputParams,
            Set<String> extendKeys, Map<String, Object> extendMap, TieAttPeriodContextExt tieAttPeriodContextExt,
            PerAttPeriodExt perAttPeriodExt) {
        this(null, sceneNumber, planVersionId, inputParams, extendKeys, extendMap);
        this.tieAttPeriodContextExt = tieAttPeriodContextExt;
        this.perAttPeriodExt = perAttPeriodExt;
    }

    private OnGenRuleEngineInputParamEventArgs(Date chainDate, String sceneNumber, Long planVersionId,
            Map<String, Object> inputParams, Set<String> extendKeys, Map<String, Object> extendMap) {
        this.chainDate = chainDate;
        this.sceneNumber = sceneNumber;
        this.planVersionId = planVersionId;
        this.inputParams = inputParams;
        this.extendKeys = extendKeys;
        this.extendMap = extendMap;
    }

    public Date getChainDate() {
        return chainDate;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public Long getPlanVersionId() {
        return planVersionId;
    }

    /** The standard inputs already built for the call. */
    public Map<String, Object> getInputParams() {
        return inputParams;
    }

    public Set<String> getExtendKeys() {
        return extendKeys;
    }

    /** Extension key to value, pre-seeded with null for every allowed key; only those keys may be set. */
    public Map<String, Object> getExtendMap() {
        return extendMap;
    }

    public TieContextExt getTieContextExt() {
        return tieContextExt;
    }

    public QteContextExt getQteContextExt() {
        return qteContextExt;
    }

    public TieAttPeriodContextExt getTieAttPeriodContextExt() {
        return tieAttPeriodContextExt;
    }

    public PerAttPeriodExt getPerAttPeriodExt() {
        return perAttPeriodExt;
    }
}
