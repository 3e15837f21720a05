/*
 * Builds the formula service of a daily run under ATT_FOUMULA_INSTANCE: it registers the formula
 * configs of every version of every file's formula plans (ATT_FILE) and of the rule engine's
 * formula rules (RULE_ENGINE), both from earlier groups, and one retrieval dimension per file
 * version and day of the run, with the daily data providers of TieProviderConfig. The same
 * service serves the period summary after the run.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.executor.formula.provider.TieProviderConfig;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.util.FormulaEntityUtils;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * 考勤公式服务初始化
 */
public class TieInitializerAttFormula implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // Holds the results of the initializers that ran in earlier groups, keyed by their
        // category names.
        Map<String, Object> initParams = initRequest.getInitParams();
        // ATT_FILE must already be present, since the loop below reads the cabinet without
        // checking it.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // A set, because plans and file versions can share formula configs and each id should be
        // registered once.
        Set<Long> formulaIdSet = new HashSet<>(16);
        List<RetrievalAttFileDateDimension> dimensions = new ArrayList<>(16);
        // Each map value is a list of file time sequences, and each time sequence holds the
        // versions of one file.
        for (List<TimeSeqBo<AttFileModel>> fileBos : attFileCabinet.getAttFileTimeSeqBoMap().values()) {
            for (TimeSeqBo<AttFileModel> fileBo : fileBos) {
                // Formula ids are gathered from every version of the file, not only from the
                // versions valid in the run's window.
                for (AttFileModel attFileModel : fileBo.getVersions()) {
                    formulaIdSet.addAll(FormulaEntityUtils.getConfigIdListFromPlanSeqBoMap(attFileModel.getAttFormulaPlanPackageList()));
                }
                // Walks the run's days inclusive of both ends. For example, a start on the 1st and
                // an end on the 3rd gives three days. A day on which the file has no valid version
                // adds no dimension.
                for (LocalDate date = initRequest.getStartDate(); !date.isAfter(initRequest.getEndDate()); date = date.plusDays(1)) {
                    AttFileModel version = fileBo.getVersionByDate(date);
                    if (version != null) {
                        dimensions.add(dimension(version, date));
                    }
                }
            }
        }
        // RULE_ENGINE is optional. Without it, only the file plans' formula ids are registered.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
        if (ruleEngineMetaData != null) {
            formulaIdSet.addAll(ruleEngineMetaData.getFormulaConfigIdList());
        }
        FormulaService formulaService = WTCAppContextHelper.getBean(FormulaService.class);
        // Installs a freshly built set of the daily data providers on the service bean.
        formulaService.setDataProviderMap(new TieProviderConfig().initProvider());
        formulaService.addRetrievalDimension(dimensions);
        // Ids are registered under the SCENE_ATTRECORD scene, and only when at least one was
        // found.
        if (CollectionUtils.isNotEmpty(formulaIdSet)) {
            formulaService.addFormulaIds(formulaIdSet, "SCENE_ATTRECORD");
        }
        return InitParamResult.success(formulaService);
    }

    /**
     * Builds one lookup key for a single file version on a single day: the file's bid and id, the
     * employee, the assignment, and the day as a Date.
     */
    private RetrievalAttFileDateDimension dimension(AttFileModel version, LocalDate date) {
        RetrievalAttFileDateDimension dimension = new RetrievalAttFileDateDimension();
        dimension.setAttFileBoId(version.getBid());
        dimension.setAttFileId(version.getId());
        dimension.setEmployeeBoId(version.getEmployeeId());
        dimension.setDepempBoId(version.getAssignment());
        dimension.setOwnDate(WTCDateUtils.toDate(date));
        return dimension;
    }

    @Override
    public String category() {
        // The key under which later initializers and the chain look up this formula service.
        return "ATT_FOUMULA_INSTANCE";
    }
}
