/* Stand-in for the wtbs base module: JSON image of one accounting phase. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhaseJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private List<StepJsonDto> steps = new ArrayList<>();

    public PhaseJsonDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StepJsonDto> getSteps() {
        return steps;
    }

    public void setSteps(List<StepJsonDto> steps) {
        this.steps = steps;
    }

}
