/*
 * The context a daily evaluator works with: it wraps the step's TieContext, forwarding every read
 * to it, and adds conveniences for the subject's person, chain date, version and zone, the raw
 * time buckets of the chain, and the aggregated attendance item values of a node list.
 */
package kd.wtc.wtes.business.std.chain;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.TieContextUtil;

public class TieContextStd implements TieContext<TieDataNodeStd> {

    private final TieContext<TieDataNodeStd> context;

    public TieContextStd(TieContext<TieDataNodeStd> context) {
        this.context = context;
    }

    public long getAttPersonId() {
        return context.getAttSubjectEntry().getAttPersonId();
    }

    @Override
    public LocalDate getChainDate() {
        return context.getChainDate();
    }

    public String getVersion() {
        return context.getDataPackage().getVersion();
    }

    public ZoneId getZoneId() {
        return context.getRequest().getZoneId();
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return context.getAttSubjectEntry();
    }

    @Override
    public TieRequest getRequest() {
        return context.getRequest();
    }

    @Override
    public DataPackage<TieDataNodeStd> getDataPackage() {
        return context.getDataPackage();
    }

    @Override
    public List<TieDataNodeStd> getAllDataNodes() {
        return context.getAllDataNodes();
    }

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return context.getTieStepIdentity();
    }

    @Override
    public Map<String, Object> getInitParams() {
        return context.getInitParams();
    }

    @Override
    public Map<String, Object> getVariableMap(VScope vScope) {
        return context.getVariableMap(vScope);
    }

    /**
     * The raw time buckets of the chain: the time buckets of the first executed step that produced
     * any, which later steps split, filter and evaluate. Empty before such a step has run.
     */
    public List<TieDataNodeStd> getRawTimeBuckets() {
        for (PhaseDataResult<TieDataNodeStd> phase : getDataPackage().getPhaseDataResults()) {
            for (StepDataResult<TieDataNodeStd> step : phase.getStepDataResults()) {
                List<TieDataNodeStd> timeBuckets = step.getDataNodes().stream()
                        .filter(TimeBucketStd.class::isInstance).collect(Collectors.toList());
                if (!timeBuckets.isEmpty()) {
                    return Collections.unmodifiableList(timeBuckets);
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * The handled attendance item values of the given nodes keyed by item bid, valued with the
     * shift of the chain date when the person has one.
     */
    public Map<Long, AttItemValue> getAllHandleResultAttItemValueMap(List<TieDataNodeStd> dataNodes) {
        return TieContextUtil.getAllHandleResultAttItemValue(dataNodes, getChainDateShiftSpec());
    }

    private ShiftSpec getChainDateShiftSpec() {
        Object shiftTable = getInitParams().get("ROSTER");
        if (!(shiftTable instanceof ShiftTable)) {
            return null;
        }
        ShiftTableSingle shiftTableSingle = ((ShiftTable) shiftTable).getByAttPersonId(getAttPersonId());
        Roster roster = shiftTableSingle == null ? null : shiftTableSingle.getRoster(getChainDate());
        return roster == null ? null : roster.getShiftSpec();
    }
}
