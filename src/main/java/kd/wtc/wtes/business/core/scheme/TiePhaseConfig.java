/*
 * Configuration of one phase of a scheme: its identity and position (index), the phase type, how
 * its results are saved and merged (saveFlag, result), whether it is deleted, its steps in order
 * and the decision taken after each step.
 */
package kd.wtc.wtes.business.core.scheme;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

public class TiePhaseConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final String name;
    private final String number;
    private final int index;
    private final long phaseTypeId;
    private final boolean saveFlag;
    private final TiePhaseRusultEnum result;
    private final boolean delete;
    private final List<TieStepConfig> stepConfigs;
    private final List<DecisionConfig> executorDecision;

    public TiePhaseConfig(long id, String name, String number, int index, long phaseTypeId, boolean saveFlag,
        TiePhaseRusultEnum result, boolean delete, List<TieStepConfig> stepConfigs,
        List<DecisionConfig> executorDecision) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.index = index;
        this.phaseTypeId = phaseTypeId;
        this.saveFlag = saveFlag;
        this.result = result;
        this.delete = delete;
        this.stepConfigs = stepConfigs;
        this.executorDecision = executorDecision;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getIndex() {
        return index;
    }

    public long getPhaseTypeId() {
        return phaseTypeId;
    }

    public boolean getSaveFlag() {
        return saveFlag;
    }

    public TiePhaseRusultEnum getResult() {
        return result;
    }

    public boolean getDelete() {
        return delete;
    }

    /**
     * Decisions by step position: entry i applies after the i-th step of the phase.
     */
    public List<DecisionConfig> getExecutorDecision() {
        return CollectionUtils.unmodifiableList(executorDecision);
    }

    public List<TieStepConfig> getStepConfigs() {
        return CollectionUtils.unmodifiableList(stepConfigs);
    }

    /**
     * The steps valid on the given date, in configured order.
     */
    public List<TieStepConfig> getStepConfigsByDate(LocalDate date) {
        return getStepConfigs().stream().filter(step -> step.isValidOn(date)).collect(Collectors.toList());
    }
}
