/*
 * Runs one calculation batch over a set of attendance subjects and wires the shared state that
 * each per-subject line works with. init checks that the required collaborators were injected and
 * runs the range checker to find the subjects, handing them to the exporter. It cancels the run
 * when no subject is found; otherwise it loads parameters group by group into initParams and lets
 * an extension plugin add to them. Subclasses build one TieLine per subject through makeLine, and
 * each line shares engineVariable and a read-only view of initParams. Finished lines queue storage
 * through the version/shard data package store, waitStoreFinished collects the outcomes, and
 * afterRun reports store figures and clears that store.
 */
package kd.wtc.wtes.business.core.engine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.sdk.wtc.wtes.business.tie.core.init.AfterTieAllParamInitEventArgs;
import kd.sdk.wtc.wtes.business.tie.core.init.TieParamInitExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.AbstractTieRunner;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieException;
import kd.wtc.wtes.business.core.TieInterruptingException;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.exporter.TieExporterStdImpl;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.business.storage.VersionDataPackageStore;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.LogUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * Generic base engine; T is the data node type that every line, router and step executor made here
 * works on, and subclasses supply parameter loading and termination of running work.
 */
public abstract class AbstractTieEngine<T extends ITieDataNode<T>> extends AbstractTieRunner implements TieEngine<T> {

    private TieRequest request;
    protected DataPackageRouterFactory<T> dataPackageRouterFactory;
    protected ITieExporter exporter;
    private TieEngineCompletedCallback engineCompletedCallback;
    /**
     * The same map instance is handed to every line built by makeLine and to validateParams, so a
     * value written here by one party is visible to all of them.
     */
    private final Map<String, Object> engineVariable = new NullableConcurrentHashMap<>(8);
    /**
     * Filled during init; a later initializer group overwrites keys of an earlier one through
     * putAll, and the extension plugin may add "TIE_EXT_PARAM". Lines get a read-only view, while
     * routers and the exporter get the map itself.
     */
    private final Map<String, Object> initParams = new NullableConcurrentHashMap<>(16);
    private List<AttSubject> attSubjects;
    /**
     * Each inner list is loaded by one loadInitParam call, in list order. checkArgs does not cover
     * this field, so it must be set before init.
     */
    private List<List<TieParamInitializer>> initialises;
    private TieRangeChecker rangeChecker;
    private TieDataNodeWrapper<T> dataNodeWrapper;
    private TieIdService idService;
    private TieStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    private ValidatorExecutor validatorExecutor;
    static final int DEFAULT_INIT_POOL_SIZE = 2;
    /**
     * Read once at class load from the project parameter "tie.init.pool.size", falling back to 2.
     */
    static final int INIT_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("tie.init.pool.size", DEFAULT_INIT_POOL_SIZE);
    static final String DEFAULT_INIT_POOL_NAME = "TiInitPool";
    static final String INIT_POOL_NAME = WTCAppContextHelper.getProjectParams().getString("tie.init.pool.name", DEFAULT_INIT_POOL_NAME);
    /**
     * Static, so every engine instance in the JVM shares this one pool of INIT_POOL_SIZE threads.
     */
    protected static final ExecutorService INIT_EXECUTOR_SERVICE = ThreadPools.newExecutorService(INIT_POOL_NAME, INIT_POOL_SIZE);

    @Override
    protected void beforeRun() throws TieException, InterruptedException {
        LOG.info("TieEngine_start_version_{}_SubTaskId_{}", this.getRequest().getVersion(), this.getRequest().getSubTaskId());
        super.beforeRun();
    }

    @Override
    protected void afterRun() {
        // Runs the parent's afterRun first, then reads the cost figures that the store for this
        // version and shard collected during the run.
        super.afterRun();
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        TieRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstantsEnum.STORE_BATCH_TIME.loadKDString())) {
            Map<String, Object> costData = versionDataPackageStore.getCostData();
            // costData must hold "startTime" as a Long epoch-millisecond value; the span duration
            // is the time from then until now.
            Date startDate = new Date((Long) costData.get("startTime"));
            storeBatchSpan.startTime(WTCDateUtils.toLocalDateTime(startDate, getRequest().getZoneId()));
            storeBatchSpan.durationInMills(System.currentTimeMillis() - startDate.getTime());
            storeBatchSpan.info(TieReportKDStrings.STORE_BATCH_NUM.loadKDString(), () -> String.valueOf(costData.get("storeBatchNum")));
            storeBatchSpan.info(TieReportKDStrings.STORE_TOTAL_COUNT.loadKDString(), () -> String.valueOf(costData.get("storeTotalCount")));
        }
        // Drops the store for this version and shard once its figures are reported, so a later run
        // with the same keys starts from a fresh store.
        instance.clearVersionStoreInstance(version, shardingIndex);
    }

    @Override
    protected void init() throws TieException, InterruptedException {
        super.init();
        // Fails fast on a missing collaborator before any range check or loading is done.
        this.checkArgs();
        try (Span initSpan = TaskTracer.newSpan(CalcReportConstantsEnum.PARAM_INIT.loadKDString())) {
            // The checker needs the request before check() can compute subjects, exclusions and
            // person ranges.
            rangeChecker.setTieRequest(this.request);

            rangeChecker.check();

            attSubjects = rangeChecker.getAttSubjects();
            initSpan.info(TieReportKDStrings.ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(attSubjects.size()));
            initSpan.info(TieReportKDStrings.EXCLUDE_ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(rangeChecker.getAttExcludeSubject().size()));
            initSpan.info(CalcReportConstantsEnum.EXCLUDE_MESSAGE.loadKDString(), () -> rangeChecker.getExcludeMessage());
            // The exporter is configured before the empty-subject alarm below, because alarm goes
            // through the exporter.
            exporter.setTieRequest(request);
            exporter.setAttSubjects(attSubjects);
            exporter.setAttExcludeSubjects(rangeChecker.getAttExcludeSubject());
            // Only the standard exporter takes the person range map; other exporters never receive
            // it.
            if (exporter instanceof TieExporterStdImpl) {
                ((TieExporterStdImpl) exporter).setPersonRangeMap(rangeChecker.getPersonRangeMap());
            }
            // With no subjects the run is cancelled and no parameter is loaded. The message is the
            // error text, plus ":" and the exclude message when there is one; for example "A" and
            // "B" give "A:B".
            if (CollectionUtils.isEmpty(this.attSubjects)) {
                this.alarm(TieMsgLevel.INFO, TieEngineErrorCodes.getNonPersonNeedToTie());
                String cancelMessage = TieEngineErrorCodes.getNonPersonNeedToTie().getMessage();
                if (null != rangeChecker.getExcludeMessage()) {
                    cancelMessage += ":" + rangeChecker.getExcludeMessage();
                }
                throw new CancellationException(cancelMessage);
            }

            // Groups load one after another; each request built in loadInitParam carries
            // initParams, so a group can see what earlier groups produced.
            for (List<TieParamInitializer> list : initialises) {
                Map<String, Object> initParamsTemp = this.loadInitParam(list);
                this.initParams.putAll(initParamsTemp);
            }
            // The plugin runs after all groups and before the exporter receives the map, so the
            // exporter also sees any "TIE_EXT_PARAM" entry.
            afterAllParamInit();
            exporter.setInitMap(this.initParams);
        }
    }

    /**
     * 加载业务参数
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> loadInitParam(List<TieParamInitializer> initialises) throws TieException, InterruptedException {
        // A null or empty group logs a warning and raises a WARNING alarm, then contributes an
        // empty map; it never builds a request or reaches loadInitParams.
        if (CollectionUtils.isEmpty(initialises)) {
            LogUtils.warning(LOG, TieEngineErrorCodes.getNonParamInitializer());
            this.alarm(TieMsgLevel.WARNING, TieEngineErrorCodes.getNonParamInitializer());
            return Collections.emptyMap();
        }
        // The request covers the widest subject range, extended by two days on each side; see
        // initParamRequest.
        InitParamRequest request = this.initParamRequest();
        // Each initializer appears as "category->class name", joined with commas, and is only used
        // in the debug log.
        String initializerTags = initialises.stream().map(i -> i.category() + "->" + i.getClass().getName()).collect(Collectors.joining(","));
        if (LOG.isDebugEnabled()) {
            LOG.debug("Trying to load params between [{},{}] with those initialises: {}", request.getStartDate(), request.getEndDate(), initializerTags);
        }
        return loadInitParams(initialises, request);
    }

    /**
     * Performs the actual loading for one group; the returned entries are merged into initParams
     * by init.
     */
    protected abstract Map<String, Object> loadInitParams(List<TieParamInitializer> initialises, InitParamRequest request) throws InterruptedException, TieException;

    /**
     * Requires request, range checker, router factory, exporter, data node wrapper, id service and
     * step executor factory; the validator, initializer groups and completion callback are not
     * checked here.
     */
    protected void checkArgs() {
        Assert.nonNull(this.request, "tieRequest");
        Assert.nonNull(this.rangeChecker, "rangeChecker");
        Assert.nonNull(this.dataPackageRouterFactory, "dataPackageRouterFactory");
        Assert.nonNull(this.exporter, "tieExporter");
        Assert.nonNull(this.dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(this.idService, "idService");
        Assert.nonNull(this.stepExecutorUnitFactory, "stepExecutorUnitFactory");
    }

    /**
     * Each line gets a new router from the factory, configured with the live initParams, the
     * request and its subject, while the line itself only gets a read-only view of initParams. The
     * line is taken from the bean container as TieLineDefault, and engineVariable is shared across
     * all lines.
     */
    protected TieLine<T> makeLine(AttSubject attSubject) {
        ITieLineExporter lineExporter = exporter.newLineExporter(attSubject);
        DataPackageRouter<T> dataPackageRouter = dataPackageRouterFactory.create();
        dataPackageRouter.setInitParams(this.initParams);
        dataPackageRouter.setTieRequest(this.request);
        dataPackageRouter.setAttSubject(attSubject);
        TieLine<T> line = (TieLine<T>) WTCAppContextHelper.getBean(TieLineDefault.class);
        line.setDataPackageRouter(dataPackageRouter);
        line.setEngineVariable(engineVariable);
        line.setLineExporter(lineExporter);
        line.setTieRequest(this.request);
        line.setDataNodeWrapper(this.dataNodeWrapper);
        line.setIdService(this.idService);
        line.setStepExecutorUnitFactory(this.stepExecutorUnitFactory);
        line.setInitParams(Collections.unmodifiableMap(this.initParams));
        line.setValidatorExecutor(this.validatorExecutor);
        line.setAttSubject(attSubject);
        line.setRequestContext(getRequestContext());
        return line;
    }

    @Override
    protected void stateChanged(TieState oldState, TieState newState) {
        // The exporter is told of every transition first. A terminating state then stops the
        // exporter when it supports termination, then running lines, then running initializers, in
        // that order.
        exporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            if (exporter instanceof TieTerminable) {
                ((TieTerminable) exporter).terminate();
            }
            terminateRunningLines();
            terminateRunningInitializer();
        } else if (newState.isDone() && engineCompletedCallback != null) {
            engineCompletedCallback.completedCallback(new TieEngineCallbackEvent(null, null, this, null));
        }
    }

    /**
     * 终止正在处理的行
     */
    protected abstract void terminateRunningLines();

    /**
     * 终止正在执行的初始化器
     */
    protected abstract void terminateRunningInitializer();

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        exporter.alarm(msgLevel, msg);
    }

    @Override
    public void setRequest(TieRequest request) {
        this.request = request;
    }

    @Override
    public void setDataPackageRouterFactory(DataPackageRouterFactory<T> dataPackageRouterFactory) {
        this.dataPackageRouterFactory = dataPackageRouterFactory;
    }

    @Override
    public void setExporter(ITieExporter exporter) {
        this.exporter = exporter;
    }

    @Override
    public void setCompletedCallback(TieEngineCompletedCallback terminatedCallback) {
        this.engineCompletedCallback = terminatedCallback;
    }


    public TieRequest getRequest() {
        return request;
    }

    @Override
    public ITieExporter getExporter() {
        return exporter;
    }

    @Override
    public DataPackageRouterFactory<T> getDataPackageRouterFactory() {
        return dataPackageRouterFactory;
    }

    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    @Override
    public void setInitialises(List<List<TieParamInitializer>> initialises) {
        this.initialises = initialises;
    }

    @Override
    public void setRangeChecker(TieRangeChecker rangeChecker) {
        this.rangeChecker = rangeChecker;
    }

    @Override
    protected String getRunnerTag() {
        // Joins version and task id with ".T."; for example version "V1" and task 7 give "V1.T.7".
        return request.getVersion() + ".T." + request.getTaskId();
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
    public Map<String, Object> getInitParams() {
        return this.initParams;
    }

    public ValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(ValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }

    @Override
    protected void validate() throws WtesException {
        super.validate();
        // Parameter validation runs after the parent's checks and sees both the shared engine
        // variables and the loaded parameters.
        this.validatorExecutor.validateParams(this.request, engineVariable, this.initParams);
    }

    @Override
    public TieRequest getTieRequest() {
        return request;
    }

    @Override
    public List<AttSubject> getAttSubjects() {
        // Read-only view of the subjects found in init; it is only filled once init has run past
        // the range check.
        return WTCCollections.unmodifiableList(attSubjects);
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        // Per attendance file, taken from the exporter; storeDataPackageOnLineFinished uses it as
        // the fallback end date.
        return exporter.getLastTieDateMap();
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        // Per attendance file error dates from the exporter; these take priority over the last
        // dates when choosing what to store.
        return exporter.getErrorDateMap();
    }

    /**
     * Lines without a router add no report node. Otherwise spanData must hold "spanName",
     * "startTime" and "duration" as Long values, and "committedNum", all of which are copied into
     * a new span.
     */
    protected void addDataPackageReportNode(TieLine<T> currentLine) {
        DataPackageRouter<T> dataPackageRouter = currentLine.getDataPackageRouter();
        if (dataPackageRouter != null) {
            Map<String, Object> spanData = dataPackageRouter.getSpanData();
            try (Span dataPackageSpan = TaskTracer.newSpan((String) spanData.get("spanName"))) {

                dataPackageSpan.startTime(WTCDateUtils.toLocalDateTime(new Date((Long) spanData.get("startTime")),
                        getRequest().getZoneId()));
                dataPackageSpan.durationInMills((Long) spanData.get("duration"));
                dataPackageSpan.info(TieReportKDStrings.DATA_PACKAGE_COMMITTED.loadKDString(),
                        () -> String.valueOf(spanData.get("committedNum")));
            }
        }
    }

    /**
     * Progress is reported on a 0–80 scale and equality reports exactly 80. Otherwise it reports
     * every processLimit lines, where processLimit is total/16 but never below 5. For total 160,
     * the limit is 10, and 40 finished lines give 0.25×80 = 20. For total 30, the limit is 5, and
     * 10 lines give 0.33 (two decimals, HALF_DOWN)×80 = 26.4, truncated to 26.
     */
    protected void reportProcess(int total, int finishedLine) {
        try {
            if (total == finishedLine) {
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), 80);
                return;
            }
            int processLimit = total / 16;
            if (processLimit < 5) {
                processLimit = 5;
            }
            if ((finishedLine % processLimit) == 0) {
                BigDecimal process = new BigDecimal(finishedLine).divide(new BigDecimal(total), 2, RoundingMode.HALF_DOWN);
                int multiply = process.multiply(new BigDecimal("80")).intValue();
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), multiply);
            }
        } catch (Exception e) {
            LOG.warn("[TIE] reportProgress error,total={},finishedLine={}", total, finishedLine, e);
        }
    }

    @Override
    public void checkTerminate() throws TieInterruptingException {

    }

    /**
     * For each attendance file of the finished subject, this builds a range from the file's start
     * date to an end date and hands all ranges to the version/shard store. Files with neither a
     * usable error date nor a usable last date are left out of the map.
     */
    protected void storeDataPackageOnLineFinished(AttSubject attSubject) {
        VersionDataPackageStore versionDataPackageStore = DataPackageStoreManager.getInstance()
                .getVersionDataPackageStore(getTieRequest().getVersion(), getTieRequest().getShardingIndex());
        Map<AttSubject.AttFileBo, LocalDate> errorDateMap = getErrorDateMap();
        Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = getLastTieDateMap();
        Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> calToMap =
                Maps.newHashMapWithExpectedSize(attSubject.getAttFileBos().size());
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            LocalDate calTo = errorDateMap.get(attFileBo);
            // An error date on or after the file start wins, even when a later last date exists;
            // for a start S and error date E with E ≥ S, the entry is (S, E).
            if (null != calTo && (attFileBo.getStartDate().isEqual(calTo) || calTo.isAfter(attFileBo.getStartDate()))) {
                calToMap.put(attFileBo.getAttFileBoid(), Tuples.of(attFileBo.getStartDate(), calTo));
                continue;
            }
            // Falls back to the last date only when no usable error date exists, and it is
            // likewise kept only when on or after the file start.
            LocalDate localDate = lastTieDateMap.get(attFileBo);
            if (null != localDate && (attFileBo.getStartDate().isEqual(localDate)
                    || localDate.isAfter(attFileBo.getStartDate()))) {
                calToMap.put(attFileBo.getAttFileBoid(), Tuples.of(attFileBo.getStartDate(), localDate));
            }
        }

        versionDataPackageStore.storeDataPackageOnLineFinished(attSubject, calToMap);
    }

    /**
     * Blocks on every queued store future in order. Each failed result marks its persons with a
     * localized error through the exporter, and its message is appended to failMsg.
     */
    protected void waitStoreFinished() {
        TieRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        List<Future<DataPackageStoreResult>> storeResult = versionDataPackageStore.getStoreResult();
        // Account id, version and shard joined by '_'; it is used only in the debug log.
        String key = RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;

        if (LOG.isDebugEnabled()) {
            LOG.debug("waitStoreFinished storeResult key {} num {}", key, storeResult.size());
        }
        try {
            int failSize = 0;
            StringBuilder failMsg = new StringBuilder();
            for (Future<DataPackageStoreResult> future : storeResult) {
                DataPackageStoreResult dataPackageStoreResult = future.get();
                if (!dataPackageStoreResult.isSuccess()) {
                    String serviceName = dataPackageStoreResult.getServiceName();
                    String errorMsg = ResManager.loadKDString("核算转储节点异常，节点名称：{0}，异常信息：{1}。",
                            "AbstractTieEngine_1", "wtc-wtes-business", new Object[]{serviceName, dataPackageStoreResult.getFailMsg()});
                    exporter.updateSubErrorResult(dataPackageStoreResult.getAttPersonIds(), errorMsg);
                    failSize++;
                    failMsg.append(dataPackageStoreResult.getFailMsg());
                }
            }
            // This exception is caught by the catch below, like any failure from future.get, and
            // rethrown as a KDBizException with the generic localized message and the original as
            // its cause.
            if (failSize != 0) {
                throw new KDBizException(new ErrorCode("500", failMsg.toString()));
            }
        } catch (Exception ex) {
            LOG.warn("store fail", ex);
            throw new KDBizException(ex, new ErrorCode("500", ResManager.loadKDString("核算转储节点异常。",
                    "AbstractTieEngine_2", "wtc-wtes-business", new Object[0])));
        }

    }

    /**
     * Looks up the completion store callback bean by name and hands it an event carrying only this
     * engine, to store what is still pending.
     */
    protected void storeLastDataPackage() {
        ICalFinishAfterProcessService tieEngineCompletedStoreCallback = WTCAppContextHelper
                .getBean("kd.wtc.wtes.business.storage.TieEngineCompletedStoreCallback", ICalFinishAfterProcessService.class);
        tieEngineCompletedStoreCallback.completedCallback(new TieEngineCallbackEvent(null, null, this, null));
    }

    @Override
    public void setReportDao(TieReportDao reportDao) {
    }

    @Override
    protected void beforeDoRun() {

    }

    @Override
    protected void doRunAfter() {
        // Builds the event for post-run processing from a new SummaryDataProvider and the formula
        // service that loading put under "ATT_FOUMULA_INSTANCE", which is null when no initializer
        // stored it.
        SummaryDataProvider summaryDataProvider
                = new SummaryDataProvider();
        Map<String, Object> initParams = getInitParams();
        FormulaService formulaService = (FormulaService) initParams.get("ATT_FOUMULA_INSTANCE");
        TieEngineCallbackEvent tieEngineCallbackEvent =
                new TieEngineCallbackEvent(null, summaryDataProvider, this, formulaService);
        doCalFinishAfterProcess(tieEngineCallbackEvent);
    }

    /**
     * Starts from the request's start and end dates and widens them to cover every subject found
     * by the range checker; a null request date is replaced by the first subject's date. The
     * result is then extended by two days on each side. For example, request days 10–20 with one
     * subject 8–25 give 8–25, so the request covers 6–27.
     */
    protected InitParamRequest initParamRequest() {
        TieRequest tieRequest = this.getRequest();
        LocalDate initStartDate = tieRequest.getStartDate(), initEndDate = tieRequest.getEndDate();
        List<AttSubject> attSubjects = this.rangeChecker.getAttSubjects();
        for (AttSubject attSubject : attSubjects) {
            if (null == initStartDate || initStartDate.isAfter(attSubject.getStartDate())) {
                initStartDate = attSubject.getStartDate();
            }
            if (null == initEndDate || initEndDate.isBefore(attSubject.getEndDate())) {
                initEndDate = attSubject.getEndDate();
            }
        }
        // Fails when the request carries no date and the checker found no subject to supply one.
        WTCAssert.nonNull(initStartDate, "initStartDate");
        WTCAssert.nonNull(initEndDate, "initEndDate");
        InitParamRequest request = new InitParamRequest(
                tieRequest.getEmployeeBoIds(), initStartDate.plusDays(-2),
                initEndDate.plusDays(2), tieRequest, attSubjects
        );
        // Passes the parameters loaded so far, so initializers in a later group can use earlier
        // results.
        request.putInitParams(this.initParams);
        return request;
    }

    private void afterAllParamInit() {
        // Uses the same widened range as the initializer requests, computed after all groups have
        // loaded.
        InitParamRequest initParamRequest = this.initParamRequest();
        WTCPluginProxyFactory.create(TieParamInitExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.core.init.TieParamInitExtPlugin")
                .invokeReplace(plugin -> {
                    try (Span initSpan = TaskTracer.newSpan("TIE_EXT_PARAM")) {
                        initSpan.info(CalcReportConstantsEnum.PARAM_CODE.loadKDString(), "TIE_EXT_PARAM");
                        AfterTieAllParamInitEventArgs tieInitExpParam =
                                new AfterTieAllParamInitEventArgs(initParamRequest, Collections.unmodifiableMap(this.initParams));
                        plugin.afterAllParamInit(tieInitExpParam);
                        initSpan.debug(CalcReportConstantsEnum.INIT_DATE_RANGE.loadKDString(),
                                () -> tieInitExpParam.getInitRequest().getStartDate() + "-" + tieInitExpParam.getInitRequest().getEndDate());
                        Object initDataExt = tieInitExpParam.getInitDataExt();
                        // A null result leaves initParams untouched; any other value is stored
                        // under "TIE_EXT_PARAM", replacing an earlier entry with that key.
                        if (initDataExt != null) {
                            this.initParams.put("TIE_EXT_PARAM", initDataExt);
                        }
                        initSpan.debug(CalcReportConstantsEnum.INIT_RESULT.loadKDString(),
                                () -> null != initDataExt ? initDataExt.toString() :
                                        ResManager.loadKDString("初始化异常，返回结果为空。",
                                                "TieParamInitExecutor_0", "wtc-wtes-business", new Object[0]));
                    }
                });
    }
}
