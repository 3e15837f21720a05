/* Stand-in for the extension SDK (kd.sdk.wtc): event of a quota generation step; the plugin edits or appends quota details. */
package kd.sdk.wtc.wtes.business.qte.executor;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class AfterQteGenQTEventArgs {
    private final long attPersonId;
    private final LocalDate chainDate;
    private final Map<Long, Object> matchRuleMap;
    private final long attFileBid;
    private final List<QuotaDetail> quotaDetails;
    private final Object initDataExt;
    private final Map<String, Object> initParams;
    private final Map<String, Object> businessMap;
    private QteGenCalculateInfo qteGenCalculateInfo;

    public AfterQteGenQTEventArgs(long attPersonId, LocalDate chainDate, Map<Long, Object> matchRuleMap, long attFileBid,
                                  List<QuotaDetail> quotaDetails, Object initDataExt, Map<String, Object> initParams,
                                  Map<String, Object> businessMap) {
        this.attPersonId = attPersonId;
        this.chainDate = chainDate;
        this.matchRuleMap = matchRuleMap;
        this.attFileBid = attFileBid;
        this.quotaDetails = quotaDetails;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
        this.businessMap = businessMap;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    /** Matched quota rule per attendance file version id. */
    public Map<Long, Object> getMatchRuleMap() {
        return matchRuleMap;
    }

    public long getAttFileBid() {
        return attFileBid;
    }

    /** The live list: plugins edit its details in place or add new ones. */
    public List<QuotaDetail> getQuotaDetails() {
        return quotaDetails;
    }

    public Object getInitDataExt() {
        return initDataExt;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /** State shared by all steps of one calculation line. */
    public Map<String, Object> getBusinessMap() {
        return businessMap;
    }

    public QteGenCalculateInfo getQteGenCalculateInfo() {
        return qteGenCalculateInfo;
    }

    public void setQteGenCalculateInfo(QteGenCalculateInfo qteGenCalculateInfo) {
        this.qteGenCalculateInfo = qteGenCalculateInfo;
    }
}
