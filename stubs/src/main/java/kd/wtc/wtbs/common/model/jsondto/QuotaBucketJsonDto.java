/* Stand-in for the wtbs base module: JSON image of one quota data node. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaBucketJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long bucketId;
    private Long stepId;
    private String entityName;
    private List<Long> parentBucketId = new ArrayList<>();
    private boolean lastInPhase;
    private String type;
    private List<QuotaRuleJsonDto> quotaRuleJsonDtoList = new ArrayList<>();
    private List<QuotaAttitemJsonDto> quotaAttitemList = new ArrayList<>();

    public QuotaBucketJsonDto() {
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public boolean isLastInPhase() {
        return lastInPhase;
    }

    public void setLastInPhase(boolean lastInPhase) {
        this.lastInPhase = lastInPhase;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<QuotaRuleJsonDto> getQuotaRuleJsonDtoList() {
        return quotaRuleJsonDtoList;
    }

    public void setQuotaRuleJsonDtoList(List<QuotaRuleJsonDto> quotaRuleJsonDtoList) {
        this.quotaRuleJsonDtoList = quotaRuleJsonDtoList;
    }

    public List<QuotaAttitemJsonDto> getQuotaAttitemList() {
        return quotaAttitemList;
    }

    public void setQuotaAttitemList(List<QuotaAttitemJsonDto> quotaAttitemList) {
        this.quotaAttitemList = quotaAttitemList;
    }

}
