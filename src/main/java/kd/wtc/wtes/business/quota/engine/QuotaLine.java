/*
 * Defines a runnable quota line for a single attendance subject (an AttPersonRange). The line is
 * configured with the request, engine variables, exporter, router, node wrapper, id service, step
 * factory, init params, validator and request context, and then executed through run(). State and
 * termination come from QuotaStateful and QuotaTerminable, and getExceptionStr exposes the failure
 * text.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;

public interface QuotaLine<T extends IQuotaDataNode<T>> extends QuotaStateful, QuotaTerminable, Runnable {

    void setAttSubject(AttPersonRange attPersonRange);

    AttPersonRange getAttSubject();

    void setQuotaRequest(QuotaRequest request);

    void setEngineVariable(Map<String, Object> param);

    void setLineExporter(IQuotaLineExporter exporter);

    /**
     * The router, the node wrapper and the step executor factory share the line's node type T, so
     * all three must agree on the same IQuotaDataNode implementation.
     */
    void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter);

    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    void setIdService(QuotaIdService idService);

    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    void setInitParams(Map<String, Object> initParams);

    void setValidatorExecutor(QuotaValidatorExecutor quotaValidatorExecutor);

    QuotaDataPackageRouter<T> getDataPackageRouter();

    /**
     * Paired with getRequestContext so the context a line runs under can be supplied and read
     * back, as QuotaEngineServiceSupport does for the engine.
     */
    void setRequestContext(RequestContext requestContext);

    RequestContext getRequestContext();

    String getExceptionStr();
}
