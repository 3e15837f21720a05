/*
 * Runs the time-evaluation engine for one attendance subject, one chain per subject entry in
 * iteration order. For each entry it builds a chain executor, runs the chain-level validator,
 * executes the chain and commits a data package to the router. A successful chain commits its real
 * package. An error commits empty packages for the failed entry and every later one, then aborts
 * the line. Any other outcome commits one empty package and raises a warning. Every chain of the
 * line shares the same engineVariable, initParams and lineVariable maps, and the exporter and
 * router receive each result as it is produced.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kd.bos.exception.KDException;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.subject.AttSubject.AttSubjectEntry;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieChainExecutor;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.validator.TieLineExcludedException;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.std.chain.TieChainExecutorStd;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;

/**
 * 默认的TieLine实现
 *
 */
public class TieLineDefault<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieLine<T> {
    // 引擎输入
    private TieRequest tieRequest;
    private Map<String, Object> engineVariable;
    private ITieLineExporter lineExporter;
    private DataPackageRouter<T> dataPackageRouter;


// Line运行产物
    private Map<String, Object> lineVariable;

    private Map<String, Object> initParams;


    // 外部注入输入
    private TieDataNodeWrapper<T> dataNodeWrapper;
    private TieIdService idService;
    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;

    /**
     * Initial capacity of the per-line lineVariable map.
     */
    private static final int VARIABLE_SIZE = 32;
    private ValidatorExecutor validatorExecutor;

    private AttSubject attSubject;

    /**
     * Set only by validate() when the line validator excludes the whole line; read back through
     * isExcluded() together with excludeMessage.
     */
    private boolean excluded = false;

    private String excludeMessage;

    public TieRequest getTieRequest() {
        return this.tieRequest;
    }

    public String getExceptionStr() {
        return this.exceptionStr;
    }

    public boolean isExcluded() {
        return this.excluded;
    }

    public String getExcludeMessage() {
        return this.excludeMessage;
    }

    @Override
    protected void init() {
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataPackageRouter, "dataPackageRouter");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
        Assert.nonNull(attSubject, "attSubject");
        lineVariable = new HashMap<>(VARIABLE_SIZE);

    }

    @Override
    protected void doRun() throws TieException, InterruptedException {
        // Counts the entries already handled in this loop, so an error on the third entry (count
        // 2) makes makeEmptyDataPackageAndCommitItFrom commit empty packages from index 2 onward,
        // including the failing entry itself.
        int executedChainCount = 0;
        for (AttSubjectEntry attSubjectEntry : this.attSubject) {
            // Checked before each entry so a cancelled run stops between chains, never in the
            // middle of one.
            checkInterrupt();
            // 1.制作chain
            TieChainExecutor<T> chain = makeChain(attSubjectEntry);
            // 1.1 单据校验
            tieChainValidate(attSubjectEntry);

            // 2. chain.execute
            executeChain(chain);

            // 3.1 当前日期处理执行完成（chain.status.success=true)
            if (chain.isSuccess()) {
                // Only a successful chain hands its real package to the router; finishOneChain is
                // reported afterwards, so the exporter learns of completion only once the commit
                // has succeeded.
                DataPackage<T> dataPackage = makeDataPackage(chain);
                commitDataPackage(dataPackage);

                finishOneChain(attSubjectEntry);

            }
            // 3.2 未完成（chain.status.error=true)，终止后续数据处理
            else if (chain.isError()) {
                // 提交当前日期到结尾的EmptyDataPackage
                makeEmptyDataPackageAndCommitItFrom(attSubject, executedChainCount);

                // 导出error的chain
                errorOneChain(attSubjectEntry);
                // 退出引擎，结束本次line引擎运行
                throw new TieException(TieEngineErrorCodes.getLineBreak(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate(), getTieRequest().getZoneId())));
            }
            else {
                // 3.3 其余情况（如排除、取消）提交EmptyDataPackage

                // 返回EmptyDataPackage，Line中流转DataPackage和DataPackageRouter，不处理业务相关数据
                DataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                // 提交EmptyDataPackage
                commitDataPackage(emptyDataPackage);

                // Exclusion counts as finished for the exporter, while other non-success,
                // non-error outcomes only commit the empty package and raise the warning below.
                if (chain.isExclusion())
                    finishOneChain(attSubjectEntry);

                lineExporter.alarm(TieMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate(), getTieRequest().getZoneId()))));

            }
            // Incremented only when the entry did not end in error, because the error branch
            // always throws.
            executedChainCount++;

        }

    }

    private void tieChainValidate(AttSubjectEntry attSubjectEntry) {
        validatorExecutor.validateTieChain(this.tieRequest, this.engineVariable, this.initParams, this.attSubject, this.lineVariable, attSubjectEntry);
    }

    /**
     * Iterates the whole subject again and skips the first from entries. With five entries and
     * from = 2, it commits empty packages for entries 2, 3 and 4. The chains built here are never
     * executed; they exist only to produce packages carrying the right chain date.
     */
    protected void makeEmptyDataPackageAndCommitItFrom(AttSubject attSubject, int from) throws TieException {
        int idx = 0;
        for (AttSubjectEntry attSubjectEntry : attSubject) {
            if (idx++ >= from) {
                TieChainExecutor<T> chain = makeChain(attSubjectEntry);
                DataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                commitDataPackage(emptyDataPackage);
            }
        }
    }

    /**
     * Built from the same chain as a normal package, then flagged empty so the router can tell it
     * apart while still receiving one package per entry.
     */
    protected DataPackage<T> makeEmptyDataPackage(TieChainExecutor<T> chain) throws TieException {
        DataPackage<T> dataPackage = makeDataPackage(chain);
        dataPackage.setEmptyDataPackage(true);
        return dataPackage;
    }

    protected void errorOneChain(AttSubjectEntry attSubjectEntry) throws TieException {
        // The exporter, package, commit and execute wrappers all follow the same pattern:
        // KDException passes through unchanged, and any other exception becomes a TieException
        // carrying a specific error code plus an identifying argument. Here that argument is the
        // attendance file id; elsewhere it is the chain date, formatted in the request's zone and
        // the user's date format.
        try {
            lineExporter.errorOneChain(attSubjectEntry);
        } catch (KDException e){
            throw e;
        }catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getExporterLineErr(), attSubjectEntry.getAttFileBoid());
        }
    }

    protected DataPackage<T> makeDataPackage(TieChainExecutor<T> chain) throws TieException {
        try {
            return chain.makeDataPackage();
        } catch (KDException e){
            throw e;
        }catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getChainExecutorErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate(), getTieRequest().getZoneId())));

        }
    }

    protected void finishOneChain(AttSubjectEntry attSubjectEntry) throws TieException {
        try {
            lineExporter.finishOneChain(attSubjectEntry);
        } catch (KDException e){
            throw e;
        }catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getExporterErr(),WTCInteDateUtil.formatDateBySysTzAndUserFmt( WTCDateUtils.toDate(attSubjectEntry.getCurrentDate(), getTieRequest().getZoneId())));
        }
    }

    protected void commitDataPackage(DataPackage<T> dataPackage) throws TieException {
        try {
            dataPackageRouter.commit(dataPackage);
        } catch (KDException e){
            throw e;
        } catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getDrouterErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(dataPackage.getChainDate(), getTieRequest().getZoneId())));
        }
    }

    protected void executeChain(TieChainExecutor<T> chain) throws TieException {
        // The span is named after the chain date, so each entry gets its own trace node.
        Span chainSpan = TaskTracer.newSpan(CalcReportConstantsEnum.CALCULATE_CHAIN.loadKDString() + "[" + chain.getChainDate() + "]");
        try {
            chain.execute();
            if(chain.getTieScheme()!=null) {
                chainSpan.info(CalcReportConstantsEnum.CALCULATE_CHAIN_TIESCHEME.loadKDString(), () -> chain.getTieScheme().getNumber());
            }
        } catch (KDException e){
            throw e;
        }catch (Exception e) {
            throw new TieException(e, TieEngineErrorCodes.getChainExecutorErr(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(chain.getChainDate(), getTieRequest().getZoneId())));
        } finally {
            // Runs in finally, so the span records a result and is closed even when execute
            // throws; an exception leaves the chain not successful, which is recorded as failed.
            chainSpan.info(CalcReportConstantsEnum.CALCULATE_CHAIN_RESULT.loadKDString(), () -> chain.isSuccess() ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString() : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());
            chainSpan.close();
        }
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        // The exporter always sees the transition first; the router is then terminated when the
        // line is terminating, if it supports termination, or closed once the line is done.
        lineExporter.stateChanged(oldState, newState);

        if (newState.isTerminating()) {
            if (dataPackageRouter instanceof TieTerminable) {
                ((TieTerminable) dataPackageRouter).terminate();
            }
        } else if (newState.isDone()){
            dataPackageRouter.close();
        }
    }

    protected TieChainExecutor<T> makeChain(AttSubjectEntry attSubjectEntry) {
        // initParams must hold an AccountPlanData under "ACCOUNT_PLAN"; the scheme used by the
        // chain is looked up by the entry's current date, so different dates can run under
        // different schemes.
        AccountPlanData planData=(AccountPlanData)initParams.get("ACCOUNT_PLAN");
        TieScheme tieScheme= planData.getTieSchemeByDetailAndDate(attSubjectEntry.getCurrentDate());
        // The executor is obtained from the application context and then wired with this line's
        // shared state, including the same lineVariable map for every chain, which is how one
        // chain can leave data for later ones.
        TieChainExecutor chainExecutor = (TieChainExecutor)WTCAppContextHelper.getBean(TieChainExecutorStd.class);
        chainExecutor.setChainDate(attSubjectEntry.getCurrentDate());
        chainExecutor.setEngineVariable(engineVariable);
        chainExecutor.setLineExporter(lineExporter);
        chainExecutor.setAttSubjectEntry(attSubjectEntry);
        chainExecutor.setLineVariable(lineVariable);
        chainExecutor.setTieRequest(tieRequest);
        chainExecutor.setTieScheme(tieScheme);
        chainExecutor.setDataNodeWrapper(dataNodeWrapper);
        chainExecutor.setIdService(idService);
        chainExecutor.setStepExecutorUnitFactory(stepExecutorUnitFactory);
        chainExecutor.setInitParams(initParams);
        return chainExecutor;
    }


    @Override
    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }


    @Override
    public void setAttSubject(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    @Override
    public AttSubject getAttSubject() {
        return this.attSubject;
    }

    @Override
    public void setLineExporter(ITieLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }

    @Override
    public void setDataPackageRouter(DataPackageRouter<T> dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }

    @Override
    public void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }

    @Override
    public void setIdService(TieIdService idService) {
        this.idService = idService;
    }

    @Override
    public void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        lineExporter.alarm(msgLevel, msg);
    }

    @Override
    protected String getRunnerTag() {
        // The tag combines the request version and the person id, e.g. version "3" and person 1001
        // give "3.P.1001".
        return tieRequest.getVersion() + ".P." + attSubject.getAttPersonId();
    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams=initParams;

    }

    public ValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(ValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;

    }

    @Override
    public DataPackageRouter<T> getDataPackageRouter() {
        return dataPackageRouter;
    }

    @Override
    protected void validate() throws WtesException {
        // Line-level validation runs after the inherited checks. A TieLineExcludedException is
        // recorded in excluded and excludeMessage and then rethrown as a CancellationException
        // with the same message.
        super.validate();
        try {
            validatorExecutor.validateLine(this.tieRequest, this.engineVariable, this.initParams, this.attSubject, this.lineVariable);
        } catch (TieLineExcludedException e) {
            this.excluded = true;
            this.excludeMessage = e.getMessage();
            throw new CancellationException(e.getMessage());
        }
    }

    @Override
    protected void doRunAfter() {
    }

    @Override
    protected void beforeDoRun() {
    }

}
