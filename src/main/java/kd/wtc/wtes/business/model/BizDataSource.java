/*
 * One data-source row of a configuration mix: the business type number, the optional extra
 * attribute (exception or attendance attribute id), the data source id, and the data
 * source's condition versions (wtbd_dasoconf), which filter the time buckets a rule may use.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class BizDataSource {

    private final String biztype;

    private final Long exattr;

    private final Long datasourceId;

    private final TimeSeqBo<DasoConf> condition;

    public BizDataSource(String biztype, Long exattr, Long datasourceId, String datasourceName, TimeSeqBo<DasoConf> condition) {
        this.biztype = biztype;
        this.exattr = exattr;
        this.datasourceId = datasourceId;
        this.condition = condition;
    }

    public String getBiztype() {
        return biztype;
    }

    public Long getExattr() {
        return exattr;
    }

    public Long getDatasourceId() {
        return datasourceId;
    }

    /**
     * The data source's condition versions; the version to apply is the one valid on the date of
     * the filtered node. May be null when the data source has no condition record.
     */
    public TimeSeqBo<DasoConf> getCondition() {
        return condition;
    }
}
