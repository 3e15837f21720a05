/* Stand-in for the extension SDK (kd.sdk.wtc, wtte part): request to start a calculation (wtte_tie) task for some attendance files and dates. */
package kd.sdk.wtc.wtte.business.tietask;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class TieTaskReq {
    private List<Long> attFileBoIds;
    private Long org;
    private Long tiePlanId;
    private Date expectStartDate;
    private Date expectEndDate;
    private Boolean saveStep;
    private String desc;
    private Map<String, Object> extParams;

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(Long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public Date getExpectStartDate() {
        return expectStartDate;
    }

    public void setExpectStartDate(Date expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public Date getExpectEndDate() {
        return expectEndDate;
    }

    public void setExpectEndDate(Date expectEndDate) {
        this.expectEndDate = expectEndDate;
    }

    public Boolean getSaveStep() {
        return saveStep;
    }

    public void setSaveStep(Boolean saveStep) {
        this.saveStep = saveStep;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Map<String, Object> getExtParams() {
        return extParams;
    }

    public void setExtParams(Map<String, Object> extParams) {
        this.extParams = extParams;
    }
}
