/*
 * Builds a fresh quota engine from a config and a request, then runs it synchronously in the
 * calling thread. Both entry points share buildQuotaEngine, which fetches the engine bean, stamps
 * the dispatch time on the request and wires every collaborator from the config. It also captures
 * the caller's RequestContext. After the run, resignTrial either returns the engine's error text
 * or turns the departure carry-down records in the engine's runtime cache into QTResignTrial
 * entries. Those entries are limited to the attendance file BO ids named in the request.
 */
package kd.wtc.wtes.business.quota.engine;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.model.CarryMethodEnum;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaEngineCallbackExecutor;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrial;
import kd.wtc.wtp.business.cumulate.trading.model.QTResignTrialResp;

final class QuotaEngineServiceSupport {
    /**
     * The engine's final state is not inspected here, so a failed run is visible only through
     * whatever the engine itself records or exports.
     */
    static void submitSync(IQuotaEngineConfig engineConfig, QuotaRequestStd request) {
        QuotaEngine<QuotaDataNodeStd> tieEngine = buildQuotaEngine(engineConfig, request);
        tieEngine.run();
    }

    private QuotaEngineServiceSupport() {

    }

    static QTResignTrialResp resignTrial(IQuotaEngineConfig engineConfig, QuotaRequestStd request) {
        QuotaEngine<QuotaDataNodeStd> tieEngine = buildQuotaEngine(engineConfig, request);
        tieEngine.run();
        QTResignTrialResp resignTrialResp = new QTResignTrialResp();
        // An ERROR or TERMINATED run returns only the error text with no trial list set. The cast
        // holds because buildQuotaEngine fetches the QuotaEngineSerialized bean.
        if (QuotaState.ERROR == tieEngine.getState() || QuotaState.TERMINATED == tieEngine.getState()) {
            QuotaEngineSerialized engineSerialized = (QuotaEngineSerialized) tieEngine;
            resignTrialResp.setErrorMsg(engineSerialized.getExceptionStr());
            return resignTrialResp;
        }
        // The ids are copied into a HashSet so the per-record membership test below is a hash
        // lookup.
        Set<Long> attFileBoIds = new HashSet<>(request.getAttFileBoIds());
        List<QTResignTrial> qtResignTrials = Lists.newArrayListWithExpectedSize(10);
        Map<String, Object> initParams = tieEngine.getInitParams();
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) initParams.get("QT_RUN_TIME_CACHE");
        // If the engine left no runtime cache under "QT_RUN_TIME_CACHE", the response carries an
        // empty list instead of leaving the list unset.
        if (null == quotaRunTimeCache) {
            resignTrialResp.setQtResignTrialList(Collections.emptyList());
            return resignTrialResp;
        }
        Map<Long, QTRuntime> qtRunTime = quotaRunTimeCache.getQtRunTime();
        if (qtRunTime != null) {
            for (QTRuntime qtRuntime : qtRunTime.values()) {
                // Only carry-down records whose carry method equals the DEPART code feed the
                // trial.
                List<QTCarryDownRecord> collect = qtRuntime.getAllQtCarryDownRecords()
                        .stream()
                        .filter(cary -> CarryMethodEnum.DEPART.getCode().equals(cary.getCarryMethod()))
                        .collect(Collectors.toList());
                // Dirty details are indexed by bid. On duplicate bids the later detail wins; for
                // example, two details with bid 7 keep the second one.
                Map<Long, QTLineDetail> detailMap = qtRuntime.getAllDirtyDetail().stream()
                        .collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (existing, replacement) -> replacement));
                for (QTCarryDownRecord qtCarryDownRecord : collect) {
                    QTLineDetail detail = detailMap.get(qtCarryDownRecord.getQtlineDetailId());
                    // A record is skipped when its detail id has no dirty detail, or when the
                    // detail belongs to a file that was not requested. For example, with requested
                    // ids {100}, a detail whose attFileBoId is 200 is skipped.
                    if (null == detail || !attFileBoIds.contains(detail.getAttFileBoId())) {
                        continue;
                    }
                    QTResignTrial.QTResignTrialBuilder builder = QTResignTrial.builder()
                            .qtLineDetail(qtCarryDownRecord.getQtlineDetailId())
                            .qtType(detail.getQtTypeId())
                            .attFile(detail.getAttFileVid())
                            .attFileBo(detail.getAttFileBoId())
                            .org(detail.getOrgId())
                            .qtNumber(detail.getNumber())
                            .dpMode(qtCarryDownRecord.getDpMode())
                            .usableValue(detail.getUsableValue())
                            .pastValue(qtCarryDownRecord.getPastValue())
                            .departValue(qtCarryDownRecord.getDepartValue());
                    // A discarded runtime still yields an entry with its identifiers and dpMode,
                    // but the usable, past and depart values are forced to zero and the discard
                    // text becomes the error message.
                    if (qtRuntime.isDiscard()) {
                        builder.errorMsg(qtRuntime.getDiscardStr())
                                .usableValue(BigDecimal.ZERO)
                                .pastValue(BigDecimal.ZERO)
                                .departValue(BigDecimal.ZERO);
                    }

                    qtResignTrials.add(builder.build());
                }
            }
        }

        resignTrialResp.setQtResignTrialList(qtResignTrials);
        return resignTrialResp;
    }

    private static QuotaEngine<QuotaDataNodeStd> buildQuotaEngine(IQuotaEngineConfig engineConfig,
                                                                  QuotaRequestStd request) {
        // An engine is taken from the application context on every call; the cast to a
        // QuotaDataNodeStd engine is unchecked.
        QuotaEngine<QuotaDataNodeStd> engine = (QuotaEngine<QuotaDataNodeStd>) WTCAppContextHelper.getBean(QuotaEngineSerialized.class);
        // This overwrites the request's dispatch time on each build, so the value reflects when
        // this engine was assembled.
        request.setSubTaskDispatchedTime(LocalDateTime.now());
        engine.setDataPackageRouterFactory(engineConfig.getDataPackageRouterFactory());
        IQuotaExporter exporter = engineConfig.getExporter();
        // The exporter is handed the same request the engine receives, so output is tied to this
        // request's data.
        exporter.setQuotaRequest(request);
        engine.setExporter(exporter);
        engine.setRequest(request);
        engine.setRangeChecker(engineConfig.getRangeChecker());
        engine.setInitialises(engineConfig.getInitialises());
        engine.setIdService(engineConfig.getIdService());
        engine.setDataNodeWrapper(engineConfig.getDataNodeWrapper());
        engine.setStepExecutorUnitFactory(engineConfig.getStepExecutorUnitFactory());
        engine.setValidatorExecutor(new QuotaValidatorExecutor());
        engine.setCompletedCallback(new QuotaEngineCallbackExecutor(engineConfig.getCompletedCallbackList()));
        // The context is captured from the calling thread at build time, not when run() executes.
        engine.setRequestContext(RequestContext.get());
        return engine;
    }

}
