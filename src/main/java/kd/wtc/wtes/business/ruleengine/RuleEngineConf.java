/*
 * Rule-engine configuration of one policy (strategy), shared by every plan version the policy is
 * associated with: the policy id, the business unit number sent with each call, and the JSON
 * filter conditions of its enabled rule rows, parsed into AccessDtos on first use.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.wtc.wtes.business.model.ExTieRetrievalData;
import kd.wtc.wtes.business.model.access.AccessDto;

public class RuleEngineConf implements Serializable {

    private static final long serialVersionUID = 4370218455380431205L;

    private Long strategyId;

    private String buNumber;

    private List<String> filterConditionList = Collections.emptyList();

    private transient volatile List<AccessDto> filterConditionDtoList;

    public Long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Long strategyId) {
        this.strategyId = strategyId;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public void setFilterConditionList(List<String> filterConditionList) {
        this.filterConditionList = filterConditionList == null ? Collections.emptyList() : filterConditionList;
        this.filterConditionDtoList = null;
    }

    /**
     * One AccessDto per filter condition, in row order; a blank or malformed condition gives an
     * empty AccessDto.
     */
    public List<AccessDto> getFilterConditionDtoList() {
        List<AccessDto> dtoList = filterConditionDtoList;
        if (dtoList == null) {
            dtoList = new ArrayList<>(filterConditionList.size());
            for (String condition : filterConditionList) {
                dtoList.add(ExTieRetrievalData.getRuleConditionInfo(condition));
            }
            filterConditionDtoList = dtoList;
        }
        return dtoList;
    }
}
