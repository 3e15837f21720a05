/*
 * Runs one quota calculation for one request shard. init asks the range checker for the attendance
 * subjects and cancels the run when none remain. It then runs the parameter initializers tier by
 * tier into one shared initParams map and lets plugins add to it. Subclasses build one QuotaLine
 * per subject through makeLine, which gives each line a new package router, the shared engine
 * variables and a read-only view of initParams, and links each file's quota cycles to those of its
 * neighbouring files. State changes go to the exporter and, on termination, to the running lines
 * and initializers, while helpers flush, await and report the stored result packages.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.sdk.wtc.wtes.business.qte.init.AfterQteAllParamInitEventArgs;
import kd.sdk.wtc.wtes.business.qte.init.QteParamInitExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.report.TieReportKDStrings;
import kd.wtc.wtbs.business.task.executor.WTCShardingAbleTask;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieInterruptingException;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.AbstractQuotaRunner;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaExtPluginHolder;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.storage.QuotaDataPackageStoreManager;
import kd.wtc.wtes.business.quota.storage.QuotaVersionDataPackageStore;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.business.storage.VersionDataPackageStore;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.LogUtils;

/**
 * 通用额度引擎
 *
 */
public abstract class AbstractQuotaEngine<T extends IQuotaDataNode<T>> extends AbstractQuotaRunner implements QuotaEngine<T> {

    /**
     * 额度引擎的核算请求
     */
    private QuotaRequest request;
    /**
     * 数据组件拆分所需的工厂数据
     */
    protected QuotaDataPackageRouterFactory<T> dataPackageRouterFactory;
    /**
     * 核算结果数据导出器
     */
    protected IQuotaExporter exporter;
    /**
     * 额度引擎完成的回调函数，表示当前引擎的任务已经执行完毕
     */
    private QuotaEngineCompletedCallback engineCompletedCallback;
    /**
     * 核算引擎的共享变量
     */
    private final Map<String, Object> engineVariable = new NullableConcurrentHashMap<>(8);
    /**
     * 核算引擎的初始化参数
     */
    private final Map<String, Object> initParams = new NullableConcurrentHashMap<>(16);
    /**
     * 需额度核算的考勤档案
     */
    private List<AttPersonRange> attSubjects;
    /**
     * 当前用于初始化的初始化器，内部两级List表示多个优先级，为保证初始化的顺序性。
     */
    private List<List<QuotaParamInitializer>> initialises;
    /**
     * 核算引擎的范围检查器
     */
    private QuotaRangeChecker rangeChecker;
    /**
     * 核算引擎的数据包装工厂
     */
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    /**
     * 核算引擎通用的id生成器
     */
    private QuotaIdService idService;

    /**
     * QuotaStepExecutorUnit的工厂
     */
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    /**
     * 核算请求执行校验器
     */
    private QuotaValidatorExecutor validatorExecutor;

    /**
     * Fallback thread count for the initializer pool, used when the project parameter
     * quota.engine.pool.size is absent.
     */
    static final int DEFAULT_INIT_POOL_SIZE = 2;
    /**
     * 初始化线程池大小，可通过项目参数配置
     */
    static final int INIT_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("quota.engine.pool.size", DEFAULT_INIT_POOL_SIZE);
    /**
     * Fallback pool name, used when the project parameter quota.engine.pool.name is absent.
     */
    static final String DEFAULT_INIT_POOL_NAME = "WTC_WTES_Qouta_TieInitPool";
    /**
     * 初始化线程池名称，可通过项目参数配置
     */
    static final String INIT_POOL_NAME = WTCAppContextHelper.getProjectParams()
        .getString("quota.engine.pool.name", DEFAULT_INIT_POOL_NAME);
    /**
     * 参数初始化所用的线程池
     */
    protected static final ExecutorService INIT_EXECUTOR_SERVICE = ThreadPools.newExecutorService(INIT_POOL_NAME, INIT_POOL_SIZE);

	/**
	 * 核算引擎启动前的前置动作。
	 *
	 * @throws InterruptedException 当程序异常时，尽量中止未完成请求
	 */
    @Override
    protected void beforeRun() throws QuotaException, InterruptedException {
        // Adds nothing of its own; the base runner's pre-run steps apply unchanged.
        super.beforeRun();
    }

    /**
	 * 核算引擎结束后的后置动作。
	 */
    @Override
    protected void afterRun() {
        // The base runner's post-run steps run before the store metrics are reported and the
        // version store is cleared.
        super.afterRun();

        // 处理暂存中剩余的核算结果
        DataPackageStoreManager instance = DataPackageStoreManager.getInstance();
        // The version and sharding index select the same store entry that is cleared at the end of
        // this method, so metrics must be read from it first.
        QuotaRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        VersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        // The span is built by hand from the store's cost data rather than timed around this
        // block, so its start and duration cover the whole storing period. For example, a
        // startTime 5000 ms before now gives a duration of 5000.
        try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstantsEnum.STORE_BATCH_TIME.loadKDString())) {
            Map<String, Object> costData = versionDataPackageStore.getCostData();
            // The cast expects costData to hold startTime as a Long epoch-millisecond value.
            final Date startDate = new Date((Long) costData.get("startTime"));
            // 存储核算结果开始时间
            storeBatchSpan.startTime(WTCDateUtils.toLocalDateTime(startDate));
            // 存储核算结果，耗时
            storeBatchSpan.durationInMills(System.currentTimeMillis() - startDate.getTime());
            // 存储批次数量
            storeBatchSpan.info(TieReportKDStrings.STORE_BATCH_NUM.loadKDString(), () -> String.valueOf(costData.get("storeBatchNum")));
            // 存储总数量
            storeBatchSpan.info(TieReportKDStrings.STORE_TOTAL_COUNT.loadKDString(), () -> String.valueOf(costData.get("storeTotalCount")));
        }
        // Runs after the span is closed, so the cost data is no longer needed when the store entry
        // for this version and shard is released.
        instance.clearVersionStoreInstance(version, shardingIndex);
    }

    /**
     * 核算引擎参数的初始化，需要通过核算范围检查和参数初始化器获取参数。
     */
    @Override
    protected void init() throws QuotaException, InterruptedException {
        // The base initialisation runs first, then checkArgs fails fast if any required
        // collaborator was never set.
        super.init();
        checkArgs();

        // Everything in this block, from the range check to the plugin hook, is timed as one
        // parameter-initialisation span.
        try (Span initSpan = TaskTracer.newSpan(CalcReportConstantsEnum.PARAM_INIT.loadKDString())) {
            // 1、校验额度范围检查器、考勤档案数据
            rangeChecker.setQuotaRequest(request);
            // The checker needs the request before check(), because getAttSubjects,
            // getAttExcludeSubject and getExcludeMessage read what check() produced.
            rangeChecker.check();
            this.attSubjects = rangeChecker.getAttSubjects();
            // The counts are passed as suppliers, so the span computes them only when it reads
            // them.
            initSpan.info(TieReportKDStrings.ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(attSubjects.size()));
            initSpan.info(TieReportKDStrings.EXCLUDE_ATT_SUBJECTS_NUM.loadKDString(), () -> String.valueOf(rangeChecker.getAttExcludeSubject().size()));
            initSpan.info(CalcReportConstantsEnum.EXCLUDE_MESSAGE.loadKDString(), () -> rangeChecker.getExcludeMessage());

            // 设定需核算的考勤档案及被排除的考勤档案
            exporter.setAttPersonRanges(this.attSubjects);
            // The exporter gets both the included and the excluded subjects before any early exit,
            // so it knows about the excluded files even when the run is cancelled below.
            exporter.setAttExcludeSubjects(rangeChecker.getAttExcludeSubject());
            // 无需要核算的考勤档案
            if (CollectionUtils.isEmpty(attSubjects)) {
                // The info alarm goes through the exporter, and the cancellation below then stops
                // the rest of the run.
                alarm(QuotaMsgLevel.INFO, TieEngineErrorCodes.getNonPersonNeedToTie());
                // 如果没有需要核算的考勤档案，需要取消，不再执行后续核算请求。
                String cancelMessage = TieEngineErrorCodes.getNonPersonNeedToTie().getMessage();
                // When the checker gave a reason for excluding files, it is appended after a
                // colon, so the cancel message reads as the base message, a colon, then that
                // reason.
                if (null != rangeChecker.getExcludeMessage()) {
                    cancelMessage += (":" + rangeChecker.getExcludeMessage());
                }
                // A CancellationException, not a QuotaException, is used to stop a run that has
                // nothing to calculate.
                throw new CancellationException(cancelMessage);
            }
            // 2、获取核算中所需参数
            for (List<QuotaParamInitializer> list : initialises) {
                Map<String, Object> initParamsTemp = loadInitParams(list);
                initParams.putAll(initParamsTemp);
            }
            // 核算初始化参数完毕，调用扩展点
            afterAllParamInit();

            // The exporter receives the map only after the plugin hook, so it also sees
            // calculateBoIds and any QT_EXT_PARAM.
            exporter.setInitParams(initParams);
        }
    }

    /**
     * 核算初始化参数完毕，调用扩展点
     */
    private void afterAllParamInit() {
        // The cast requires the request to be a QteRequest. unmodifiableMap gives a live read-only
        // view, so the plugin also sees the calculateBoIds entry put after these args are built,
        // but cannot change the map.
        AfterQteAllParamInitEventArgs qtInitExpParam = new AfterQteAllParamInitEventArgs((QteRequest) this.request,
            Collections.unmodifiableMap(this.initParams));
        // getAttSubjects returns the subjects stored by init, wrapped read-only.
        List<AttPersonRange> attPersonRanges = getAttSubjects();
        // 设置核算对象
        Set<Long> attFileBoIds = new HashSet<>();
        // The set collapses file IDs repeated across subjects, so each file business ID appears
        // once in calculateBoIds.
        for (AttPersonRange attPersonRange : attPersonRanges) {
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        initParams.put("calculateBoIds", attFileBoIds);
        // Expects an earlier initializer to have stored the plugin holder under QT_EXT_PLUGIN.
        QuotaExtPluginHolder extPluginHolder = (QuotaExtPluginHolder)initParams.get("QT_EXT_PLUGIN");
        WTCPluginProxy<QteParamInitExtPlugin> extPlugin = (WTCPluginProxy)extPluginHolder.getPlugin(QteParamInitExtPlugin.class.getName());
        // invokeReplace runs the plugin's afterAllParamInit with the same args object, so anything
        // the plugin puts on it can be read back next.
        extPlugin.invokeReplace(plugin -> plugin.afterAllParamInit(qtInitExpParam));
        Object initDataExt = qtInitExpParam.getInitDataExt();
        // QT_EXT_PARAM is written only when a plugin supplied data, so a missing key means no
        // plugin extension data.
        if (initDataExt != null) {
            this.initParams.put("QT_EXT_PARAM", initDataExt);
        }
    }

    /**
     * 通过初始化器列表获取初始化参数，同一列表中的初始化器之间没有先后顺序，可以在多个线程中同步执行。
     *
     * @param initialises 初始化器列表
     * @return 初始化参数
     */
    protected Map<String, Object> loadInitParams(List<QuotaParamInitializer> initialises) throws QuotaException, InterruptedException {
        // An empty tier is not an error. It logs and raises a warning alarm, and it contributes no
        // parameters.
        if (CollectionUtils.isEmpty(initialises)) {
            LogUtils.warning(LOG, TieEngineErrorCodes.getNonParamInitializer());
            alarm(QuotaMsgLevel.WARNING, TieEngineErrorCodes.getNonParamInitializer());
            return Collections.emptyMap();
        }
        QuotaRequest tieRequest = getRequest();
        // Either bound may be null; the null case is filled from the subjects' file dates below.
        LocalDate initStartDate = tieRequest.getStartDate();
        LocalDate initEndDate = tieRequest.getEndDate();

        // 获取需要核算的考勤档案
        List<AttPersonRange> attSubjects = rangeChecker.getAttSubjects();
        // In deduct-chain mode, files that the request did not name explicitly are removed from
        // the checker's subjects in place, and subjects left with no files are dropped. So
        // initializers for this and later tiers see only requested files. For example, a request
        // naming files 1 and 2 against a subject holding 1, 2 and 3 keeps 1 and 2 and logs 3.
        if ((QTAccountModeHelper.isDeductChain(request.getAccountMode()))) {
            // A HashSet makes the per-file lookup in the loop below constant time.
            Set<Long> requestFileBos = new HashSet<>(request.getAttFileBoids());
            Iterator<AttPersonRange> subjectIterator = attSubjects.iterator();
            List<Long> removeBoList = WTCCollections.modifiableEmptyList();
            while (subjectIterator.hasNext()) {
                AttPersonRange subject = subjectIterator.next();

                // Removal uses the iterators so the lists can shrink while they are walked.
                Iterator<AttFileInfo> fileBoIterator = subject.getAttFileInfoList().iterator();
                while (fileBoIterator.hasNext()) {
                    AttFileInfo fileBo = fileBoIterator.next();
                    if (!requestFileBos.contains(fileBo.getAttFileBaseBoId())) {
                        removeBoList.add(fileBo.getAttFileBaseBoId());
                        fileBoIterator.remove();
                    }
                }

                // Checked after the inner loop, so a subject is dropped only once all of its files
                // are gone.
                if (subject.getAttFileInfoList().isEmpty()) {
                    subjectIterator.remove();
                }
            }

            // Only logs when debug is enabled, although it writes at info level.
            if (WTCCollections.isNotEmpty(removeBoList) && LOG.isDebugEnabled()) {
                LOG.info("deduct chain remove extra fileBo:{}", removeBoList);
            }
        }

        // 取本批次核算范围内最小人员开始日期
        final Date minStartDate =
            attSubjects.stream().map(item -> item.getAttFileInfoList().stream().map(AttFileInfo::getStartDate).collect(Collectors.toList()))
                .collect(Collectors.toList()).stream().flatMap(Collection::stream).sorted(Comparator.comparing(Date::getTime)).findFirst().get();
        // 取本批次核算范围内最大人员结束日期
        final Date maxEndDate =
            attSubjects.stream().map(item -> item.getAttFileInfoList().stream().map(AttFileInfo::getEndDate).collect(Collectors.toList()))
                .collect(Collectors.toList()).stream().flatMap(Collection::stream).sorted(Comparator.comparing(Date::getTime).reversed()).findFirst().get();

        // The range is the union of the request and the files. A non-null request start is
        // replaced by the earlier of itself and the earliest file start, and a null start takes
        // the earliest file start. The findFirst().get() calls above assume at least one file info
        // remains across the subjects.
        initStartDate =
            initStartDate == null ? WTCDateUtils.toLocalDate(minStartDate) : WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(WTCDateUtils.toDate(initStartDate), minStartDate));
        // Mirrors the start rule: the end becomes the later of the request end and the latest file
        // end, or just the latest file end when the request gives none.
        initEndDate =
            initEndDate == null ? WTCDateUtils.toLocalDate(maxEndDate) : WTCDateUtils.toLocalDate(WTCDateUtils.getMaxDate(WTCDateUtils.toDate(initEndDate), maxEndDate));
        // 不可能为null，不然就是数据错
        WTCAssert.nonNull(initStartDate, "initStartDate");
        // Both bounds must be set here, because the next line adds days to them.
        WTCAssert.nonNull(initEndDate, "initEndDate");

        // 初始化起止时间
        Tuple<LocalDate, LocalDate> initDateRange = judgeInitRange(initStartDate.plusDays(-2), initEndDate.plusDays(2));
        // The range may come back wider than the input, never narrower.
        initStartDate = initDateRange.getKey();
        initEndDate = initDateRange.getValue();

        // The initializers get the request's employee IDs, the widened range and the filtered
        // subjects.
        QuotaInitParamRequest initRequest =
            new QuotaInitParamRequest(tieRequest.getEmployeeBoIds(), initStartDate, initEndDate, tieRequest, attSubjects);
        // Shares the engine's current parameters, so this tier can read results from earlier
        // tiers.
        initRequest.putInitParams(this.initParams);

        // 获取初始化器
        String initializerTags = initialises.stream().map(initializer -> initializer.category() + "->" + initializer.getClass().getName())
            .collect(Collectors.joining(","));
        // The tag string is built even when debug is off, but it is logged only when debug is on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Trying to load params between [{},{}] with those initialises: {}", initStartDate, initEndDate, initializerTags);
        }
        // 执行初始化
        return loadInitParams(initialises, initRequest);
    }

    /**
     * Outside deduct-chain mode, or without a QT_DEDUCT_CHAIN_EVN entry from an earlier tier, the
     * range is returned unchanged. Otherwise it is stretched to cover the deduct env's earliest
     * line start and latest line end.
     */
    private Tuple<LocalDate, LocalDate> judgeInitRange(LocalDate initStartDate, LocalDate initEndDate) {
        // 非扣减链账户模式
        if (!QTAccountModeHelper.isDeductChain(getRequest().getAccountMode())) {
            return new Tuple<>(initStartDate, initEndDate);
        }
        // 扣减链账户模式
        DeductEnv deductEnv = (DeductEnv)this.initParams.get("QT_DEDUCT_CHAIN_EVN");
        // 无扣减链环境
        if (deductEnv == null) {
            return new Tuple<>(initStartDate, initEndDate);
        }


        // Either value can be null, and the checks below ignore a null bound rather than using it.
        LocalDate minLineStartDate = WTCDateUtils.toLocalDate(deductEnv.getMinLineStartDate());
        LocalDate maxLineEndDate = WTCDateUtils.toLocalDate(deductEnv.getMaxLineEndDate());
        // 按扣减链路线的起止日期扩展初始化范围
        if (minLineStartDate != null && minLineStartDate.isBefore(initStartDate)) {
            initStartDate = minLineStartDate;
        }
        if (maxLineEndDate != null && maxLineEndDate.isAfter(initEndDate)) {
            initEndDate = maxLineEndDate;
        }

        // Logged whenever a deduct env exists, even if neither bound moved.
        LOG.info("AbstractQuotaEngine expand initRange for QTDeductChain, initRange:[{}, {}]", initStartDate, initEndDate);
        return new Tuple<>(initStartDate, initEndDate);
    }

    /**
     * 通过初始化器列表获取初始化参数，同一列表中的初始化器之间没有先后顺序，由具体的执行器确定是否需要同步执行。
     *
     * @param initialises 初始化器列表
     * @return 初始化参数
     */
    protected abstract Map<String, Object> loadInitParams(List<QuotaParamInitializer> initialises, QuotaInitParamRequest initRequest)
        throws InterruptedException, QuotaException;

    /**
     * 核算引擎参数检查
     */
    protected void checkArgs() {
        // The checks run in init before any collaborator is used. validatorExecutor and
        // initialises are not among them.
        Assert.nonNull(this.request, "tieRequest");
        Assert.nonNull(this.rangeChecker, "rangeChecker");
        Assert.nonNull(this.dataPackageRouterFactory, "dataPackageRouterFactory");
        Assert.nonNull(this.exporter, "tieExporter");
        Assert.nonNull(this.dataNodeWrapper, "dataNodeWrapper");
        Assert.nonNull(this.idService, "idService");
        Assert.nonNull(this.stepExecutorUnitFactory, "stepExecutorUnitFactory");
    }

    /**
     * 核算引擎核算路线的生产方法，
     *
     * @param subject 考勤人员范围
     * @return 核算路线
     */
    protected QuotaLine<T> makeLine(AttPersonRange subject) {
        // 根据考勤档案级别创建核算数据导出器
        IQuotaLineExporter lineExporter = this.exporter.newLineExporter(subject);
        // Each subject gets its own router from the factory, so routers are never shared between
        // lines.
        QuotaDataPackageRouter<T> dataPackageRouter = this.dataPackageRouterFactory.create();
        // The router gets the mutable initParams itself, while the line below gets a read-only
        // view of the same map.
        dataPackageRouter.setInitParams(this.initParams);
        // 每次生成一个拆分器，设定
        dataPackageRouter.setQuotaRequest(this.request);
        dataPackageRouter.setAttSubject(subject);

        // The line instance comes from the application context rather than a constructor, and is
        // cast to QuotaLine<T>.
        QuotaLine<T> line = WTCAppContextHelper.getBean(QuotaLineDefault.class);
        line.setDataPackageRouter(dataPackageRouter);
        // The same engineVariable map is passed to every line, so values one line writes are
        // visible to the others and to validate.
        line.setEngineVariable(this.engineVariable);
        line.setLineExporter(lineExporter);
        line.setQuotaRequest(this.request);
        line.setDataNodeWrapper(this.dataNodeWrapper);
        line.setIdService(this.idService);
        line.setStepExecutorUnitFactory(this.stepExecutorUnitFactory);
        line.setInitParams(Collections.unmodifiableMap(this.initParams));
        line.setValidatorExecutor(this.validatorExecutor);
        // Must run before setAttSubject, because it fills each file's type cycle map and the
        // cross-file links on the subject that the line then receives.
        dealAttSubjectNew(subject);
        line.setAttSubject(subject);
        // line 设置父线程的 requestContext
        line.setRequestContext(getRequestContext());
        return line;
    }

    /**
     * 为考勤档案设置各额度类型的周期信息，并处理前后考勤档案的连续性。
     *
     * @param attSubject 考勤人员范围
     */
    protected void dealAttSubjectNew(AttPersonRange attSubject) {
        // Expects an initializer to have stored the record detail holder under
        // QT_ATT_RECORD_DETAIL.
        AttRecordDetailHolder holder = (AttRecordDetailHolder)this.initParams.get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> cycSetMap = holder.getCycSetMap();
        // With no cycle settings, the files keep whatever cycle maps they had, but the continuity
        // step below still runs.
        if (cycSetMap != null && !cycSetMap.isEmpty()) {
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                setTypeCircleMap(attFileInfo, cycSetMap);
            }
            // The neighbouring files outside the list also get cycle maps, so
            // dealPreOrNextIndexForFileBo can read the previous file's cycles.
            if (attSubject.getPreAttFileInfo() != null){
                setTypeCircleMap(attSubject.getPreAttFileInfo(),cycSetMap);
            }
            if (attSubject.getNextAttFileInfo() != null){
                setTypeCircleMap(attSubject.getNextAttFileInfo(),cycSetMap);
            }
        }
        // Always runs, even when no cycle settings exist; it then finds no cycle maps and only
        // builds the neighbour maps.
        dealPreOrNextIndexForFileBo(attSubject);
    }

    /**
     * Builds a new map from quota type ID to cycle info for one file, replacing the file's
     * previous map. Keys into cycSetMap are the file business ID, an underscore, then the type ID.
     * For example, file 100 and type 7 give 100_7.
     */
    private void setTypeCircleMap(AttFileInfo attFileInfo, Map<String, QuotaCycInfo> cycSetMap) {
        Map<Long, QuotaCycInfo> typeHolderMap = Maps.newHashMapWithExpectedSize(16);
        // Both the dy and the reg type lists are looked up. If an ID is in both, the reg entry is
        // written last, but it holds the same cycSetMap value.
        for (Long dyQuotaId : request.getDyQtTypeIds()) {
            if (null != cycSetMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId)) {
                typeHolderMap
                    .put(dyQuotaId, cycSetMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId));
            }
        }
        for (Long reqQTtypeId : request.getRegQtTypeIds()) {
            if (null != cycSetMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId)) {
                typeHolderMap
                    .put(reqQTtypeId, cycSetMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId));
            }
        }
        attFileInfo.setTypeCircleMap(typeHolderMap);
    }

    /**
     * Gives one key per quota type and extra dimension. For example, type 5 with dimension x gives
     * 5_x, and type 5 with no dimension gives just 5.
     */
    private String buildCrossBoMapKey(Long quotaTypeId, String extraDimensionKey) {
        if (extraDimensionKey == null) {
            return String.valueOf(quotaTypeId);
        } else {
            return quotaTypeId + "_" + extraDimensionKey;
        }
    }

    /**
     * For every cycle of the file that overlaps the file's own date range, records the first and
     * last overlapping cycle under the type and dimension key, indexed by file business ID. First
     * and last follow the order of getRestVos.
     */
    private void processCircleForFileBo(AttFileInfo attFileInfo,
                                        Map<String, Map<Long, Tuple<CircleRestVo, CircleRestVo>>> map) {
        // A file with no cycle map adds nothing, so no neighbour can link to it.
        Map<Long, QuotaCycInfo> typeCircleMap = attFileInfo.getTypeCircleMap();
        if (CollectionUtils.isEmpty(typeCircleMap)) {
            return;
        }
        for (Map.Entry<Long, QuotaCycInfo> quotaCycInfoEntry : typeCircleMap.entrySet()) {
            Long quotaTypeId = quotaCycInfoEntry.getKey();
            // getFlatCycInfos yields the cycle infos for each extra dimension, and each of them
            // gets its own key.
            for (QuotaCycInfo quotaCycInfo : quotaCycInfoEntry.getValue().getFlatCycInfos()) {
                String mapKey = buildCrossBoMapKey(quotaTypeId, quotaCycInfo.getExtraDimensionKey());
                List<CircleRestVo> restVos = quotaCycInfo.getRestVos();
                if (CollectionUtils.isEmpty(restVos)) {
                    continue;
                }
                // The filter keeps only cycles that intersect the file's dates, so a file whose
                // dates fall in no cycle adds no entry.
                List<CircleRestVo> filteredRestVos = restVos.stream()
                    .filter(circleRestVo -> WTCDateUtils.hasIntersectionLCRC(attFileInfo.getStartDate(), attFileInfo.getEndDate(), circleRestVo.getStartDate(), circleRestVo.getEndDate()))
                    .collect(Collectors.toList());
                if (CollectionUtils.isEmpty(filteredRestVos)) {
                    continue;
                }
                CircleRestVo firstCircleRestVo = filteredRestVos.get(0);
                CircleRestVo lastCircleRestVo = filteredRestVos.get(filteredRestVos.size() - 1);
                Tuple<CircleRestVo, CircleRestVo> tuple = new Tuple<>(firstCircleRestVo, lastCircleRestVo);
                Map<Long, Tuple<CircleRestVo, CircleRestVo>> longTupleMap = map.get(mapKey);
                // Creates the inner map on first use for a key. It is put back below either way,
                // so a new map is registered.
                if (longTupleMap == null) {
                    longTupleMap = new HashMap<>();
                }
                // A later cycle info with the same key and file overwrites the earlier tuple.
                longTupleMap.put(attFileInfo.getAttFileBaseBoId(), tuple);
                map.put(mapKey, longTupleMap);
            }
        }
    }

    /**
     * 处理同一类型下不同考勤档案之间的连续性。
     *
     * @param attPersonRange 单行人员个人信息
     */
    protected void dealPreOrNextIndexForFileBo(AttPersonRange attPersonRange) {
        // Links the boundary cycles of neighbouring files of the same employee. The last
        // overlapping cycle of each file gets its next file's first cycle, and the first
        // overlapping cycle gets its previous file's last cycle.
        List<AttFileInfo> attFileInfoList = attPersonRange.getAttFileInfoList();
        AttFileInfo preAttFileInfo = attPersonRange.getPreAttFileInfo();
        AttFileInfo nextAttFileInfo = attPersonRange.getNextAttFileInfo();
        Map<Long/*考勤档案*/, Long/*次日考勤档案*/> nextFileBoMap = Maps.newHashMapWithExpectedSize (16);
        // 取全部的数据，包含库外档案
        List<AttFileInfo> attFileInfoListAll = new ArrayList<>();
        // The previous file goes first and the next file last, so each employee's group below
        // keeps date order.
        attFileInfoListAll.addAll(attFileInfoList);
        if (preAttFileInfo != null) {
            attFileInfoListAll.add(0, preAttFileInfo);
        }
        if (nextAttFileInfo != null) {
            attFileInfoListAll.add(nextAttFileInfo);
        }

        // groupingBy keeps encounter order within each employee's list, which setPreNextFileBo
        // relies on to find neighbours by position.
        Map<Long, List<AttFileInfo>> empFileMap =
            attFileInfoListAll.stream().collect(Collectors.groupingBy(file -> file.getEmployeeId()));
        Map<Long/*考勤档案*/, Long/*前日考勤档案*/> preFileBoMap = Maps.newHashMapWithExpectedSize (16);
        // 设置昨日考勤档案和次日考勤档案
        setPreNextFileBo(nextFileBoMap, preFileBoMap, empFileMap);

        // 需要保证map的有序性
        // 1.获取{[filebo_type:filebo_type_tuples]}[type:[bo_Tuple]]
        Map<String/*filebo_type*/, Map<Long/*filebo*/, Tuple<CircleRestVo, CircleRestVo>>> map = Maps.newLinkedHashMapWithExpectedSize (16);
        for (AttFileInfo attFileInfo : attFileInfoList) {
            // The listed files and both neighbouring files outside the list are put in the map, so
            // links across the list boundary find a tuple.
            processCircleForFileBo(attFileInfo, map);
        }
        if (preAttFileInfo != null) {
            processCircleForFileBo(preAttFileInfo, map);
        }
        if (nextAttFileInfo != null) {
            processCircleForFileBo(nextAttFileInfo, map);
        }

        // 2.设置连续性数据
        for (AttFileInfo attFileInfo : attFileInfoList) {
            Long attFileBaseBoId = attFileInfo.getAttFileBaseBoId();
            // A file missing from the neighbour maps gives null, and that side is skipped.
            Long nextAttFileBoId = nextFileBoMap.get(attFileBaseBoId);
            Long preAttFileBoId = preFileBoMap.get(attFileBaseBoId);
            // Files without cycle maps are skipped, since no cycle of theirs can carry a link.
            if (CollectionUtils.isEmpty(attFileInfo.getTypeCircleMap())) {
                continue;
            }
            for (Map.Entry<Long, QuotaCycInfo> entry : attFileInfo.getTypeCircleMap().entrySet()) {
                Long quotaTypeId = entry.getKey();
                for (QuotaCycInfo quotaCycInfo : entry.getValue().getFlatCycInfos()) {
                    String mapKey = buildCrossBoMapKey(quotaTypeId, quotaCycInfo.getExtraDimensionKey());
                    Map<Long, Tuple<CircleRestVo, CircleRestVo>> longTupleMap = map.get(mapKey);
                    // No file recorded cycles under this key, so there is nothing to link to.
                    if (longTupleMap == null || longTupleMap.isEmpty()) {
                        continue;
                    }
                    List<CircleRestVo> restVos = quotaCycInfo.getRestVos();
                    if (CollectionUtils.isEmpty(restVos)) {
                        continue;
                    }
                    // This repeats the overlap filter from processCircleForFileBo, so the first
                    // and last cycles chosen here are the same ones that file stored in the map.
                    List<CircleRestVo> filteredRestVoList = restVos.stream().filter(vo -> WTCDateUtils
                        .hasIntersectionLCRC(attFileInfo.getStartDate(), attFileInfo.getEndDate(), vo.getStartDate(),
                            vo.getEndDate())).collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(filteredRestVoList)) {
                        continue;
                    }
                    CircleRestVo lastCircleRestVo = filteredRestVoList.get(filteredRestVoList.size() - 1);
                    // 存在次日考勤档案时，关联次日档案的首个周期
                    if (nextAttFileBoId != null && nextAttFileBoId != 0) {
                        // The next file's first overlapping cycle (the tuple key) is what the
                        // current last cycle points to.
                        Tuple<CircleRestVo, CircleRestVo> nextTuple = longTupleMap.get(nextAttFileBoId);
                        if (nextTuple != null) {
                            lastCircleRestVo.setNextCycSetId(nextTuple.getKey().getCycSetId());
                            lastCircleRestVo.setNextIndex(nextTuple.getKey().getIndex());
                        }
                        // The next file ID is set even when that file has no tuple under this key.
                        lastCircleRestVo.setNextAttFileBoId(nextAttFileBoId);
                    }
                    CircleRestVo firstCircleRestVo = filteredRestVoList.get(0);
                    // 存在前日考勤档案时，关联前日档案的最后一个周期
                    if (preAttFileBoId != null && preAttFileBoId != 0) {
                        // The previous file's last overlapping cycle (the tuple value) is what the
                        // current first cycle points back to.
                        Tuple<CircleRestVo, CircleRestVo> preTuple = longTupleMap.get(preAttFileBoId);
                        if (preTuple != null) {
                            firstCircleRestVo.setPreCycSetId(preTuple.getValue().getCycSetId());
                            firstCircleRestVo.setPreIndex(preTuple.getValue().getIndex());
                        }
                        firstCircleRestVo.setPreAttFileBoId(preAttFileBoId);
                    }
                }
            }
        }
    }

    /**
     * For each employee, pairs file IDs by position in date order, but only across files whose
     * AttFileModel has the SHIFT tag. For IDs A, B, C with A and B tagged, the next map gets A to
     * B and B to C, and the previous map gets B to A and C to B. A tagged last file maps to null
     * in the next map.
     */
    private void setPreNextFileBo(Map<Long, Long> nextFileBoMap, Map<Long, Long> preFileBoMap,
        Map<Long, List<AttFileInfo>> empFileMap) {
        if (WTCCollections.isEmpty(empFileMap)) {
            return;
        }
        // Expects the file cabinet under ATT_FILE in initParams.
        AttFileCabinet attFileCabinet = (AttFileCabinet)this.initParams.get("ATT_FILE");
        for (Map.Entry<Long, List<AttFileInfo>> entry : empFileMap.entrySet()) {
            List<AttFileInfo> fileInfos = entry.getValue();
            if (WTCCollections.isEmpty(fileInfos)) {
                continue;
            }
            // The map key is the employee ID, used here to look up that person's time-sequenced
            // file versions.
            List<TimeSeqBo<AttFileModel>> timeSeqBoList = attFileCabinet.getByAttPersonId(entry.getKey());
            // Keyed by business ID. When several versions share a bid, the merge keeps the later
            // one.
            Map<Long, AttFileModel> attFileModels =
                timeSeqBoList.stream().map(seqBo -> seqBo.getBoVersion()).filter(attFileModel -> attFileModel != null)
                    .collect(Collectors.toMap(TimeSeqVersion::getBid, tp -> tp, (v1, v2) -> v2));
            // distinct keeps the first position of a repeated file, so neighbours are found among
            // unique IDs.
            List<Long> fileBoIdList =
                fileInfos.stream().map(AttFileInfo::getAttFileBaseBoId).distinct().collect(Collectors.toList());
            // 遍历次日
            for (int i = 0; i < fileBoIdList.size(); i++) {
                AttFileModel attFileInfo = attFileModels.get(fileBoIdList.get(i));
                if (attFileInfo != null && AttendEnum.SHIFT.getId().equals(attFileInfo.getAttTagId())) {
                    // The tag of the current file decides whether it gets a next file.
                    nextFileBoMap.put(fileBoIdList.get(i), i >= fileBoIdList.size() - 1 ? null : fileBoIdList.get(i + 1));
                }
            }
            // 遍历前日
            for (int i = fileBoIdList.size() - 1; i >= 1; i--) {
                // Here the tag of the earlier file, i - 1, decides whether file i gets a previous
                // link, so the pairs match those of the next-map loop.
                AttFileModel attFileInfo = attFileModels.get(fileBoIdList.get(i - 1));
                if (attFileInfo != null && AttendEnum.SHIFT.getId().equals(attFileInfo.getAttTagId())) {
                    preFileBoMap.put(fileBoIdList.get(i), i <= 0 ? null : fileBoIdList.get(i - 1));
                }
            }
        }
    }

    /**
     * 当引擎的执行状态发生变化时，将该变化的通知到导出任务，使导出任务可以及时取消当前引擎和任务的执行。
     *
     * @param oldState 旧的执行状态
     * @param newState 新的执行状态
     */
    @Override
    protected void stateChanged(QuotaState oldState, QuotaState newState) {
        // The exporter is told of every change first, before any termination work.
        this.exporter.stateChanged(oldState, newState);
        // On termination, the exporter (if terminable), then the lines, then the initializers are
        // stopped. The completion callback fires only for a done state that is not terminating.
        if (newState.isTerminating()) {
            if (this.exporter instanceof QuotaTerminable) {
                ((QuotaTerminable)this.exporter).terminate();
            }
            terminateRunningLines();
            terminateRunningInitializer();
        } else if (newState.isDone() && engineCompletedCallback != null) {
            // The event carries no payload in its first argument, only this engine.
            engineCompletedCallback.completedCallback(new QuotaEngineCallbackEvent(null, this));
        }
    }

    /**
     * 终结在执行的路线
     */
    protected abstract void terminateRunningLines();

    /**
     * 终结在执行的初始化器
     */
    protected abstract void terminateRunningInitializer();

    /**
     * 检查任务是否已暂停或停止
     */
    @Override
    public void checkTerminate() throws TieInterruptingException {
        // Local tasks never poll the stop flag; only distributed tasks check it by sub-task ID.
        if (!request.isDistributeTask()) {
            return;
        }
        boolean stop = WTCShardingAbleTask.WTCShardingTaskHelper.isStop(request.getSubTaskId());
        if (stop) {
            LOG.warn("quota task terminate,stop task, subtaskId={}", request.getSubTaskId());
            // Throwing interrupts the caller's work instead of returning a flag.
            throw new TieInterruptingException();
        }
    }

    /**
     * 告警方法，通过导出目标对告警进行处理
     *
     * @param msgLevel 级别
     * @param msg      具体告警内容
     */
    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // Every alarm is routed through the exporter, so one set before init is required.
        exporter.alarm(msgLevel, msg);
    }

    /**
     * 设定引擎的请求参数
     *
     * @param request 请求参数
     */
    @Override
    public void setRequest(QuotaRequest request) {
        // Must be set before init, because checkArgs rejects a null request.
        this.request = request;
    }

    /**
     * 设定额度核算的数据拆分者
     *
     * @param dataPackageRouterFactory 额度核算数据拆分器的工厂
     */
    @Override
    public void setDataPackageRouterFactory(QuotaDataPackageRouterFactory<T> dataPackageRouterFactory) {
        // The factory creates a new router for each line in makeLine.
        this.dataPackageRouterFactory = dataPackageRouterFactory;
    }

    /**
     * 设定额度核算导出器
     *
     * @param tieExporter 额度核算导出器
     */
    @Override
    public void setExporter(IQuotaExporter tieExporter) {
        // The exporter is used from init onward for ranges, parameters, alarms and state changes.
        this.exporter = tieExporter;
    }

    @Override
    public void setCompletedCallback(QuotaEngineCompletedCallback terminatedCallback) {
        // The callback is optional; stateChanged skips it when it is null.
        this.engineCompletedCallback = terminatedCallback;
    }

    /**
     * 获取核算请求
     */
    public QuotaRequest getRequest() {
        // Returns the same object as getQuotaRequest.
        return request;
    }

    /**
     * 获取 额度导出器。
     *
     * @return 额度导出器。
     */
    @Override
    public IQuotaExporter getExporter() {
        // The instance returned is the one given to setExporter.
        return exporter;
    }

    /**
     * 设定数据初始化器，按照执行优先顺序从小到大排列。排在前面的优先执行。
     *
     * @param initialises 执行优先级顺序排列列表
     */
    @Override
    public void setInitialises(List<List<QuotaParamInitializer>> initialises) {
        // Outer list order is execution order in init. An empty inner list only raises a warning.
        this.initialises = initialises;
    }

    /**
     * 设定考勤档案范围检查器
     *
     * @param rangeChecker 考勤档案范围检查器
     */
    @Override
    public void setRangeChecker(QuotaRangeChecker rangeChecker) {
        // The checker is filled with the request in init before it is asked for subjects.
        this.rangeChecker = rangeChecker;
    }

    /**
     * 获取该核算引擎的标识，便于第三方区分不同的核算引擎
     *
     * @return 核算引擎标识
     */
    @Override
    protected String getRunnerTag() {
        // The tag is the version, then .T., then the task ID. For example, version v1 and task 9
        // give v1.T.9.
        return request.getVersion() + ".T." + request.getTaskId();
    }

    /**
     * 设定数据组件节点的工厂。
     *
     * @param dataNodeWrapper 数据节点工厂
     */
    @Override
    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        // One wrapper instance is shared by every line.
        this.dataNodeWrapper = dataNodeWrapper;
    }

    /**
     * 设定ID生成器
     *
     * @param idService id生成器
     */
    @Override
    public void setIdService(QuotaIdService idService) {
        // One ID service instance is shared by every line.
        this.idService = idService;
    }

    /**
     * 设定QuotaStepExecutorUnit的工厂
     *
     * @param tieStepExecutorFactory QuotaStepExecutorUnit的工厂
     */
    @Override
    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> tieStepExecutorFactory) {
        // One factory instance is shared by every line.
        this.stepExecutorUnitFactory = tieStepExecutorFactory;
    }

    /**
     * 获取初始化引擎需要的参数数据。
     */
    @Override
    public Map<String, Object> getInitParams() {
        // Returns the live mutable map, not a copy, so a caller's changes reach every router.
        return this.initParams;
    }

    /**
     * 设定引擎核算请求校验器，该校验器用于引擎初始化前对请求入参进行校验
     *
     * @param validatorExecutor 引擎核算请求校验器
     */
    @Override
    public void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor) {
        // The same executor is used by validate and is handed to every line.
        this.validatorExecutor = validatorExecutor;
    }

    /**
     * 核算引擎校验方法，校验核算请求参数是否满足引擎的要求
     */
    @Override
    protected void validate() throws WtesException {
        super.validate();
        // The validator gets the live engineVariable and initParams maps together with the
        // request.
        this.validatorExecutor.validateParams(this.request, this.engineVariable, this.initParams);
    }

    @Override
    public QuotaRequest getQuotaRequest() {
        // Same value as getRequest, exposed through the interface.
        return request;
    }

    /**
     * 获取需要核算的考勤人员列表
     */
    @Override
    public List<AttPersonRange> getAttSubjects() {
        // A read-only wrapper, so callers cannot change the subject list stored by init.
        return WTCCollections.unmodifiableList(attSubjects);
    }

    /**
     * 获取每个人的额度结束日
     */
    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        // Delegates to the exporter, which holds the per-person last quota dates.
        return exporter.getLastQuotaDateMap();
    }

    /**
     * 获取每个人的额度错误日
     */
    @Override
    public Map<Long, LocalDate> getErrorDateMap() {
        // Delegates to the exporter, which holds the per-person error dates.
        return exporter.getErrorDateMap();
    }

    /**
     * 添加数据包的报表节点
     *
     * @param currentLine 当前核算路线
     */
    protected void addDataPackageReportNode(QuotaLine<T> currentLine) {
        // A line without a router adds no span.
        QuotaDataPackageRouter<T> dataPackageRouter = currentLine.getDataPackageRouter();
        if (dataPackageRouter != null) {
            // Expects spanName, startTime and duration as Long epoch milliseconds, and
            // committedNum in the router's span data.
            Map<String/* 算法/节点名称 */, Object> spanData = dataPackageRouter.getSpanData();
            // The span is named from the data and timed from the recorded values, not from this
            // block.
            try (Span span = TaskTracer.newSpan((String)spanData.get("spanName"))) {
                span.startTime(WTCDateUtils.toLocalDateTime(new Date((Long)spanData.get("startTime"))));
                span.durationInMills((Long)spanData.get("duration"));
                span.info(TieReportKDStrings.DATA_PACKAGE_COMMITTED.loadKDString(),
                    () -> String.valueOf(spanData.get("committedNum")));
            }
        }
    }

    /**
     * 上报任务进度
     *
     * @param total        路线总数
     * @param finishedLine 已完成的路线数
     */
    protected void reportProcess(int total, int finishedLine) {
        // Any failure while reporting is caught and logged, so progress reporting never stops the
        // run.
        try {
            if (!request.isDistributeTask()) {
                return;
            }
            // Completion is reported as 100 here. The sampled report below may also fire for the
            // same call.
            if (total == finishedLine) {
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), 100);
            }
            // Reports about sixteen times per run, but at least every five lines. For example, 100
            // lines give a step of 6, so 30 finished lines report 30 percent, while 40 lines give
            // 2, which is raised to 5.
            int processLimit = total / 16;
            if (processLimit < 5) {
                processLimit = 5;
            }
            if (finishedLine % processLimit == 0) {
                WTCShardingAbleTask.WTCShardingTaskHelper.reportProgress(request.getSubTaskId(), finishedLine * 100 / total);
            }
        } catch (Exception e) {
            LOG.warn("[QUOTA] reportProgress error,total={},finishedLine={}", total, finishedLine, e);
        }
    }

    /**
     * 等待数据存储完成
     */
    protected void waitStoreFinished() {
        // Waits on the store futures of this version and shard in the quota store manager.
        QuotaRequest request = getRequest();
        String version = request.getVersion();
        int shardingIndex = request.getShardingIndex();
        QuotaDataPackageStoreManager instance = QuotaDataPackageStoreManager.getInstance();
        QuotaVersionDataPackageStore versionDataPackageStore = instance.getVersionDataPackageStore(version, shardingIndex);
        List<Future<DataPackageStoreResult>> storeResult = versionDataPackageStore.getStoreResult();
        // The key is only used in the debug log.
        String key = RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
        if (LOG.isDebugEnabled()) {
            LOG.debug("waitStoreFinished storeResult key {} num {}", key, storeResult.size());
        }
        try {
            int failSize = 0;
            StringBuilder failMsg = new StringBuilder();
            for (Future<DataPackageStoreResult> future : storeResult) {
                // future.get blocks until each store task finishes, in list order.
                DataPackageStoreResult dataPackageStoreResult = future.get();
                if (!dataPackageStoreResult.isSuccess()) {
                    // Every person in a failed package is marked with a storage error before the
                    // overall failure is raised.
                    exporter.updateSubErrorResult(dataPackageStoreResult.getAttPersonIds(),
                        ResManager.loadKDString("核算转储节点异常。", "AbstractQuotaEngine_1", "wtc-wtes-business", new Object[0]));
                    // 存储存在失败
                    failSize++;
                    // The failure messages are joined with no separator.
                    failMsg.append(dataPackageStoreResult.getFailMsg());
                }
            }
            // Raised only after every future was awaited, so all failed packages are marked first.
            if (failSize != 0) {
                throw new KDBizException(new ErrorCode("500", failMsg.toString()));
            }
        } catch (Exception ex) {
            LOG.warn("store fail", ex);
            throw new KDBizException(ex, new ErrorCode("500", ResManager.loadKDString("核算结果存储时出现错误。", "AbstractQuotaEngine_2", "wtc-wtes-business", new Object[0])));
        }
    }

    /**
     * 立即转储剩余的结果数据
     */
    protected void storeLastDataPackage() {
        // Uses the same version and sharding index as waitStoreFinished, so it targets the same
        // store entry.
        QuotaDataPackageStoreManager dataPackageStoreManager = QuotaDataPackageStoreManager.getInstance();
        QuotaRequest tieRequest = getQuotaRequest();
        // 尝试触发一次转储
        dataPackageStoreManager.storeImmediately(tieRequest.getVersion(), tieRequest.getShardingIndex());
    }
}
