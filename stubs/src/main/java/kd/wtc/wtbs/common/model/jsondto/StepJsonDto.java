/* Stand-in for the wtbs base module: JSON image of one accounting step with its buckets. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StepJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long stepId;
    private Long stepEntryId;
    private String name;
    private List<BucketJsonDto> bucketDto = new ArrayList<>();

    public StepJsonDto() {
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public void setStepEntryId(Long stepEntryId) {
        this.stepEntryId = stepEntryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BucketJsonDto> getBucketDto() {
        return bucketDto;
    }

    public void setBucketDto(List<BucketJsonDto> bucketDto) {
        this.bucketDto = bucketDto;
    }

}
