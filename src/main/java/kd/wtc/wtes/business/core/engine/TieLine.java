package kd.wtc.wtes.business.core.engine;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;

/**
 * 日报管道，是日报过程中最小的数据单元，负责一个考勤人员一个考勤项目的日报
 **/
public interface TieLine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {

    /**
     * 设置AttSubject
     *
     * @param attSubject AttSubject
     */
    void setAttSubject(AttSubject attSubject);

    /**
     * 获取AttSubject
     *
     * @return AttSubject
     */
    AttSubject getAttSubject();

    /**
     * 设置日报请求
     *
     * @param tieRequest
     */
    void setTieRequest(TieRequest tieRequest);

    /**
     * 设置环境变量
     *
     * @param engineVariable 环境变量
     */
    void setEngineVariable(Map<String, Object> engineVariable);

    /**
     * 设置TieExporter
     *
     * @param lineExporter
     */
    void setLineExporter(ITieLineExporter lineExporter);

    /**
     * 设置数据包分发器
     *
     * @param dataPackageRouter
     */
    void setDataPackageRouter(DataPackageRouter<T> dataPackageRouter);

    /**
     * 设置datanode包装类
     *
     * @param dataNodeWrapper
     */
    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 设置id生成器
     *
     * @param idService
     */
    void setIdService(TieIdService idService);

    /**
     * 设置执行器工厂
     *
     * @param stepExecutorUnitFactory
     */
    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 设置自定义日报参数
     *
     * @param initParams
     */
    void setInitParams(Map<String, Object> initParams);

    /**
     * 设置入参校验执行器
     *
     * @param validatorExecutor
     */
    void setValidatorExecutor(ValidatorExecutor validatorExecutor);

    /**
     * 获取数据包分发器
     *
     * @return
     */
    DataPackageRouter<T> getDataPackageRouter();

    /**
     * 设置请求上下文
     *
     * @param requestContext
     */
    void setRequestContext(RequestContext requestContext);

    /**
     * 获取请求上下文
     */
    RequestContext getRequestContext();

    /**
     * get exception string
     *
     * @return
     */
    String getExceptionStr();


}
