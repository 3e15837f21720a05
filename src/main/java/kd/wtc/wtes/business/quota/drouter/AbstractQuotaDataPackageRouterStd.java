/*
 * Base of the quota engine's data package routers: keeps the init params, request and person
 * range the engine sets, hands every committed package to commitStd as a QuotaDataPackageStd, and
 * times the commits for the run report (router name, creation time, total commit time, committed
 * count).
 */
package kd.wtc.wtes.business.quota.drouter;

import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageStd;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;

public abstract class AbstractQuotaDataPackageRouterStd implements QuotaDataPackageRouter<QuotaDataNodeStd> {

    private Map<String, Object> initParams;

    private QuotaRequest quotaRequest;

    private AttPersonRange attSubject;

    private final long startTime = System.currentTimeMillis();

    private long duration;

    private int committedNum;

    /**
     * Routes one package of the line; empty packages arrive too, for chains without results.
     */
    public abstract void commitStd(QuotaDataPackageStd dataPackage);

    @Override
    public void commit(QuotaDataPackage<QuotaDataNodeStd> dataPackage) {
        long begin = System.currentTimeMillis();
        try {
            commitStd((QuotaDataPackageStd) dataPackage);
            committedNum++;
        } finally {
            duration += System.currentTimeMillis() - begin;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public Map<String, Object> getSpanData() {
        Map<String, Object> spanData = new HashMap<>(8);
        spanData.put("spanName", getClass().getSimpleName());
        spanData.put("startTime", startTime);
        spanData.put("duration", duration);
        spanData.put("committedNum", committedNum);
        return spanData;
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    @Override
    public void setQuotaRequest(QuotaRequest quotaRequest) {
        this.quotaRequest = quotaRequest;
    }

    @Override
    public void setAttSubject(AttPersonRange attSubject) {
        this.attSubject = attSubject;
    }

    protected Map<String, Object> getInitParams() {
        return initParams;
    }

    protected Object getInitParam(String key) {
        return initParams == null ? null : initParams.get(key);
    }

    protected QuotaRequestStd getQuotaRequestStd() {
        return (QuotaRequestStd) quotaRequest;
    }
}
