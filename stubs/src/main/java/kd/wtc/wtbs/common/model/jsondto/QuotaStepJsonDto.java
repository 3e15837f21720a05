/* Stand-in for the wtbs base module: JSON image of one quota accounting step with its buckets. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaStepJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stepId;
    private String name;
    private List<QuotaBucketJsonDto> bucketDto = new ArrayList<>();

    public QuotaStepJsonDto() {
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QuotaBucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<QuotaBucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }

}
