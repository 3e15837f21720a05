/*
 * Base class for quota exporters that times the per-person export hooks and passes events on to
 * subclasses only when the request is a distributed task. setQuotaRequest must run before any
 * callback, because finishOneLine, errorOneLine and stateChanged all read the stored request. Each
 * person callback checks that flag and stamps the first wall-clock start once. It then measures
 * the subclass hook with System.nanoTime and adds the time to a running total, while state changes
 * are timed into a separate total.
 */
package kd.wtc.wtes.business.quota.std;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 标准额度核算导出抽象类
 */
public abstract class AbstractQuotaExporter implements IQuotaExporter {

    /**
     * Zero means no callback has stamped a start yet; the first qualifying callback stores
     * currentTimeMillis and later callbacks keep that value.
     */
    private long firstStartTime = 0;
    /**
     * 本对象一共耗时nano秒
     */
    private long elapsedInNano;
    /**
     * 状态处理本对象一共耗时nano秒
     */
    private long stateChangedElapsedInNano;

    private QuotaRequest quotaRequest;

    @Override
    public void setQuotaRequest(QuotaRequest request) {
        this.quotaRequest = request;
    }

    @Override
    public void finishOneLine(AttPersonRange attSubject) {
        if (!quotaRequest.isDistributeTask()) {
            return;
        }
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        //子实现处理流程
        finishOneSubject(attSubject);
        elapsedInNano += System.nanoTime() - sTime;
    }

    /**
     * 分片任务，导出一个人员，由子类实现导出逻辑
     * @param attSubject 人员
     */
    protected abstract void finishOneSubject(AttPersonRange attSubject);

    @Override
    public void errorOneLine(AttPersonRange attSubject) {
        if (!quotaRequest.isDistributeTask()) {
            return;
        }
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        //子实现处理流程
        errorOneSubject(attSubject);
        elapsedInNano += System.nanoTime() - sTime;
    }

    /**
     * 分片任务，导出异常的一个人员，由子类实现导出逻辑
     * @param attSubject 人员
     */
    protected abstract void errorOneSubject(AttPersonRange attSubject);

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        if (firstStartTime == 0) {
            firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        //子实现处理流程
        if (quotaRequest.isDistributeTask()) {
            afterStateChanged(oldState, newState);
        }
        stateChangedElapsedInNano += System.nanoTime() - sTime;
    }

    /**
     * 分片任务，任务状态变化后的逻辑由子类处理
     * @param oldState 原状态
     * @param newState 新状态
     */
    protected abstract void afterStateChanged(QuotaState oldState, QuotaState newState);
}
