/* Stand-in for the wtbs base module: JSON image of the rule that produced a quota node. */
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;

public class QuotaRuleJsonDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityName;
    private Long paramId;

    public QuotaRuleJsonDto() {
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

}
