/*
 * The context of a running quota step, read live from its chain: subject, request, a package over
 * the chain's current results, init params, the engine, line and chain variables, the quota type,
 * cycle period and storage cut-off of the chain, and the logic key (file, quota type, cycle,
 * period) of the quota details the chain works on.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

public class QuotaContextDefault<T extends IQuotaDataNode<T>> implements QuotaContext<T> {

    private final QuotaStepExecutor<T> stepExecutor;

    private final QuotaChainExecutor<T> chainExecutor;

    private final QuotaDataPackage<T> dataPackage;

    private final QuotaVariable quotaVariable;

    public QuotaContextDefault(QuotaStepExecutor<T> stepExecutor) {
        this.stepExecutor = stepExecutor;
        this.chainExecutor = stepExecutor.getChainExecutor();
        this.dataPackage = new QuotaWrappedDataPackage<>(chainExecutor);
        this.quotaVariable = new QuotaVariable(chainExecutor.getEngineVariable(), chainExecutor.getLineVariable(),
                chainExecutor.getExecutorVariable());
    }

    @Override
    public AttPersonRange getAttSubjectEntry() {
        return chainExecutor.getAttSubjectEntry();
    }

    @Override
    public QuotaRequest getRequest() {
        return chainExecutor.getQuotaRequest();
    }

    @Override
    public QuotaDataPackage<T> getDataPackage() {
        return dataPackage;
    }

    @Override
    public QuotaVariable getQuotaVariable() {
        return quotaVariable;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return chainExecutor.getInitParams();
    }

    @Override
    public TieStepIdentity getQuotaStepIdentity() {
        return stepExecutor.getStepIdentity();
    }

    @Override
    public Long getQuotaTypeId() {
        return chainExecutor.getQoutaTypeId();
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return chainExecutor.getCircleRestVo();
    }

    /**
     * Null when the chain runs without a cycle period (deduct-chain mode) or without a file.
     */
    @Override
    public DetailLogicKey getCurDetailLogicKey() {
        CircleRestVo circleRestVo = chainExecutor.getCircleRestVo();
        AttFileInfo attFileInfo = chainExecutor.getAttSubjectEntry().getCurrentChainAttFileInfo();
        if (circleRestVo == null || attFileInfo == null || attFileInfo.getAttFileBaseBoId() == null) {
            return null;
        }
        Long quotaTypeId = chainExecutor.getQoutaTypeId();
        Long cycSetId = circleRestVo.getCycSetId();
        Integer index = circleRestVo.getIndex();
        return new DetailLogicKey(attFileInfo.getAttFileBaseBoId(), quotaTypeId == null ? 0L : quotaTypeId,
                cycSetId == null ? 0L : cycSetId, index == null ? 0 : index);
    }

    @Override
    public Date getStorageTo() {
        return chainExecutor.getStorageTo();
    }
}
