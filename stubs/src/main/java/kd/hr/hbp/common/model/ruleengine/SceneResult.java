/* Stand-in for the HR base platform (kd.hr.hbp): rule-engine answer for a scene: response code ("200" = ok), error text, policy results. */
package kd.hr.hbp.common.model.ruleengine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SceneResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sceneNumber;
    private String responseCode;
    private String errorMsg;
    private List<PolicyResult> policyResults = new ArrayList<>();

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PolicyResult> policyResults) {
        this.policyResults = policyResults == null ? new ArrayList<PolicyResult>() : policyResults;
    }

    @Override
    public String toString() {
        return "SceneResult{" + sceneNumber + ", code=" + responseCode + ", error=" + errorMsg + ", " + policyResults + "}";
    }
}
