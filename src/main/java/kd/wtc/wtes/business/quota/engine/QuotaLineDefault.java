/*
 * Runs the quota calculation for one employee across that employee's attendance files. Every
 * setter must be called before init, which checks the required collaborators and creates the
 * lineVariable map that all chains of this line share. In deduct-chain account mode each legal
 * file gets exactly one chain. Otherwise each file gets one chain per cycle rest period that
 * overlaps the request's date range. Each chain is built by makeChain, run by executeChain, and
 * its data package goes to the router while the exporter is told of the outcome. A failure inside
 * one file marks that file illegal and the loop moves on to the next file.
 */
package kd.wtc.wtes.business.quota.engine;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.sdk.wtc.wtp.business.archctrl.ArchiveControlService;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstantsEnum;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.engine.TieEngineKDStrings;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.AbstractQuotaRunner;
import kd.wtc.wtes.business.quota.QuotaException;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.chain.QuotaChainExecutor;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.std.QuotaChainExecutorStd;
import kd.wtc.wtes.business.quota.storage.QuotaDataPackageStoreManager;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ErrorCodeUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;

/**
 * Line runner for a single AttPersonRange. T is the data node type that flows through the chain
 * executors, the data node wrapper and the package router.
 */
public class QuotaLineDefault<T extends IQuotaDataNode<T>> extends AbstractQuotaRunner implements QuotaLine<T> {
    
    /**
     * Supplies the account mode, the start and end dates that bound every chain, and the version
     * and sharding index used for storage and the runner tag.
     */
    private QuotaRequest tieRequest;
    /**
     * Passed unchanged to every chain executor this line builds.
     */
    private Map<String, Object> engineVariable;
    
    private IQuotaLineExporter lineExporter;
    private QuotaDataPackageRouter<T> dataPackageRouter;
    
    /**
     * Created in init and handed to every chain of this line, so chains can see values written by
     * earlier chains; attFileRun overwrites the circleRestVoList entry before each flattened
     * cycle's chains.
     */
    private Map<String, Object> lineVariable;
    /**
     * The keys read here are QT_ATT_RECORD_DETAIL, QT_RUN_TIME_CACHE and ACCOUNT_PLAN, and the
     * whole map is also passed to every chain and to the validator.
     */
    private Map<String, Object> initParams;
    
    private QuotaDataNodeWrapper<T> dataNodeWrapper;
    private QuotaIdService idService;
    private QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory;
    
    /**
     * Initial capacity of lineVariable.
     */
    private static final int VARIABLE_SIZE = 32;
    private QuotaValidatorExecutor validatorExecutor;
    /**
     * The employee being calculated. Its start date and current attendance file are overwritten
     * before each chain, and makeChain and the exporter read them from there.
     */
    private AttPersonRange attSubject;
    
    
    
    @Override
    public QuotaRequest getQuotaRequest(){
        return this.tieRequest;
    }
    
    @Override
    public String getExceptionStr() {
	    // Returns the exceptionStr field inherited from AbstractQuotaRunner.
	    return exceptionStr;
    }
    
    @Override
    protected void init(){
        // validatorExecutor and dataNodeWrapper are not among the asserted fields.
        Assert.nonNull(tieRequest, "tieRequest");
        Assert.nonNull(engineVariable, "engineVariable");
        Assert.nonNull(lineExporter, "lineExporter");
        Assert.nonNull(dataPackageRouter, "dataPackageRouter");
        Assert.nonNull(idService, "idService");
        Assert.nonNull(stepExecutorUnitFactory, "stepExecutorUnitFactory");
        Assert.nonNull(initParams, "initParams");
	    Assert.nonNull(attSubject,"attSubject");
        // Replaced on every init, so any values from an earlier run of this instance are dropped.
        lineVariable = new HashMap<String, Object>(VARIABLE_SIZE);
    }

    @Override
    protected void doRun()throws QuotaException, InterruptedException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("QuotaLineDefault_run {}", JSON.toJSONString(this.attSubject));
        }

        //扣减链计算模式，另走逻辑
        if (QTAccountModeHelper.isDeductChain(tieRequest.getAccountMode())) {
            // Deduct-chain mode returns here, so the date intersection, the cycle end-date map and
            // the record-cache release below apply only to the cycle-based mode.
            runLineForDeductChain();
            return;
        }

        // The request's start and end are converted to Date so they can be compared with the
        // attendance file and rest period dates.
        Date startChainDate = WTCDateUtils.toDate(tieRequest.getStartDate());
        Date endChainDate = WTCDateUtils.toDate(tieRequest.getEndDate());

        //获取线程内缓存，并释放
        AttRecordDetailHolder detailHolder = (AttRecordDetailHolder) initParams.get("QT_ATT_RECORD_DETAIL");
        // A missing holder leaves the table null, and freeAttRecordForSubject then does nothing.
        AttRecordDetailTable attRecordDetailTable = (detailHolder == null ? null : detailHolder.getAttRecordDetailTable());
        // Read once per run and passed to every file, so all files of this employee follow the
        // same archive-control setting.
        boolean isEnableCtrl = ArchiveControlService.get().isEnableCtrl("acqt");
        try {
            //核算计算结束日map
            Map<String, Date> map = this.getCircleRestEndDate();
            List<AttFileInfo> attFileInfoList = this.attSubject.getAttFileInfoList();
            for (AttFileInfo attFileInfo : attFileInfoList) {
                // Files that are not legal or that have no cycle map are skipped. attFileRun
                // catches its own exceptions, so one failing file does not stop the loop.
                if (Boolean.TRUE.equals(attFileInfo.getLegal()) && null != attFileInfo.getTypeCircleMap() && !attFileInfo.getTypeCircleMap().isEmpty()) {
                    this.attFileRun(attFileInfo, startChainDate, endChainDate, map, isEnableCtrl);
                }
                //档案终结日数据重写
                this.storeBoLastDataPackage();
            }
        } finally {
            //释放线程内缓存
            freeAttRecordForSubject(attRecordDetailTable);
        }

    }

    /**
     * Removes the entries keyed by the employee id first, then the entries keyed by each file's
     * base bo id.
     */
    private void freeAttRecordForSubject(AttRecordDetailTable attRecordDetailTable) {
        if (attRecordDetailTable != null) {
            attRecordDetailTable.removeByPersonId(this.attSubject.getEmployeeId());
            for (AttFileInfo attFileInfo : this.attSubject.getAttFileInfoList()) {
                freeAttRecordForFileBo(attRecordDetailTable, attFileInfo);
            }
        }
    }

    private void storeBoLastDataPackage() {
        // The store manager is addressed by request version and sharding index, not by file.
        QuotaDataPackageStoreManager.getInstance().storeDataPackageOnLineFinished(this.tieRequest.getVersion(), this.tieRequest.getShardingIndex());
    }

    private void freeAttRecordForFileBo(AttRecordDetailTable attRecordDetailTable, AttFileInfo attFileInfo) {

        if (attRecordDetailTable != null) {
            attRecordDetailTable.removeByFileBoId(attFileInfo.getAttFileBaseBoId());
        }
    }

    /**
     * 档案run
     * @param attFileInfo 档案
     * @param startChainDate 链开始日期
     * @param endChainDate 链结束日期
     * @param map 核算计算结束日map
     */
    private boolean attFileRun(AttFileInfo attFileInfo, Date startChainDate, Date endChainDate, Map<String, Date> map, boolean isEnableCtrl) {
        // Becomes true once any rest period of this file has passed both skip checks and a chain
        // has been started for it.
        boolean hasRun = false;
        // Any exception thrown below ends the processing of this file only, and the catch records
        // it on the file.
        try {
            Map<Long, QuotaCycInfo> circleMap = attFileInfo.getTypeCircleMap();
            for (Map.Entry<Long, QuotaCycInfo> mapEntry : circleMap.entrySet()) {
                // Chains are built per flattened cycle info, but getCircleRestEndDate reads the
                // rest periods of the unflattened cycle info.
                for (QuotaCycInfo flatCycInfo : mapEntry.getValue().getFlatCycInfos()) {
                    List<CircleRestVo> circleRestVoList = flatCycInfo.getRestVos();
                    if (null == circleRestVoList || circleRestVoList.isEmpty()) {
                        continue;
                    }
                    // The list of the cycle currently being processed, shared with its chains
                    // through lineVariable.
                    this.lineVariable.put("circleRestVoList", circleRestVoList);
                    for (CircleRestVo restVo : circleRestVoList) {

                        //日期和链取交集
                        Date startDate = attFileInfo.getStartDate().after(startChainDate)?attFileInfo.getStartDate():startChainDate;
                        // The window is the overlap of the file's dates and the request's dates.
                        // For example, a file from day 5 to day 40 and a request from day 1 to day
                        // 31 give a window from day 5 to day 31.
                        Date endDay = attFileInfo.getEndDate().after(endChainDate)?endChainDate:attFileInfo.getEndDate();

                        //归档排除
                        if (isEnableCtrl && shouldSkipByStorageTo(attFileInfo, restVo)) {
                            continue;
                        }

                        //归档主日期、休息日期、下次计算休息日期
                        if (!isCanChain(restVo, map, startDate, endDay)) {
                            continue;
                        }
                        // The subject is updated before makeChain because makeChain reads the
                        // current file from it.
                        hasRun = true;
                        this.attSubject.setStartDate(startDate);
                        this.attSubject.setCurrentChainAttFileInfo(attFileInfo);
                        // Checks for interruption before each chain is built.
                        checkInterrupt();
                        QuotaChainExecutor<T> chain = makeChain(this.attSubject);
                        // Replaces the file end date that makeChain set with the earlier of the
                        // file end and the rest period end. For example, a file ending on day 20
                        // and a period ending on day 31 give a chain date of day 20.
                        Date endDate = attFileInfo.getEndDate().before(restVo.getEndDate())?attFileInfo.getEndDate():restVo.getEndDate();
                        chain.setChainDate(WTCDateUtils.toLocalDate(endDate));
                        chain.setCircleRestVo(restVo);
                        chain.setQoutaTypeId(mapEntry.getKey());
                        // Set only when the flattened cycle has a non-empty extra dimension key.
                        if (StringUtils.isNotEmpty(flatCycInfo.getExtraDimensionKey())) {
                            chain.setExtraDimensionKey(flatCycInfo.getExtraDimensionKey());
                        }
                        if (isEnableCtrl) {
                            // Passed to the chain only under archive control, matching the skip
                            // rule above.
                            chain.setStorageTo(attFileInfo.getStorageTo());
                        }
                        executeChain(chain);
                        if (chain.isSuccess()) {
                            // On success the chain's package is committed first, and only then is
                            // the exporter told the chain finished.
                            QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
                            commitDataPackageDelay(dataPackage);
                            finishOneChain(this.attSubject);
                        } else {
                            if (chain.isError()) {
                                errorOneChain(this.attSubject);
                                // The thrown exception is caught by this method's own catch, which
                                // marks the file illegal and skips the file's remaining rest
                                // periods.
                                throw new QuotaException(TieEngineErrorCodes.getLineBreak(), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
                            }
                            //此处只处理空包和排除
                            QuotaDataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                            // An empty package is still committed. The exporter counts the chain
                            // as finished only when the chain is an exclusion, and the warning is
                            // raised in both cases.
                            commitDataPackageDelay(emptyDataPackage);
                            if (chain.isExclusion()) {
                                finishOneChain(this.attSubject);
                            }
                            lineExporter.alarm(QuotaMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate())));

                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure in this file, including the line-break QuotaException thrown above, ends
            // up here.
            LOG.warn("QuotaEngine_error",ex);
            //撤销归档组织缓存
            QuotaRunTimeCache runTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
            QTRuntime runtime = runTimeCache.getRunTimeByAttFileBoId(attFileInfo.getAttFileBaseBoId());
            if (runtime != null) {
                runtime.discard();
                runtime.setDiscardStr(ex.getMessage());
            }
            // Marking the file illegal excludes it from getCircleRestEndDate and from later loops
            // that check legality.
            attFileInfo.setLegal(Boolean.FALSE);
            String errorMsg = attFileInfo.getMessage();
            // A new message is appended after any earlier message for the file, separated by a
            // CRLF.
            errorMsg = errorMsg == null ? ex.getMessage()
                    : errorMsg + "\r\n" + ex.getMessage();
            attFileInfo.setMessage(errorMsg);
        }
        return hasRun;
    }

    private boolean shouldSkipByStorageTo(AttFileInfo attFileInfo, CircleRestVo restVo) {
        Date storageTo = attFileInfo.getStorageTo();
        // Skips when storageTo is set and the period ends on or before it. For example, a period
        // ending on day 10 with storageTo day 10 is skipped, and one ending on day 11 runs.
        return storageTo != null && restVo.getEndDate().compareTo(storageTo) <= 0;
    }

    private void runLineForDeductChain() throws QuotaException, InterruptedException {
        // Becomes false at the first error or exception. Every later legal file is then marked
        // illegal with a message instead of being run, so files are calculated strictly in order.
        boolean isSuccess = true;
        for (AttFileInfo attFileInfo : this.attSubject.getAttFileInfoList()) {
            try {
                // Files that were already illegal are skipped without the message and without
                // flipping isSuccess.
                if (!Boolean.TRUE.equals(attFileInfo.getLegal())) {
                    continue;
                }
                if(!isSuccess){
                    attFileInfo.setLegal(Boolean.FALSE);
                    attFileInfo.setMessage(ResManager.loadKDString("该员工前一份档案核算失败，请处理后重新核算此员工。", "TieExporterStdImpl_17",
                            "wtc-wtes-business", new Object[0]));
                    continue;
                }
                // In this mode the chain starts at the file's own start date; there is no
                // intersection with the request range and no per-period split.
                this.attSubject.setStartDate(attFileInfo.getStartDate());
                this.attSubject.setCurrentChainAttFileInfo(attFileInfo);
                checkInterrupt();

                // makeChain leaves the chain date at the file end date, and this mode does not
                // change it.
                QuotaChainExecutor<T> chain = makeChain(this.attSubject);
                executeChain(chain);
                if (chain.isSuccess()) {
                    QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
                    commitDataPackageDelay(dataPackage);
                    finishOneChain(this.attSubject);
                } else if (chain.isError()) {
                    isSuccess = false;
                    errorOneChain(this.attSubject);
                    String message = ErrorCodeUtils.getMessage(TieEngineErrorCodes.getLineBreak(), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
                    attFileInfo.setLegal(Boolean.FALSE);
                    String errorMsg = attFileInfo.getMessage();
                    errorMsg = errorMsg == null ? message
                            : errorMsg + "\r\n" + message;
                    attFileInfo.setMessage(errorMsg);
                } else {
                    //此处只处理空包和排除
                    QuotaDataPackage<T> emptyDataPackage = makeEmptyDataPackage(chain);
                    // Same empty-package handling as in attFileRun: the package is committed,
                    // exclusions count as finished, and a warning is raised.
                    commitDataPackageDelay(emptyDataPackage);
                    if (chain.isExclusion()) {
                        finishOneChain(this.attSubject);
                    }
                    lineExporter.alarm(QuotaMsgLevel.WARNING, TieEngineKDStrings.NULL_DATA_PACKAGE.loadKDString(WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate())));
                }
            }catch (Exception e){
                // An exception has the same effect as a chain error: later files are blocked and
                // the message is appended to this file.
                isSuccess = false;
                attFileInfo.setLegal(Boolean.FALSE);
                String errorMsg = attFileInfo.getMessage();
                errorMsg = errorMsg == null ? e.getMessage()
                        : errorMsg + "\r\n" + e.getMessage();
                attFileInfo.setMessage(errorMsg);
                LOG.warn("QuotaLineDefault runLineForDeductChain fail e", e);
            }
            //档案终结日数据重写
            this.storeBoLastDataPackage();
        }

    }

    /**
     * 核算计算结束日map
     */
    Map<String, Date> getCircleRestEndDate() {
        // Maps the key "cycSetId:index" to the rest period's end date for every rest period of
        // every legal file. A key that appears again later overwrites the earlier end date.
        Map<String, Date> map = new HashMap<>();
        List<AttFileInfo> attFileInfoList = this.attSubject.getAttFileInfoList();
        for (AttFileInfo attFileInfo : attFileInfoList) {
            if (Boolean.TRUE.equals(attFileInfo.getLegal()) && null != attFileInfo.getTypeCircleMap() && !attFileInfo.getTypeCircleMap().isEmpty()) {
                Map<Long, QuotaCycInfo> circleMap = attFileInfo.getTypeCircleMap();
                for (Map.Entry<Long, QuotaCycInfo> mapEntry : circleMap.entrySet()) {
                    List<CircleRestVo> circleRestVoList = mapEntry.getValue().getRestVos();
                    if (null == circleRestVoList || circleRestVoList.isEmpty()) {
                        continue;
                    }
                    for (CircleRestVo restVo : circleRestVoList) {
                        // For example, cycSetId 7 and index 2 give the key "7:2", which is the
                        // same format isCanChain builds from the next cycle ids.
                        String key = restVo.getCycSetId() + ":" + restVo.getIndex();
                        Date endDate = restVo.getEndDate();
                        map.put(key, endDate);
                    }
                }
            }
        }
        return map;
    }

    private QuotaDataPackage<T> makeEmptyDataPackage(QuotaChainExecutor<T> chain) throws QuotaException {
        // Built the same way as a normal package and then flagged, so it carries the same chain
        // date and routing data.
        QuotaDataPackage<T> dataPackage = makeDataPackage(chain);
        dataPackage.setEmptyDataPackage(true);
        return dataPackage;
    }


    /**
     * 归档主日期、休息日期、下次计算休息日期
     *
     * @param restVo         休息期段
     * @param map            核算计算结束日map
     * @param startChainDate 链开始日期
     * @param endChainDate   链结束日期
     */
    private boolean isCanChain(CircleRestVo restVo, Map<String, Date> map, Date startChainDate, Date endChainDate) {
        // A period that starts after the window's end is rejected.
        if (restVo.getStartDate().compareTo(endChainDate) > 0) {
            return false;
        }
        Date endDay = restVo.getEndDate();
        // When the period names a next cycle that has an entry in the map, its end is extended to
        // that cycle's end date. For example, a period ending on day 3 whose next cycle ends on
        // day 40 still runs for a window starting on day 10.
        if (restVo.getNextCycSetId() != null) {
            String key = restVo.getNextCycSetId() + ":" + restVo.getNextIndex();
            Date nextBoEndDate = map.get(key);
            if (nextBoEndDate != null) {
                endDay = nextBoEndDate;
            }
        }
        // A period whose (possibly extended) end is before the window's start is rejected;
        // touching the start day is allowed.
        if (endDay.compareTo(startChainDate) < 0) {
            return false;
        }
        return true;
    }

    /**
     * 档案异常
     *
     * @throws QuotaException
     */
    private void errorOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            // KDException is rethrown as it is. Any other exception is wrapped in a QuotaException
            // carrying the current file's base bo id, and the same pattern is used by the wrappers
            // below.
            lineExporter.errorOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getExporterLineErr(),
                    attSubjectEntry.getCurrentChainAttFileInfo().getAttFileBaseBoId());
        }
    }

    private QuotaDataPackage<T> makeDataPackage(QuotaChainExecutor<T> chain)
            throws QuotaException {
        try {
            QuotaDataPackage<T> dataPackage = chain.makeDataPackage();
            return dataPackage;
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getChainExecutorErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
        }

    }

    private void finishOneChain(AttPersonRange attSubjectEntry) throws QuotaException {
        try {
            // A wrapped failure here carries the current file's end date as its message argument.
            lineExporter.finishOneChain(attSubjectEntry);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getExporterErr(),
                    attSubjectEntry.getCurrentChainAttFileInfo().getEndDate());
        }

    }

    private void commitDataPackageDelay(QuotaDataPackage<T> dataPackage) throws QuotaException {
        // Commits right away through commitDataPackage.
        commitDataPackage(dataPackage);
    }

    /**
     * 档案终结日组织变更数据重写
     * @param dataPackage
     * @param fileBo
     */
    private void markBoEndAndCarryBoId(QuotaDataPackage<T> dataPackage,Long fileBo){
        // A null package is ignored. Otherwise the package is marked with 1 and carries the given
        // file bo id under ext_key_line_one_bo.
        if (dataPackage != null){
            dataPackage.mark(1);
            dataPackage.setExtAttribute("ext_key_line_one_bo",fileBo);
            if (LOG.isDebugEnabled()){
                LOG.debug("QuotaLineDefault markBoEndAndCarryBoId:{}",fileBo);
            }
        }
    }


    private void commitDataPackage(QuotaDataPackage<T> dataPackage) throws QuotaException {
        try {
            // Failures are wrapped with the package's own chain date.
            dataPackageRouter.commit(dataPackage);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getDrouterErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(dataPackage.getChainDate()));
        }

    }

    private void executeChain(QuotaChainExecutor<T> chain) throws QuotaException {
        Span chainSpan;
        // In deduct-chain mode no rest period is set on the chain, so the span is labelled with
        // the file base bo id; otherwise it is labelled with the rest period's start and end
        // dates.
        if (QTAccountModeHelper.isDeductChain(tieRequest.getAccountMode())) {
            chainSpan = TaskTracer.newSpan(CalcReportConstantsEnum.CALCULATE_CHAIN.loadKDString() + "[" + chain.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId() + "]");
        } else {
            chainSpan = TaskTracer.newSpan(CalcReportConstantsEnum.CALCULATE_CHAIN.loadKDString() + "[" + WTCDateUtils.toLocalDate(chain.getCircleRestVo().getStartDate()) + "," + WTCDateUtils.toLocalDate(chain.getCircleRestVo().getEndDate()) + "]");
        }

        try {
            // The scheme number is logged only after execute returns normally.
            chain.execute();
            if (chain.getQuotaScheme() != null) {
                chainSpan.info(CalcReportConstantsEnum.CALCULATE_CHAIN_TIESCHEME.loadKDString(), () -> chain.getQuotaScheme().getNumber());
            }
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new QuotaException(e, TieEngineErrorCodes.getChainExecutorErr(),
                    WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(chain.getChainDate()));
        } finally {
            // Runs even when execute throws, so the span always gets a result entry and is always
            // closed.
            chainSpan.info(CalcReportConstantsEnum.CALCULATE_CHAIN_RESULT.loadKDString(),
                    () -> chain.isSuccess() ? CalcReportConstantsEnum.RESULT_SUCCESS.loadKDString() : CalcReportConstantsEnum.RESULT_FAILED.loadKDString());
            chainSpan.close();
        }
    }

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        // The exporter is notified before the router is acted on.
        lineExporter.stateChanged(oldState, newState);
        if (newState.isTerminating()) {
            // A terminating state stops the router only if the router implements QuotaTerminable.
            // A done state closes the router, and other states leave it alone.
            if(dataPackageRouter instanceof QuotaTerminable) {
                ((QuotaTerminable) dataPackageRouter).terminate();
            }
        } else if (newState.isDone()) {
            dataPackageRouter.close();
        }
    }
    @Override
    public void setQuotaRequest(QuotaRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    protected QuotaChainExecutor<T> makeChain(AttPersonRange attSubjectEntry) {
        // The plan data in initParams under ACCOUNT_PLAN picks the scheme that applies on the
        // current file's end date.
        AccountPlanData planData = ((AccountPlanData) initParams.get("ACCOUNT_PLAN"));
        TieScheme tieScheme = planData.getTieSchemeByDetailAndDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        // A chain executor is fetched from the application context for each call and then given
        // this line's shared collaborators and maps.
        QuotaChainExecutor chainExecutor = WTCAppContextHelper.getBean(QuotaChainExecutorStd.class);
        // The chain date starts as the current file's end date; attFileRun narrows it afterwards
        // in the cycle-based mode.
        chainExecutor.setChainDate(WTCDateUtils.toLocalDate(attSubjectEntry.getCurrentChainAttFileInfo().getEndDate()));
        chainExecutor.setEngineVariable(engineVariable);
        chainExecutor.setLineExporter(lineExporter);
        chainExecutor.setAttSubjectEntry(attSubjectEntry);
        chainExecutor.setLineVariable(lineVariable);
        chainExecutor.setQuotaRequest(tieRequest);
        chainExecutor.setQuotaScheme(tieScheme);
        chainExecutor.setDataNodeWrapper(dataNodeWrapper);
        chainExecutor.setIdService(idService);
        chainExecutor.setStepExecutorUnitFactory(stepExecutorUnitFactory);
        chainExecutor.setInitParams(initParams);
        return chainExecutor;
    }

    @Override
    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    @Override
    public void setAttSubject(AttPersonRange attSubject){
	    this.attSubject = attSubject;
    }

    @Override
    public AttPersonRange getAttSubject(){
	    return this.attSubject;
    }

    @Override
    public void setLineExporter(IQuotaLineExporter lineExporter) {
        this.lineExporter = lineExporter;
    }


    @Override
    public void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter) {
        this.dataPackageRouter = dataPackageRouter;
    }
    @Override
    public void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper) {
        this.dataNodeWrapper = dataNodeWrapper;
    }
    @Override
    public void setIdService(QuotaIdService idService) {
        this.idService = idService;
    }
    @Override
    public void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory) {
        this.stepExecutorUnitFactory = stepExecutorUnitFactory;
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        // Forwards the alarm to the line exporter.
        lineExporter.alarm(msgLevel, msg);
    }

    @Override
    protected String getRunnerTag() {
        // The tag is the request version, ".P." and the employee id; for example, version v1 and
        // employee 100 give "v1.P.100".
        return this.tieRequest.getVersion() + ".P." + this.attSubject.getEmployeeId();
    }

    /**
     * The before and after hooks add no work for this line.
     */
    @Override
    protected void doRunAfter() {

    }

    @Override
    protected void beforeDoRun() {

    }

    @Override
    protected void afterRun() {

    }

    @Override
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public QuotaValidatorExecutor getValidatorExecutor() {
        return validatorExecutor;
    }

    @Override
    public void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor) {
        this.validatorExecutor = validatorExecutor;
    }


    @Override
    public QuotaDataPackageRouter<T> getDataPackageRouter() {
        return this.dataPackageRouter;
    }
    @Override
    protected void validate() throws WtesException {
        // The superclass checks run first, then the line validator receives the request, both
        // variable maps, the init params and the subject.
        super.validate();
        validatorExecutor.validateLine(tieRequest, engineVariable, initParams,attSubject,lineVariable);
    }

}
