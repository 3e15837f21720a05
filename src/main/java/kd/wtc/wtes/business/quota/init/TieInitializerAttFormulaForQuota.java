/*
 * Builds the formula service that quota calculation uses. It exits early with a warning when the
 * account mode is a deduct chain or when the quota formula switch is off. Otherwise it gathers
 * formula config ids from every version of every attendance file's quota formula plan packages,
 * plus the rule engine's own ids. It registers one retrieval dimension per file and quota cycle,
 * installs the quota data providers, and returns the service. getDimensions first attaches a
 * per-type cycle map to each AttFileInfo through setTypeCircleMap, then reads those maps back, so
 * the two passes must keep their order.
 */
package kd.wtc.wtes.business.quota.init;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.util.FormulaEntityUtils;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.formula.QTTieProviderConfig;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.DataProvider;

public class TieInitializerAttFormulaForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(final QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // Deduct-chain accounting is turned away before any init param is read, so no formula
        // service is produced for it.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "deduct chain"));
        }
        if (!WTCGrayscaleUtils.isQTFormulaOpen()) {
            return QuotaInitParamResult.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "Formula not enable"));
        }
        final Map<String, Object> initParams = initRequest.getInitParams();
        // The cast needs an AttFileCabinet stored under ATT_FILE; if the entry is missing, the
        // getAttFileTimeSeqBoMap call below fails with a null pointer.
        final AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        // A set is used because file versions often share the same formula configs, so ids repeat
        // across them.
        final Set<Long> formulaIdSet = Sets.newHashSetWithExpectedSize(16);
        final Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        // 收集档案各版本上的公式id
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            final List<TimeSeqBo<AttFileModel>> value = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : value) {
                List<AttFileModel> attFileModelList = attFileModelTimeSeqBo.getVersions();
                for (AttFileModel attFileModel : attFileModelList) {
                    final List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList = attFileModel.getQtAttFormulaPlanPackageList();
                    // Each version can hold several scheduled plan packages; the helper flattens
                    // them into config ids, which are merged into the shared set.
                    final List<Long> vidList = FormulaEntityUtils.getConfigIdListFromPlanSeqBoMap(attFormulaPlanPackageList);
                    formulaIdSet.addAll(vidList);
                }
            }
        }
        final RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
        // Rule engine formula ids go into the same set, so an id used both by a file plan and by
        // the rule engine is registered once.
        formulaIdSet.addAll(ruleEngineMetaData.getFormulaConfigIdList());
        final FormulaService formulaService = WTCAppContextHelper.getBean(FormulaService.class);
        // getDimensions also fills each AttFileInfo's typeCircleMap as a side effect, and it can
        // throw KDBizException when a file has no version at its end date.
        formulaService.addRetrievalDimension(getDimensions(initRequest));
        final Map<String, DataProvider> dataProviderMap = new QTTieProviderConfig().initProvider();
        formulaService.setDataProviderMap(dataProviderMap);
        // With no ids the service is still returned, carrying dimensions and providers but no
        // formulas for the quota scene.
        if (CollectionUtils.isNotEmpty(formulaIdSet)) {
            formulaService.addFormulaIds(formulaIdSet, "SCENE_QT");
        }
        return QuotaInitParamResult.success(formulaService);
    }

    /**
     * Produces per-cycle dimensions for legal files that have cycle data, plus one dimension per
     * file at its end date. The list can therefore grow past its initial capacity, which is only
     * the subject count.
     */
    private List<RetrievalAttFileDateDimension> getDimensions(final QuotaInitParamRequest initRequest) {
        final List<RetrievalAttFileDateDimension> dimensions = new ArrayList<>(initRequest.getAttSubjects().size());
        final Map<String, Object> initParams = initRequest.getInitParams();
        final AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        final AttRecordDetailHolder holder = (AttRecordDetailHolder)initParams.get("QT_ATT_RECORD_DETAIL");
        // Keys take the form attFileBaseBoId + "_" + quota type id; see setTypeCircleMap.
        final Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();

        for (final AttPersonRange attSubject : initRequest.getAttSubjects()) {
            // With no cycle data, no AttFileInfo gets a fresh map. The second pass then adds only
            // end-date dimensions, whose cycle fields stay unset.
            if (holderMap == null || holderMap.isEmpty()) {
                continue;
            }
            for (final AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                this.setTypeCircleMap(initRequest, attFileInfo, holderMap);
            }
            // The files before and after the range get cycle maps as well, although the second
            // pass below walks only getAttFileInfoList.
            if (attSubject.getPreAttFileInfo() != null) {
                this.setTypeCircleMap(initRequest, attSubject.getPreAttFileInfo(), holderMap);
            }
            if (attSubject.getNextAttFileInfo() != null) {
                this.setTypeCircleMap(initRequest, attSubject.getNextAttFileInfo(), holderMap);
            }
        }
        // The second pass relies on the typeCircleMap values set in the first pass.
        for (final AttPersonRange attSubject : initRequest.getAttSubjects()) {
            final Long employeeId = attSubject.getEmployeeId();
            for (final AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                // Only files flagged legal with a non-empty cycle map get per-cycle dimensions;
                // the rest fall through to the single end-date dimension.
                if (Boolean.TRUE.equals(attFileInfo.getLegal()) && null != attFileInfo.getTypeCircleMap() && !attFileInfo.getTypeCircleMap().isEmpty()) {
                    for (final Map.Entry<Long, QuotaCycInfo> mapEntry : attFileInfo.getTypeCircleMap().entrySet()) {
                        final List<CircleRestVo> circleRestVoList = mapEntry.getValue().getRestVos();
                        if (null != circleRestVoList && !circleRestVoList.isEmpty()) {
                            for (CircleRestVo circleRestVo : circleRestVoList) {
                                final Date cycleEndDate = circleRestVo.getEndDate();
                                // The file version is resolved at each cycle's end date; a cycle
                                // with no version on that date is skipped without error.
                                final AttFileModel fileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId,
                                        WTCDateUtils.toLocalDate(cycleEndDate), attFileInfo.getAttFileBaseBoId());
                                if (fileModel != null) {
                                    final RetrievalAttFileDateDimension dimension = new RetrievalAttFileDateDimension();
                                    dimension.setAttFileBoId(fileModel.getBid());
                                    dimension.setAttFileId(fileModel.getId());
                                    dimension.setEmployeeBoId(fileModel.getEmployeeId());
                                    dimension.setDepempBoId(fileModel.getAssignment());
                                    dimension.setOwnDate(cycleEndDate);
                                    dimension.setCycSetId(circleRestVo.getCycSetId());
                                    dimension.setCurCycStartDate(circleRestVo.getStartDate());
                                    dimension.setCurCycEndDate(circleRestVo.getEndDate());
                                    dimension.setQeCurCycleIndex(circleRestVo.getIndex());
                                    final Integer index = circleRestVo.getIndex();
                                    // The previous cycle index is one less than the current: index
                                    // 3 gives 2. Index 1 or a null index gives null, since nothing
                                    // comes before the first cycle.
                                    dimension.setQePreCycleIndex(index != null && index > 1 ? index - 1 : null);
                                    dimensions.add(dimension);
                                }
                            }
                        }
                    }
                }
                // Every file, legal or not, also gets one dimension at its own end date, and this
                // lookup must find a version or the whole init fails.
                AttFileModel fileModel = attFileCabinet.getByAttPersonIdAndDate(employeeId, WTCDateUtils.toLocalDate(attFileInfo.getEndDate()), attFileInfo.getAttFileBaseBoId());
                if (fileModel == null) {
                    throw new KDBizException(
                            ResManager.loadKDString("未获取到档案：%1$s的版本。", "TieInitializerAttFormulaForQuota_1",
                                    "wtc-wtes-business", new Object[]{attFileInfo.getAttFileNum()}));
                }
                final RetrievalAttFileDateDimension dimension = new RetrievalAttFileDateDimension();
                dimension.setAttFileBoId(fileModel.getBid());
                dimension.setAttFileId(fileModel.getId());
                dimension.setEmployeeBoId(fileModel.getEmployeeId());
                dimension.setDepempBoId(fileModel.getAssignment());
                dimension.setOwnDate(attFileInfo.getEndDate());
                // Cycle fields are filled only when the file's end date falls inside one of its
                // cycles.
                findCircleRestVoByDate(attFileInfo, attFileInfo.getEndDate()).ifPresent(restVo -> {
                    dimension.setCycSetId(restVo.getCycSetId());
                    dimension.setCurCycStartDate(restVo.getStartDate());
                    dimension.setCurCycEndDate(restVo.getEndDate());
                    dimension.setQeCurCycleIndex(restVo.getIndex());
                    final Integer idx = restVo.getIndex();
                    dimension.setQePreCycleIndex(idx != null && idx > 1 ? idx - 1 : null);
                });
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    /**
     * Returns the first cycle whose start and end dates both include the date, so a date equal to
     * a cycle's end date matches. When typeCircleMap comes from setTypeCircleMap it is a HashMap,
     * so if cycles of several types cover the date, which one wins is not fixed.
     */
    private Optional<CircleRestVo> findCircleRestVoByDate(final AttFileInfo attFileInfo, final Date date) {
        if (attFileInfo.getTypeCircleMap() == null || attFileInfo.getTypeCircleMap().isEmpty()) {
            return Optional.empty();
        }
        for (QuotaCycInfo cycInfo : attFileInfo.getTypeCircleMap().values()) {
            final List<CircleRestVo> restVos = cycInfo.getRestVos();
            if (restVos != null && !restVos.isEmpty()) {
                for (CircleRestVo restVo : restVos) {
                    if (date.compareTo(restVo.getStartDate()) >= 0 && date.compareTo(restVo.getEndDate()) <= 0) {
                        return Optional.of(restVo);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Builds a map from quota type id to cycle info for one file. It covers both dynamic and
     * regular type ids, looking up the key base id + "_" + type id: base id 100 with type 7 gives
     * "100_7". Types with no entry are left out, and the file's previous map is replaced.
     */
    private void setTypeCircleMap(final QuotaInitParamRequest initRequest, final AttFileInfo attFileInfo,
                                  final Map<String, QuotaCycInfo> holderMap) {
        final Map<Long, QuotaCycInfo> typeHolderMap = Maps.newHashMapWithExpectedSize(16);
        for (Long dyQuotaId : initRequest.getRequest().getDyQtTypeIds()) {
            if (null != holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId)) {
                typeHolderMap.put(dyQuotaId,
                        holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + dyQuotaId));
            }
        }
        for (Long reqQTtypeId : initRequest.getRequest().getRegQtTypeIds()) {
            if (null != holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId)) {
                typeHolderMap.put(reqQTtypeId,
                        holderMap.get(attFileInfo.getAttFileBaseBoId() + "_" + reqQTtypeId));
            }
        }
        attFileInfo.setTypeCircleMap(typeHolderMap);
    }

    @Override
    public String category() {
        return "ATT_FOUMULA_INSTANCE";
    }
}
