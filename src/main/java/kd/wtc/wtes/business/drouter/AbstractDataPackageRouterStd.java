/*
 * Base of the daily engine's data package routers: keeps the init params, request and subject the
 * engine sets, hands every committed package to commitStd as a DataPackageStd, and times the
 * commits for the run report (router name, creation time, total commit time, committed count).
 */
package kd.wtc.wtes.business.drouter;

import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public abstract class AbstractDataPackageRouterStd implements DataPackageRouter<TieDataNodeStd> {

    private Map<String, Object> initParams;

    private TieRequest tieRequest;

    private AttSubject attSubject;

    private final long startTime = System.currentTimeMillis();

    private long duration;

    private int committedNum;

    /**
     * Routes one package of the line; empty packages arrive too, for dates without results.
     */
    public abstract void commitStd(DataPackageStd dataPackage);

    @Override
    public void commit(DataPackage<TieDataNodeStd> dataPackage) {
        long begin = System.currentTimeMillis();
        try {
            commitStd((DataPackageStd) dataPackage);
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
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    protected Map<String, Object> getInitParams() {
        return initParams;
    }

    @SuppressWarnings("unchecked")
    protected <V> V getInitParam(String key) {
        return (V) initParams.get(key);
    }

    protected TieRequestStd getTieRequestStd() {
        return (TieRequestStd) tieRequest;
    }
}
