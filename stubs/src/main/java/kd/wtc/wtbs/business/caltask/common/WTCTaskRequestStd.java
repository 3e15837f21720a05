/* Stand-in for the wtbs base module: request that creates a calculation task (params + one detail map per attendance file). */
package kd.wtc.wtbs.business.caltask.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WTCTaskRequestStd {
    private String appId;
    private long taskId;
    private boolean trial;
    private String source;
    private String version;
    private String desc;
    private long creatorId;
    private String category;
    private Date startDate;
    private Date endDate;
    private Map<String, Object> params = new HashMap<>(8);
    private List<Map<String, Object>> detail = new ArrayList<>(8);

    public void setAppId(String appId) { this.appId = appId; }
    public long getTaskId() { return taskId; }
    public void setTaskId(long taskId) { this.taskId = taskId; }
    public boolean isTrial() { return trial; }
    public void setTrial(boolean trial) { this.trial = trial; }
    public void setSource(String source) { this.source = source; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public void setDesc(String desc) { this.desc = desc; }
    public long getCreatorId() { return creatorId; }
    public void setCreatorId(long creatorId) { this.creatorId = creatorId; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public void setParams(Map<String, Object> params) { this.params = params == null ? new HashMap<>(8) : params; }
    public Object getParam(String key) { return params.get(key); }
    public List<Map<String, Object>> getDetail() { return detail; }
    public void setDetail(List<Map<String, Object>> detail) { this.detail = detail == null ? new ArrayList<>(8) : detail; }
}
