/*
 * Runs the configured quota formulas for one attendance file at one calculation step and turns the
 * returned detail rows into quota attendance item values. doEvaluate resolves the plan, rule and
 * step configs and calls FormulaService. It checks the returned QTTieLineDetail array with a
 * phase-specific routine, then writes the values onto the current QTLineDetail list. Generation
 * phases also drop lines the formula left out and add new or previously formula-made lines; the
 * after-adjustment phase then rebalances overdraw. The new*Item builders create fresh item values
 * from the rule's configs, while the newDataNodeFromUpstream* methods copy existing leaf nodes and
 * link them as parents.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessor;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.formula.QTFormulaContext;
import kd.wtc.wtes.business.quota.formula.QTFormulaContextHelper;
import kd.wtc.wtes.business.quota.formula.QTFormulaContextImpl;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.formula.QTFormulaKDString;
import kd.wtc.wtp.business.cumulate.formula.QTFormulaUtils;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetailSign;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailSign;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * Holds no state apart from the static logger: every call takes all it needs from the
 * QuotaContextStd passed in. The private helpers signal validation failures with KDBizException or
 * WtesException. doEvaluate converts each of them into a WtesException before it leaves, so
 * callers only ever see that one exception type.
 */
public class QTFormulaEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTFormulaEvaluator.class);

    /**
     * Used as both the key and the value of a LINE-scope context variable. doEvaluate sets it only
     * in a generation phase, and only when the formula returned none of the lines that existed
     * before the call.
     */
    public static final String FORMULA_DEL_ALL = "FORMULA_DEL_ALL";

    /**
     * Evaluates against every data node the context holds; the two-argument overload carries the
     * whole flow.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Returns an exclusion result rather than an error when no formula plan, rule or step config
     * matches the chain date. Every later failure surfaces as a WtesException. On success the
     * result lists the item values created or changed for the file. The detail list read from the
     * LINE scope is edited directly through removeIf and add along the way.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> allDataNodes) {
        LocalDate chainDate = context.getChainDate();

        // The attendance file supplies the formula plan and the bid that both runs the formula and
        // keys its result. It also supplies the employee and org ids for new lines and the default
        // file ids.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        FormulaPlanPackage formulaPlan = attFileModel.getQTAttFormulaPlanPackage(chainDate);
        // A missing plan returns QuotaDataResultStd.exclusion with an INFO message instead of
        // throwing; the rule and config checks below follow the same pattern.
        if (formulaPlan == null) {
            LOG.warn("not find matched formula plan");
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.INFO, "formula plan is null"));
        }

        FormulaService formulaService = context.getInitParamMust("ATT_FOUMULA_INSTANCE", FormulaService.class);
        // The rule comes either from the rule engine or from the plan's dated rule versions,
        // depending on the plan's setRuleWay; see getFormulaRule.
        FormulaRulePackage formulaRule =getFormulaRule(context, formulaPlan, formulaService);
        if(formulaRule == null){
            LOG.warn("not find matched formula rule");
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.INFO, "formula rule is null"));
        }

        // The step's boId and the boId of its scheme, together with the chain date, select the
        // formula configs; the phase type id decides which processing path runs below.
        TieStepIdentity tieStepIdentity = context.getQuotaStepIdentity();
        long stepId = tieStepIdentity.getBoId();

        long phaseTypeId = tieStepIdentity.getPhaseIdentity().getPhaseTypeId();
        long planId = tieStepIdentity.getPhaseIdentity().getSchemeIdentity().getBoId();
        // Two phase type ids count as generation. PD_QT_1110_S is also the after-adjustment phase,
        // so isAfterAdjPhase implies isGenPhase: that phase runs the generation path plus the
        // DT-003 split and the overdraw rebalancing.
        boolean isGenPhase = phaseTypeId == PreDataAccountStageType.PD_QT_1150_S.longValue()
                || phaseTypeId == PreDataAccountStageType.PD_QT_1110_S.longValue();
        boolean isAfterAdjPhase = phaseTypeId == PreDataAccountStageType.PD_QT_1110_S.longValue();
        // Any phase that is neither generation nor carry-down is rejected only after the formula
        // has run, with QTFormulaEvaluator_11.
        boolean isCdPhase = phaseTypeId == PreDataAccountStageType.PD_QT_1180_S.longValue();
        // Each config is a time-sequence version whose id names a formula to run; the ids keep the
        // order of this list when passed to invokeFormula.
        List<FormulaConfigPackage> formulaConfigList =
                formulaRule.getConfigsByDateAndStepId(chainDate, planId, stepId);
        if (CollectionUtils.isEmpty(formulaConfigList)) {
            LOG.warn("attrecord not find matched formulaConfigList,localDate={},planId={},stepId={}",
                    chainDate, planId, stepId);
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.INFO, "formulaIdList is null"));
        }
        List<Long> formulaIdList = formulaConfigList.stream().map(AbstractTimeSeqVersion::getId)
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(formulaIdList)) {
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.INFO, "formulaIdList is null"));
        }
        // The existing detail lines are stored in LINE scope under the current logic key's index
        // key. The value is null when nothing is stored; an empty list replaces it further down.
        // Later steps remove, reuse and append entries on this same list object.
        DetailLogicKey curDetailLogicKey = context.getCurDetailLogicKey();
        List<QTLineDetail> curLineDetails = (List<QTLineDetail>) context.getVariable(curDetailLogicKey.getIndexKey(), VScope.LINE);
        // Stays null outside the after-adjustment phase, which is why the re-append near the end
        // checks it.
        List<QTLineDetail> oldOdLineDetails = null;
        if (isAfterAdjPhase && curLineDetails != null) {
            // lines from source DT-003 are kept out of the formula and added back afterwards
            oldOdLineDetails = curLineDetails.stream().filter(lineDetail -> "DT-003".equals(lineDetail.getSource())).collect(Collectors.toList());
            // Removing the lines from curLineDetails keeps them out of delCurLine, the per-line
            // update loop and the file-id lookup below. They are appended again at the end of the
            // after-adjustment path, so they still take part in overdraw rebalancing.
            curLineDetails.removeIf(lineDetail -> "DT-003".equals(lineDetail.getSource()));
        }
        // The formula context carries the quota type, current cycle and calculation rule that
        // later steps read back through getQtType, getCurCircle and getQtCalRule.
        QTFormulaContext qtFormulaContext =
                QTFormulaContextHelper.genQTFormulaContext(context, allDataNodes);

        // The formula engine reads its inputs from this map by name: the raw quota context, the
        // formula context, a wrapper built from both, and the QT_LINE scene code.
        Map<String, Object> qtFormulaEvn = new HashMap<>();
        qtFormulaEvn.put("context", context);
        qtFormulaEvn.put("qtFormulaContext", qtFormulaContext);
        qtFormulaEvn.put("qtFormulaContextExt",
                new QTFormulaContextImpl(qtFormulaContext, context));
        qtFormulaEvn.put("sceneCode", SceneEnum.QT_LINE.getCode());

        // Used only in log lines and error messages; the quota type's own name replaces the
        // context's name whenever a type is set.
        String qtTypeNameCN = qtFormulaContext.getQtTypeNameCN();

        if (qtFormulaContext.getQtType() != null) {
            qtTypeNameCN = qtFormulaContext.getQtType().getName();
        }
        String phaseName = tieStepIdentity.getPhaseIdentity().getName();

        String stepName = context.getQuotaStepIdentity().getName();


        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTFormulaEvaluator[fileBo={},qtTypeNameCN={},stepName={}], qtFormulaContext:{}",
                        attFileModel.getBid(), qtTypeNameCN, stepName, qtFormulaContext);
            }
            // One call runs every formula id for this file at the chain date. The returned map is
            // keyed per file, so only this file's entry is read.
            Map<String, WTCCalResultDetailVO> calResultDetailVOMap = formulaService.invokeFormula(formulaIdList, qtFormulaEvn, attFileModel.getBid(), chainDate);
            // results are keyed by the attendance file boId
            WTCCalResultDetailVO result = calResultDetailVOMap.get(String.valueOf(attFileModel.getBid()));
            if (result == null) {
                LOG.warn("QTFormulaEvaluator formula fail:result null,calResultDetailVOMap={}", calResultDetailVOMap);
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u65e0\u6cd5\u6839\u636e\u8003\u52e4\u6863\u6848boID\u627e\u5230\u6267\u884c\u7ed3\u679c\u3002",
                        "QTFormulaEvaluator_25", "wtc-wtes-business", qtTypeNameCN, stepName));
            }
            // A failed run is logged with its param id, message and trace, and the engine's own
            // message is passed into QTFormulaEvaluator_15 so it reaches the user.
            if (!result.isSuccess()) {
                String errorMsg = result.getErrorMsg();
                String errorTraceInfo = result.getErrorTraceInfo();
                LOG.warn("QTFormulaEvaluator.formula.fail:result.paramId={},", result.getParamId());
                LOG.warn("QTFormulaEvaluator.formula.fail:errorMsg={},\nerrorTraceInfo={}", errorMsg, errorTraceInfo);
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8c03\u7528\u5b9a\u989d\u516c\u5f0f\u8ba1\u7b97\u9519\u8bef\uff1a%3$s",
                        "QTFormulaEvaluator_15", "wtc-wtes-business", qtTypeNameCN, stepName, errorMsg));
            }
            // An empty sum map means the formulas produced no result set at all; this is treated
            // as an error, not as zero lines.
            Map<String, WTCCalResultVO> sumResultMap = result.getSumResultMap();
            if (WTCCollections.isEmpty(sumResultMap)) {
                LOG.warn("QTFormulaEvaluator formula fail:result={},", result);
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8c03\u7528\u5b9a\u989d\u516c\u5f0f\u8fd4\u56de\u7ed3\u679c\u4e3a\u7a7a\u3002",
                        "QTFormulaEvaluator_16", "wtc-wtes-business", qtTypeNameCN, stepName));
            }
            // The detail rows are read from one fixed entry of the sum map.
            WTCCalResultVO wtcCalResultVO = sumResultMap.get("FM$A$A$3101_S");
            Object calResultValue = wtcCalResultVO.getCalResultValue();
            // A null value counts as an empty array, so a formula may return no rows. In a
            // generation phase an empty array then removes every current line through delCurLine.
            if (null == calResultValue) {
                calResultValue = new QTTieLineDetail[]{};
            }
            // The value must be an array whose component type is QTTieLineDetail or a supertype of
            // it. A QTTieLineDetail[] or an Object[] passes. A List or any scalar has a null
            // component type and fails with QTFormulaEvaluator_17.
            Class<?> componentType = calResultValue.getClass().getComponentType();
            if (componentType == null || !componentType.isAssignableFrom(QTTieLineDetail.class)) {
                LOG.warn("QTFormulaEvaluator un know result");
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%1$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u65e0\u6cd5\u8bc6\u522b\u3002",
                        "QTFormulaEvaluator_17", "wtc-wtes-business", context.getQuotaStepIdentity().getName(),
                        qtFormulaContext.getQtTypeNameCN()));
            }
            // Each element is cast on its own. An Object[] holding anything other than
            // QTTieLineDetail throws ClassCastException here, and the final catch wraps it into
            // QTFormulaEvaluator_101.
            Object[] tmp = (Object[]) calResultValue;
            QTTieLineDetail[] formulaCalResLine =
                    Arrays.stream(tmp).map(ele -> (QTTieLineDetail) ele).toArray(QTTieLineDetail[]::new);
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTFormulaEvaluator[fileBo={},qtTypeNameCN={},stepName={}], formulaCalResLine res:{}",
                        attFileModel.getBid(), qtTypeNameCN, stepName, formulaCalResLine);
            }
            // With no stored lines, a fresh modifiable list is used so the generation path can
            // append new lines to it; this list is not written back to the context here.
            if (curLineDetails == null) {
                curLineDetails = WTCCollections.modifiableEmptyList();
            }
            // formula lines produced by the previous calculation
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            // The previous calculation's formula-made lines are read from the pool only when both
            // the holder and the accessor exist. Otherwise the list is empty, and any non-zero id
            // that is not a current line fails the generation check with QTFormulaEvaluator_12.
            QTPoolAccessor accessor = QTPoolAccessorFactory.create(context, qtPoolHolder);
            List<QTLineDetail> lastCalFormulaLineList =
                    accessor == null || qtPoolHolder == null ? WTCCollections.modifiableEmptyList() :
                            (List<QTLineDetail>) accessor.getLastCalLine(curDetailLogicKey, QuotaDetailType.FORMULA.code);

            // The checks run before any line is touched. They reject bad rows and fill in defaults
            // (use dates, zero amounts, status text, source) directly on formulaCalResLine, so
            // every later step reads the normalised values.
            if (isGenPhase) {
                checkAndResetFormulaResLineForGen(formulaCalResLine, curLineDetails, lastCalFormulaLineList,
                        qtTypeNameCN, stepName);
            } else if (isCdPhase) {
                // Carry-down rows must match the current lines one to one; the check also turns
                // missing carry-down, expiry and settlement values into zero.
                checkAndResetFormulaResLineForCD(formulaCalResLine, curLineDetails, qtTypeNameCN, stepName, phaseName);
            } else {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u6267\u884c\u516c\u5f0f\u8ba1\u7b97\u3002",
                        "QTFormulaEvaluator_11", "wtc-wtes-business", qtTypeNameCN, phaseName));
            }
            // matchedRule supplies the generation, carry-down and overdraw configs that the
            // new*Item builders look up by chain date.
            QTCalRule matchedRule = qtFormulaContext.getQtCalRule();
            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            // Every data node is cast to QuotaAttItemValueStd before filtering, so all nodes
            // passed in must be of that type; only leaf nodes are kept.
            List<QuotaAttItemValueStd> allQTLeafDataNodeList = allDataNodes.stream().map(QuotaAttItemValueStd.class::cast)
                    .filter(QuotaDataNodeStd::isLeaf).collect(Collectors.toList());
            List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
            if (isGenPhase) {
                // Emptiness is recorded before delCurLine so that a formula which drops every
                // existing line can be told apart from a file that had none. Example: three
                // current lines and a formula returning only id-0 rows leaves curLineDetails
                // empty, so FORMULA_DEL_ALL is set; with zero current lines it is not.
                boolean curLineDetailEmpty = curLineDetails.isEmpty();
                delCurLine(formulaCalResLine, curLineDetails);
                // the formula removed every existing line
                boolean formulaDelAllLine = !curLineDetailEmpty && curLineDetails.isEmpty();
                if (formulaDelAllLine) {
                    context.setVariable(FORMULA_DEL_ALL, FORMULA_DEL_ALL, VScope.LINE);
                }
            }
            // Maps each existing line's bid to its returned row. Id-0 rows are new lines and are
            // left out. The merge keeps the last row, though both checks above already reject
            // duplicate non-zero ids.
            Map<Long, QTTieLineDetail> formulaResLineMap = Arrays.stream(formulaCalResLine).filter(detail -> detail.getBid() != 0)
                    .collect(Collectors.toMap(QTTieLineDetail::getBid, detail -> detail, (existing, replacement) -> replacement));
            // Only current lines that the formula returned are updated. Lines the context treats
            // as carried down are skipped, so their values are never rewritten here. New lines are
            // handled by the separate loop further down.
            for (QTLineDetail line : curLineDetails) {
                QTTieLineDetail formulaLine = formulaResLineMap.get(line.getBid());
                if (formulaLine == null) {
                    continue;
                }
                if (QuotaContextUtil.isCarryDown(line, context)) {
                    continue;
                }
                // Both paths mutate the line itself and return only the item values that have to
                // change as a result.
                if (isGenPhase) {
                    resItemValue.addAll(outputDataNodeForGen(context, qtFormulaContext, chainDate, formulaRule,
                            matchedRule, attItemSpecData, allQTLeafDataNodeList, line, formulaLine, isAfterAdjPhase));
                } else if (isCdPhase) {
                    resItemValue.addAll(outputDataNodeForCD(context, qtFormulaContext, chainDate, formulaRule,
                            matchedRule, attItemSpecData, allQTLeafDataNodeList, line, formulaLine));
                }
            }
            // Existing AVAILABLE leaf nodes are the input to the overdraw deduction. The
            // generation loop adds one usable item to this list, and only when the list is empty.
            List<IQuotaAttItemValue> useQTLeafDataNodeList = allQTLeafDataNodeList.stream()
                    .filter(data -> data.getAttItemInstance() != null)
                    .filter(data -> QuotaAttItemType.AVAILABLE == data.getAttItemInstance().getQuotaAttItemType())
                    .collect(Collectors.toList());
            if (isGenPhase) {

                Map<Long, QTLineDetail> lastCalFormulaLineMap = lastCalFormulaLineList.stream()
                        .collect(Collectors.toMap(QTLineDetail::getBid, ele -> ele, (existing, replacement) -> replacement));

                // New lines default to the attendance file's ids. If any current line survived
                // delCurLine, its file bo id and version id are copied instead, so added lines
                // share the ids of the existing ones.
                long fileBoId = attFileModel.getBid();
                long fileId = attFileModel.getId();
                if (!curLineDetails.isEmpty()) {
                     QTLineDetail oldLine = curLineDetails.get(0);
                    fileBoId = oldLine.getAttFileBoId();
                    fileId = oldLine.getAttFileVid();
                }

                // One global id is reserved per returned row and indexed by row position, so rows
                // skipped below leave their id unused. Example: rows with bids 0, 42, 0, where 42
                // is a current line not made by the previous formula run, give ids[0] and ids[2]
                // to the two new lines.
                long[] ids = DB.genGlobalLongIds(formulaCalResLine.length);
                for (int i = 0; i < formulaCalResLine.length; i++) {
                    QTTieLineDetail formulaLine = formulaCalResLine[i];
                    long bid = formulaLine.getBid();
                    QTLineDetail lastCalFormulaLine =
                            lastCalFormulaLineMap.get(bid);
                    // only new lines (bid 0) or lines created by the previous formula run are added here
                    if (bid != 0 && lastCalFormulaLine == null) {
                        continue;
                    }
                    QTLineDetail newLine;
                    // A row with bid 0 becomes a brand-new QTLineDetail. A row naming a previous
                    // formula line reuses that object, and rememberOriginalId is called before
                    // setId replaces its id.
                    if (bid == 0) {
                        newLine = new QTLineDetail();
                    } else {
                        newLine = lastCalFormulaLine;
                        newLine.rememberOriginalId();
                    }
                    // Both kinds of line get a fresh id and join curLineDetails. They are counted
                    // in the balancing set below even when the carry-down test stops their values
                    // from being refreshed.
                    newLine.setId(ids[i]);
                    curLineDetails.add(newLine);
                    // The carry-down test uses the previous formula line, which is null for id-0
                    // rows; a reused line that counts as carried down keeps its old values and
                    // produces no item values.
                    if (QuotaContextUtil.isCarryDown(lastCalFormulaLine, context)) {
                        continue;
                    }
                    // Runs before the attributes are filled, so fillFormulaLineAttribute writes
                    // onto the cleared line.
                    QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(newLine);
                    newLine.setEmployeeId(attFileModel.getEmployeeId());
                    fillFormulaLineAttribute(newLine, qtFormulaContext, fileBoId, fileId, formulaLine, attFileModel);

                    // Every new or reused line gets STANDARD, EXCEEDING and DURATION_ENJOYMENT
                    // items, even when their values are zero. The overdraw and invalidation items
                    // are added only for positive values. Example: ownOd 2, canBeOd 0 and
                    // fmCdInvalid 0 add the stand-overdraw and own-overdraw items, but no
                    // can-overdraw or invalidation item.
                    resItemValue.add(newGenValueItem(context, chainDate, matchedRule, attItemSpecData,
                            newLine, qtTypeNameCN, stepName, formulaRule));
                    resItemValue.add(newNoUseValueItem(context, chainDate, matchedRule, attItemSpecData,
                            newLine, qtTypeNameCN, stepName, formulaRule));
                    resItemValue.add(newOwnValueItem(context, chainDate, matchedRule, attItemSpecData,
                            newLine, qtTypeNameCN, stepName, formulaRule));
                    if (CheckUtils.isPositive(newLine.getOwnOdValue())) {
                        resItemValue.add(newStandOdValueItem(context, chainDate, matchedRule, attItemSpecData,
                                newLine, qtTypeNameCN, stepName, formulaRule));
                        resItemValue.add(newOwnOdValueItem(context, chainDate, matchedRule, attItemSpecData,
                                newLine, qtTypeNameCN, stepName, formulaRule));
                    }
                    // canBeOdValue is not set by fillFormulaLineAttribute, so this test reads
                    // whatever value the line object already held.
                    if (CheckUtils.isPositive(newLine.getCanBeOdValue())) {
                        resItemValue.add(newCanBeOdValueItem(context, chainDate, matchedRule, attItemSpecData,
                                newLine, qtTypeNameCN, stepName, formulaRule));
                    }
                    if (CheckUtils.isPositive(newLine.getFmCdInvalidValue())) {
                        resItemValue.add(newFmCdValueItem(context, chainDate, matchedRule, attItemSpecData,
                                newLine, qtTypeNameCN, stepName, formulaRule));
                    }
                    // The usable item goes into the deduction input rather than into the result.
                    // It is created for the first added line only, when no AVAILABLE leaf existed.
                    if (useQTLeafDataNodeList.isEmpty()) {
                        useQTLeafDataNodeList.add(newUsableValueItem(context, chainDate, matchedRule, attItemSpecData,
                                newLine, qtTypeNameCN, stepName, formulaRule));
                    }
                    // Maps the line's bid to the first generation-config entry on the config
                    // version valid at the chain date. This happens for every added line that is
                    // not carried down.
                    QTGenConfig genConfig =
                            (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
                    genConfig.putQtGenCfEntryByDetail(newLine.getBid(), genConfig.getQtGenConfigEntries().get(0));
                }
            }

            // The DT-003 lines split off at the start are appended only after all formula
            // handling. The formula therefore neither deleted nor updated them, but they still
            // enter the balancing set below.
            if (isAfterAdjPhase && oldOdLineDetails != null && !oldOdLineDetails.isEmpty()) {
                curLineDetails.addAll(oldOdLineDetails);
            }

            // Carried-down lines never take part in balancing.
            List<QTLineDetail> needBalanceList =
                    curLineDetails.stream().filter(qtLineDetail -> !QuotaContextUtil.isCarryDown(qtLineDetail, context))
                            .collect(Collectors.toList());
            // Only the after-adjustment phase rebalances. Every non-carried-down line's balance is
            // first reset to zero. The lines are then passed to overdrawDeduction with the
            // AVAILABLE nodes and the file's QUIT_CODE leaf nodes.
            if (isAfterAdjPhase && !needBalanceList.isEmpty()) {
                for (QTLineDetail curLineDetail : needBalanceList) {
                    curLineDetail.setBalance(BigDecimal.ZERO);
                }
                List<QuotaAttItemValueStd> balanceLeafDataNodeList = allQTLeafDataNodeList.stream()
                        .filter(data -> data.getAttItemInstance() != null)
                        .filter(data -> QuotaAttItemType.QUIT_CODE == data.getAttItemInstance().getQuotaAttItemType()).collect(Collectors.toList());
                List<QuotaAttItemValue> quotaAttItemValues = QuotaContextUtil
                        .overdrawDeduction(context, useQTLeafDataNodeList, balanceLeafDataNodeList, needBalanceList);
                // Any item values returned by the deduction join the result; a null return adds
                // nothing.
                if (quotaAttItemValues != null) {
                    resItemValue.addAll(quotaAttItemValues);
                }
            }
            // The result keeps production order: updates of existing lines first, then items of
            // added lines, then any deduction items.
            return QuotaDataResultStd.success(resItemValue);
        } catch (WtesException wtesException) {
            LOG.warn("QTGenFormulaEvaluator.error.biz.wtes", wtesException);
            throw wtesException;
        } catch (KDBizException bizException) {
            LOG.warn("QTGenFormulaEvaluator.error.biz", bizException);
            throw new WtesException(bizException.getMessage());
        } catch (Exception ex) {
            LOG.warn("QTGenFormulaEvaluator.error", ex);
            throw new WtesException(ex,
                    ResManager.loadKDString("\u5b9a\u989d\u516c\u5f0f\u6267\u884c\u51fa\u9519\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002", "QTFormulaEvaluator_101",
                            "wtc-wtes-business"));
        }
    }

    /**
     * Copies a formula row onto a new or reused line. It sets the file ids, quota type, and the
     * cycle set and period index of the formula context's current cycle. It also copies the four
     * dates, org, source and parsed status, stamps creation with now and the current user, and
     * copies the gen, own, own-overdraw, no-use and invalidation amounts; canBeOdValue is not
     * among them.
     */
    private void fillFormulaLineAttribute(QTLineDetail newLine, QTFormulaContext qtFormulaContext,
                                          long fileBoId, long fileId, QTTieLineDetail formulaLine, AttFileModel attFileModel) {
        newLine.setAttFileBoId(fileBoId);
        newLine.setAttFileVid(fileId);
        newLine.setQtTypeId(qtFormulaContext.getQtType().getId());
        // The cycle data here comes from the formula context, while the item builders take theirs
        // from context.getCircleRestVo().
        newLine.setpCycleId(qtFormulaContext.getCurCircle().getCycSetId());
        newLine.setPeriodNum(qtFormulaContext.getCurCircle().getIndex());
        newLine.setGenStartDate(formulaLine.getGenStartDate());
        newLine.setGenEndDate(formulaLine.getGenEndDate());
        newLine.setUseStartDate(formulaLine.getUseStartDate());
        newLine.setUseEndDate(formulaLine.getUseEndDate());
        newLine.setOrgId(attFileModel.getOrgId());
        newLine.setSource(formulaLine.getSource());
        // The status stored is the one parsed from the row's status text;
        // checkAndResetFormulaResLineForGen has already rejected rows where that parse yields
        // null.
        newLine.setBusstatus(formulaLine.getQTLineDetailBusStatus());
        newLine.setCreateTime(new Date());
        newLine.setCreatorId(RequestContext.get().getCurrUserId());
        newLine.setGenValue(formulaLine.getGenValue());
        newLine.setOwnValue(formulaLine.getOwnValue());
        newLine.setOwnOdValue(formulaLine.getOwnOdValue());
        newLine.setNoUseGenValue(formulaLine.getNoUseGenValue());
        newLine.setFmCdInvalidValue(formulaLine.getFmCdInvalidValue());

        // When the formula supplies signs, they replace the line's list and each is pointed at the
        // line's bid; a null sign list leaves the line's existing signs alone.
        if(formulaLine.getQtTieLineDetailSigns() != null){
            newLine.setQtLineDetailSignList(formulaLine.getQtTieLineDetailSigns().stream()
                    .map(QTTieLineDetailSign::lineData).collect(Collectors.toList()));
            for (QTLineDetailSign sign : newLine.getQtLineDetailSignList()) {
                sign.setDetailId(newLine.getBid());
            }
        }
    }

    /**
     * Generation phase: applies the formula result to an existing line and outputs the changed items.
     */
    private List<QuotaAttItemValue> outputDataNodeForGen(QuotaContextStd context, QTFormulaContext qtFormulaContext,
                                                         LocalDate chainDate, FormulaRulePackage formulaRule, QTCalRule matchedRule, AttItemSpecData attItemSpecData,
                                                         List<QuotaAttItemValueStd> allQTLeafDataNodeList, QTLineDetail line, QTTieLineDetail formulaLine,
                                                         boolean isAfterAdjPhase) {
        // The line is mutated first and the output chosen afterwards. Each value is compared with
        // the formula row before it is overwritten, because the change flags decide which items
        // are emitted.
        List<QuotaAttItemValue> resItemValue = new ArrayList<>(16);
        // Signs follow the same replace-and-relink rule as for new lines in
        // fillFormulaLineAttribute.
        if(formulaLine.getQtTieLineDetailSigns() != null){
            line.setQtLineDetailSignList(formulaLine.getQtTieLineDetailSigns().stream().map(QTTieLineDetailSign::lineData)
                    .collect(Collectors.toList()));
            for (QTLineDetailSign sign : line.getQtLineDetailSignList()) {
                sign.setDetailId(line.getBid());
            }
        }
        // A change to any of the four dates or to the status counts as a common-field change. It
        // forces every value category below to be emitted again, even if its number stayed the
        // same. Example: if only genEndDate moves, the STANDARD and DURATION_ENJOYMENT items are
        // rebuilt with the old values and the new dates.
        boolean changeCommonField = false;
        if (!WTCDateUtils.isSameDate(line.getGenStartDate(), formulaLine.getGenStartDate())) {
            line.setGenStartDate(formulaLine.getGenStartDate());
            changeCommonField = true;
        }
        if (!WTCDateUtils.isSameDate(line.getGenEndDate(), formulaLine.getGenEndDate())) {
            line.setGenEndDate(formulaLine.getGenEndDate());
            changeCommonField = true;
        }
        if (!WTCDateUtils.isSameDate(line.getUseStartDate(), formulaLine.getUseStartDate())) {
            line.setUseStartDate(formulaLine.getUseStartDate());
            changeCommonField = true;
        }
        if (!WTCDateUtils.isSameDate(line.getUseEndDate(), formulaLine.getUseEndDate())) {
            line.setUseEndDate(formulaLine.getUseEndDate());
            changeCommonField = true;
        }
        // line.getBusstatus() must be non-null here; the formula side is the status parsed from
        // the row's text.
        if (!line.getBusstatus().equals(formulaLine.getQTLineDetailBusStatus())) {
            line.setBusstatus(formulaLine.getQTLineDetailBusStatus());
            changeCommonField = true;
        }
        // Each flag must be taken before its setter runs; swapping the two lines would make every
        // comparison see equal values and suppress the updates.
        boolean changeGenValue = CheckUtils.isNotEqual(line.getGenValue(), formulaLine.getGenValue());
        line.setGenValue(formulaLine.getGenValue());
        boolean changeNoUseGenValue = CheckUtils.isNotEqual(line.getNoUseGenValue(), formulaLine.getNoUseGenValue());
        line.setNoUseGenValue(formulaLine.getNoUseGenValue());
        boolean changeOwnValue = CheckUtils.isNotEqual(line.getOwnValue(), formulaLine.getOwnValue());
        line.setOwnValue(formulaLine.getOwnValue());
        boolean changeOwnOdValue = CheckUtils.isNotEqual(line.getOwnOdValue(), formulaLine.getOwnOdValue());
        line.setOwnOdValue(formulaLine.getOwnOdValue());
        boolean changeCanBeOdValue = CheckUtils.isNotEqual(line.getCanBeOdValue(), formulaLine.getCanBeOdValue());
        line.setCanBeOdValue(formulaLine.getCanBeOdValue());
        // The invalidation amount is copied without a change flag; its item is rebuilt below
        // whenever the value is positive.
        line.setFmCdInvalidValue(formulaLine.getFmCdInvalidValue());

        // Leaf nodes are matched to the line through the instance's qtDetailId, so each category
        // below works only on this line's own upstream nodes; every leaf node must carry an item
        // instance here.
        List<QuotaAttItemValueStd> lineAllLeafNodeList = allQTLeafDataNodeList.stream().filter(qtNode
                -> qtNode.getAttItemInstance().getQtDetailId() == line.getBid()).collect(Collectors.toList());
        // For each category, an upstream leaf of the matching type is copied and updated when one
        // exists; otherwise a fresh item is built. STANDARD and DURATION_ENJOYMENT are built fresh
        // even for a common-field-only change, while EXCEEDING and the overdraw items are built
        // fresh only when their own value changed.
        if (changeCommonField || changeGenValue) {
            List<QuotaAttItemValueStd> genValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.STANDARD)
                    .collect(Collectors.toList());
            if (genValueLeafNodeList.isEmpty()) {
                resItemValue.add(newGenValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                        qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, genValueLeafNodeList, line));
            }
        }
        if (changeCommonField || changeNoUseGenValue) {
            List<QuotaAttItemValueStd> noUseValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.EXCEEDING)
                    .collect(Collectors.toList());
            // With no upstream EXCEEDING node and an unchanged no-use value nothing is emitted, so
            // a date change does not create a no-use item that did not exist before.
            if (noUseValueLeafNodeList.isEmpty()) {
                if (changeNoUseGenValue) {
                    resItemValue.add(newNoUseValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                            qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
                }
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, noUseValueLeafNodeList, line));
            }
        }
        if (changeCommonField || changeOwnValue) {
            List<QuotaAttItemValueStd> noUseValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.DURATION_ENJOYMENT)
                    .collect(Collectors.toList());
            if (noUseValueLeafNodeList.isEmpty()) {
                resItemValue.add(newOwnValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                        qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, noUseValueLeafNodeList, line));
            }
        }
        // The own-overdraw value drives two item types: OVERDRAW_STANDARD and ENJOY_OVERDRAFT each
        // get their own upstream lookup and fresh-item fallback.
        if (changeCommonField || changeOwnOdValue) {
            List<QuotaAttItemValueStd> standOdValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_STANDARD)
                    .collect(Collectors.toList());
            if (standOdValueLeafNodeList.isEmpty()) {
                if (changeOwnOdValue) {
                    resItemValue.add(newStandOdValueItem(context, chainDate, matchedRule, attItemSpecData,
                            line, qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
                }
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, standOdValueLeafNodeList, line));
            }
            List<QuotaAttItemValueStd> ownOdValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.ENJOY_OVERDRAFT)
                    .collect(Collectors.toList());
            if (ownOdValueLeafNodeList.isEmpty()) {
                if (changeOwnOdValue) {
                    resItemValue.add(newOwnOdValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                            qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
                }
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, ownOdValueLeafNodeList, line));
            }
        }
        // The can-overdraw value follows the same rule: a fresh item only on a value change, an
        // upstream copy whenever a node exists.
        if (changeCommonField || changeCanBeOdValue) {
            List<QuotaAttItemValueStd> canBeOdValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_AVAILABLE)
                    .collect(Collectors.toList());
            if (canBeOdValueLeafNodeList.isEmpty()) {
                if (changeCanBeOdValue) {
                    resItemValue.add(newCanBeOdValueItem(context, chainDate, matchedRule, attItemSpecData,
                            line, qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
                }
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForGen(formulaRule, canBeOdValueLeafNodeList, line));
            }
        }
        // This category never looks for an upstream node: a positive invalidation value always
        // yields a fresh FM_CD_INVALID_VALUE_ITEM, even if the value did not change.
        if (CheckUtils.isPositive(line.getFmCdInvalidValue())) {
            resItemValue.add(newFmCdValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                    qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
        }
        return resItemValue;
    }

    /**
     * Carry-down phase: applies the carry-down, expiry and settlement values returned by the formula.
     */
    private List<QuotaAttItemValue> outputDataNodeForCD(QuotaContextStd context, QTFormulaContext qtFormulaContext,
                                                        LocalDate chainDate, FormulaRulePackage formulaRule, QTCalRule matchedRule, AttItemSpecData attItemSpecData,
                                                        List<QuotaAttItemValueStd> allQTLeafDataNodeList, QTLineDetail line, QTTieLineDetail formulaLine) {
        // Checks the formula's carry-down values against the line's current state, then writes
        // them and emits items. When called from doEvaluate, all three values arrive non-null
        // because checkAndResetFormulaResLineForCD has already turned nulls into zero. The
        // fallbacks to the line's own values therefore do not trigger on that path.
        List<QuotaAttItemValue> resItemValue = new ArrayList<>(16);
        boolean existPastValue = CheckUtils.isNonZero(line.getPastValue());
        boolean existCdValue = CheckUtils.isNonZero(line.getCarryDownedValue());
        boolean existSettlementValue = CheckUtils.isNonZero(line.getSettlementValue());
        // A line counts as carried down if it already has a non-zero carry-down, expiry,
        // settlement or depart value. It also counts if any leaf node of the file, not only of
        // this line, is a QUIT_DEPART node.
        boolean isCarryDown = existCdValue || existPastValue || existSettlementValue
                || CheckUtils.isNonZero(line.getDepartValue())
                || allQTLeafDataNodeList.stream().anyMatch(node ->
                node.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.QUIT_DEPART);

        boolean changeCdValue = CheckUtils.isNotEqual(line.getCarryDownedValue(), formulaLine.getCarryDownedValue());
        boolean changePastValue = CheckUtils.isNotEqual(line.getPastValue(), formulaLine.getPastValue());
        boolean changeSettlementValue = CheckUtils.isNotEqual(line.getSettlementValue(), formulaLine.getSettlementValue());

        BigDecimal newCdValue = formulaLine.getCarryDownedValue() != null ? formulaLine.getCarryDownedValue() : line.getCarryDownedValue();
        BigDecimal newPastValue = formulaLine.getPastValue() != null ? formulaLine.getPastValue() : line.getPastValue();
        BigDecimal newSettlementValue = formulaLine.getSettlementValue() != null ? formulaLine.getSettlementValue() : line.getSettlementValue();

        // A line that is not carried down may have these values changed only once its use end date
        // has passed. The comparison uses the wall clock, not the chain date. Example: with a use
        // end date tomorrow, a formula that sets an expiry value of 2 throws
        // QTFormulaEvaluator_28; with a use end date yesterday the change is accepted.
        if (!isCarryDown && (changeCdValue || changePastValue || changeSettlementValue)) {
            Date now = new Date();
            Date useEndDate = line.getUseEndDate();
            if (now.getTime() < useEndDate.getTime()) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u5bf9\u672a\u7ed3\u8f6c\u5b9a\u989d\u660e\u7ec6\u8bbe\u7f6e\u7ed3\u8f6c\u76f8\u5173\u503c\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_28", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
        }

        // A line that already has a settlement value must keep both carry-down and expiry at zero.
        // The combined case is tested first so it gets its own message (37) before the
        // single-value ones (38, 39).
        if (existSettlementValue) {
            if (CheckUtils.isNonZero(newCdValue) && CheckUtils.isNonZero(newPastValue)) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u5bf9\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u7684\u6570\u636e\u8bbe\u7f6e\u7ed3\u8f6c\u65f6\u957f\u4e0e\u8fc7\u671f\u5931\u6548\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_37", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
            if (CheckUtils.isNonZero(newCdValue)) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u5bf9\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u7684\u6570\u636e\u8bbe\u7f6e\u7ed3\u8f6c\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_38", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
            if (CheckUtils.isNonZero(newPastValue)) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u5bf9\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u7684\u6570\u636e\u8bbe\u7f6e\u8fc7\u671f\u5931\u6548\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_39", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
        }
        // Conversely, a line that already has a carry-down or expiry value cannot receive a
        // settlement value.
        if ((existCdValue || existPastValue) && CheckUtils.isNonZero(newSettlementValue)) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u5bf9\u7ed3\u8f6c\u7684\u6570\u636e\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                    "QTFormulaEvaluator_40", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                    context.getQuotaStepIdentity().getName()));
        }

        // A non-zero settlement requires both QuotaCrossManageOrgUtils.isCrossBo and
        // isCrossBoAndHasNextBo to hold for the context, and each failing condition has its own
        // message.
        if (CheckUtils.isNonZero(newSettlementValue)) {
            if (!QuotaCrossManageOrgUtils.isCrossBo(context)) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\uff0c\u56e0\u4e3a\u5f53\u524d\u671f\u95f4\u4e0b\u6ca1\u6709\u53d1\u751f\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7684\u53d8\u52a8\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_41", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
            if (!QuotaCrossManageOrgUtils.isCrossBoAndHasNextBo(context)) {
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\uff0c\u56e0\u4e3a\u5f53\u524d\u6863\u6848\u5e76\u975e\u88ab\u7ed3\u7b97\u6863\u6848\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_42", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                        context.getQuotaStepIdentity().getName()));
            }
        }

        // Changing the settlement together with carry-down or expiry is rejected, and the
        // three-way case is tested first so the most specific message wins. Changing carry-down
        // and expiry together without the settlement passes these checks.
        if (changeSettlementValue && changePastValue && changeCdValue) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u540c\u65f6\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\u3001\u7ed3\u8f6c\u65f6\u957f\u3001\u8fc7\u671f\u5931\u6548\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                    "QTFormulaEvaluator_36", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                    context.getQuotaStepIdentity().getName()));
        }
        if (changeSettlementValue && changeCdValue) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u540c\u65f6\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\u4e0e\u7ed3\u8f6c\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                    "QTFormulaEvaluator_34", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                    context.getQuotaStepIdentity().getName()));
        }
        if (changeSettlementValue && changePastValue) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u540c\u65f6\u8bbe\u7f6e\u8de8\u8003\u52e4\u7ba1\u7406\u7ec4\u7ec7\u7ed3\u7b97\u65f6\u957f\u4e0e\u8fc7\u671f\u5931\u6548\u65f6\u957f\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                    "QTFormulaEvaluator_35", "wtc-wtes-business", qtFormulaContext.getQtTypeNameCN(),
                    context.getQuotaStepIdentity().getName()));
        }

        // Values are written only after every check has passed, so a rejected formula leaves this
        // line unchanged.
        line.setCarryDownedValue(newCdValue);
        line.setPastValue(newPastValue);
        line.setSettlementValue(newSettlementValue);
        List<QuotaAttItemValueStd> lineAllLeafNodeList = allQTLeafDataNodeList.stream().filter(qtNode
                -> qtNode.getAttItemInstance().getQtDetailId() == line.getBid()).collect(Collectors.toList());
        // A changed value reuses an upstream leaf of the matching type when one exists and
        // otherwise builds a fresh item; unchanged values emit nothing.
        if (changeCdValue) {
            List<QuotaAttItemValueStd> genValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_DURATION)
                    .collect(Collectors.toList());
            if (genValueLeafNodeList.isEmpty()) {
                resItemValue.add(newCdValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                        qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForCD(formulaRule, genValueLeafNodeList, line));
            }
        }
        if (changePastValue) {
            List<QuotaAttItemValueStd> genValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.CARRYDOWN_EXPIRE)
                    .collect(Collectors.toList());
            if (genValueLeafNodeList.isEmpty()) {
                resItemValue.add(newPastValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                        qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForCD(formulaRule, genValueLeafNodeList, line));
            }
        }

        if (changeSettlementValue) {
            List<QuotaAttItemValueStd> genValueLeafNodeList = lineAllLeafNodeList.stream().filter(qtNode
                    -> qtNode.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.QUIT_SETTLEMENT)
                    .collect(Collectors.toList());
            if (genValueLeafNodeList.isEmpty()) {
                resItemValue.add(newSettlementValueItem(context, chainDate, matchedRule, attItemSpecData, line,
                        qtFormulaContext.getQtTypeNameCN(), context.getQuotaStepIdentity().getName(), formulaRule));
            } else {
                resItemValue.addAll(newDataNodeFromUpstreamForCD(formulaRule, genValueLeafNodeList, line));
            }
        }
        return resItemValue;
    }

    /**
     * Builds a fresh QUIT_SETTLEMENT item for the line's settlement value, using the settlement
     * attendance item of the carry-down config valid at the chain date. The cycle data comes from
     * the context's circle rest info and the file ids from the line. The item is attributed to the
     * formula rule under wtp_qtformularule.
     */
    private QuotaAttItemValue newSettlementValueItem(QuotaContextStd context, LocalDate chainDate,
                                                     QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                                     String stepName, FormulaRulePackage formulaRule) {
        QTCarryDown cdConfig =
                (QTCarryDown) matchedRule.getCarryDown().getVersionByDate(chainDate);
        // A rule without a carry-down version at the chain date cannot yield any carry-down item,
        // and every carry-down builder reports it with QTFormulaEvaluator_24.
        if (cdConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u7ed3\u8f6c\u914d\u7f6e\uff0c\u8bf7\u68c0\u67e5\u3002",
                    "QTFormulaEvaluator_24", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long settlementItemId = cdConfig.getSlmentAttItem();
        AttItemSpec settlementValueItem = attItemSpecData.getByBidAndDate(settlementItemId, chainDate);
        if (settlementValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, settlementItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), settlementValueItem,
                line.getSettlementValue(), AttitemUnitEnum.of(settlementValueItem.getUnit()),
                QuotaAttItemType.QUIT_SETTLEMENT, QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex(),
                context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        // As in every builder of this class, the status is derived from the line's status text and
        // orgEndDay is set to the chain date.
        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance)
                .matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }


    /**
     * Builds a CARRYDOWN_EXPIRE item for the line's expiry value. The attendance item is the
     * carry-down config's pass-duration item, or the carry-down item when no spec exists for the
     * pass-duration id at the chain date.
     */
    private QuotaAttItemValue newPastValueItem(QuotaContextStd context, LocalDate chainDate,
                                               QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                               String stepName, FormulaRulePackage formulaRule) {
        QTCarryDown cdConfig =
                (QTCarryDown) matchedRule.getCarryDown().getVersionByDate(chainDate);
        if (cdConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u7ed3\u8f6c\u914d\u7f6e\uff0c\u8bf7\u68c0\u67e5\u3002",
                    "QTFormulaEvaluator_24", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long passItemId = cdConfig.getPassDurationAttItem();
        AttItemSpec pastValueItem = attItemSpecData.getByBidAndDate(passItemId, chainDate);
        if (pastValueItem == null) {
            // fall back to the carry-down item
            passItemId = cdConfig.getCarryDownAttItem();
            pastValueItem = attItemSpecData.getByBidAndDate(passItemId, chainDate);
            // When the fallback also fails, both the log line and QTFormulaEvaluator_26 report the
            // carry-down item id, because passItemId has been reassigned.
            if (pastValueItem == null) {
                LOG.info("can not newPastValueItem, because not found attItem, passItemId:{}, chainDate:{}", passItemId, chainDate);
                throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                        "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, passItemId));

            }
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(
                line.getBid(),
                pastValueItem, line.getPastValue(),
                AttitemUnitEnum.of(pastValueItem.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE,
                QuotaDetailType.of(line.getSource()), line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds a CARRYDOWN_DURATION item for the line's carry-down value from the carry-down
     * config's carry-down attendance item.
     */
    private QuotaAttItemValue newCdValueItem(QuotaContextStd context, LocalDate chainDate, QTCalRule matchedRule,
                                             AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN, String stepName, FormulaRulePackage formulaRule) {
        QTCarryDown cdConfig =
                (QTCarryDown) matchedRule.getCarryDown().getVersionByDate(chainDate);
        if (cdConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u7ed3\u8f6c\u914d\u7f6e\uff0c\u8bf7\u68c0\u67e5\u3002",
                    "QTFormulaEvaluator_24", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        // A config whose carry-down method is QT_INVALID cannot produce this item, so a formula
        // that changes the carry-down value under such a config, with no upstream node to copy,
        // fails here.
        if (cdConfig.getCarryDownMethod() == QTCarryDownTypeEnum.QT_INVALID) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u7ed3\u8f6c\u914d\u7f6e\u7684\u7ed3\u8f6c\u65b9\u5f0f\u4e3a\u4e0d\u7ed3\u8f6c\uff0c\u65e0\u6cd5\u751f\u6210\u7ed3\u8f6c\u9879\u76ee\u3002",
                    "QTFormulaEvaluator_27", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long cdItemId = cdConfig.getCarryDownAttItem();
        AttItemSpec cdValueItem = attItemSpecData.getByBidAndDate(cdItemId, chainDate);
        if (cdValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, cdItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), cdValueItem,
                line.getCarryDownedValue(), AttitemUnitEnum.of(cdValueItem.getUnit()),
                QuotaAttItemType.CARRYDOWN_DURATION, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }


    /**
     * Copies each upstream leaf whose type matches a carry-down value that differs from the line's
     * new value; equal values and all other types are skipped without error. Each copy takes the
     * new value, the leaf's own spec and unit, and the line's four dates, then links the original
     * leaf as its only parent and is attributed to the formula rule. Example: a CARRYDOWN_EXPIRE
     * leaf holding 3, with a line past value of 1, yields one copy holding 1.
     */
    private List<QuotaAttItemValue> newDataNodeFromUpstreamForCD(FormulaRulePackage formulaRule,
                                                                 List<QuotaAttItemValueStd> lineLeafNodeList, QTLineDetail line) {
        List<QuotaAttItemValue> resItemValue = new ArrayList<>(16);
        for (QuotaAttItemValueStd lineLeafNode : lineLeafNodeList) {
            QuotaAttItemInstance leafItem = lineLeafNode.getAttItemInstance();
            QuotaAttItemType qtItemType = leafItem.getQuotaAttItemType();
            if (QuotaAttItemType.CARRYDOWN_DURATION == qtItemType) {
                BigDecimal newCdValue = line.getCarryDownedValue();
                BigDecimal leafItemValue = leafItem.getItemValue();
                if (CheckUtils.isNotEqual(newCdValue, leafItemValue)) {
                    QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                    QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                    attItemInstance.setItemValue(newCdValue);
                    attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                    attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                    attItemInstance.setQuotaAttItemType(qtItemType);
                    attItemInstance.setGenStartDate(line.getGenStartDate());
                    attItemInstance.setGenEndDate(line.getGenEndDate());
                    attItemInstance.setUseStartDate(line.getUseStartDate());
                    attItemInstance.setUseEndDate(line.getUseEndDate());

                    // the upstream leaf node becomes the parent of the copy
                    quotaAttItemValue.setParentDataNodes(
                            WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                    // The copy is attributed to the formula rule so the output shows this
                    // evaluator changed the value, while the parent link keeps the upstream
                    // origin.
                    quotaAttItemValue.resetEvaluationRule(
                            EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                    resItemValue.add(quotaAttItemValue);
                }
            } else if (QuotaAttItemType.CARRYDOWN_EXPIRE == qtItemType) {
                BigDecimal newPastValue = line.getPastValue();
                BigDecimal leafItemValue = leafItem.getItemValue();
                if (CheckUtils.isNotEqual(newPastValue, leafItemValue)) {
                    QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                    QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                    attItemInstance.setItemValue(newPastValue);
                    attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                    attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                    attItemInstance.setQuotaAttItemType(qtItemType);
                    attItemInstance.setGenStartDate(line.getGenStartDate());
                    attItemInstance.setGenEndDate(line.getGenEndDate());
                    attItemInstance.setUseStartDate(line.getUseStartDate());
                    attItemInstance.setUseEndDate(line.getUseEndDate());
                    quotaAttItemValue.setParentDataNodes(
                            WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                    quotaAttItemValue.resetEvaluationRule(
                            EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                    resItemValue.add(quotaAttItemValue);
                }
            } else if (QuotaAttItemType.QUIT_SETTLEMENT == qtItemType) {
                BigDecimal newSettlementValue = line.getSettlementValue();
                BigDecimal leafItemValue = leafItem.getItemValue();
                if (CheckUtils.isNotEqual(newSettlementValue, leafItemValue)) {
                    QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                    QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                    attItemInstance.setItemValue(newSettlementValue);
                    attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                    attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                    attItemInstance.setQuotaAttItemType(qtItemType);
                    attItemInstance.setGenStartDate(line.getGenStartDate());
                    attItemInstance.setGenEndDate(line.getGenEndDate());
                    attItemInstance.setUseStartDate(line.getUseStartDate());
                    attItemInstance.setUseEndDate(line.getUseEndDate());
                    quotaAttItemValue.setParentDataNodes(
                            WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                    quotaAttItemValue.resetEvaluationRule(
                            EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                    resItemValue.add(quotaAttItemValue);
                }
            }
        }
        return resItemValue;
    }

    /**
     * Builds an OVERDRAW_STANDARD item holding the line's own-overdraw value, using the over-time
     * item of the overdraw config valid at the chain date. A rule without an overdraw config, or
     * without a version at that date, is rejected with separate messages (20, 21).
     */
    private QuotaAttItemValue newStandOdValueItem(QuotaContextStd context, LocalDate chainDate,
                                                  QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line,
                                                  String qtTypeNameCN, String stepName, FormulaRulePackage formulaRule) {
        TimeSeqAvailableBo<QTOverDraw> overDrawBo = matchedRule.getOverDraw();
        if (overDrawBo == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u901a\u8fc7\u89c4\u5219\u5206\u5f55\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_20", "wtc-wtes-business", qtTypeNameCN, stepName));
        }
        QTOverDraw overDrawConfig = (QTOverDraw) overDrawBo.getVersionByDate(chainDate);
        if (overDrawConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_21", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long standOdItemId = overDrawConfig.getOverTimeAttItem();
        AttItemSpec standOdItem = attItemSpecData.getByBidAndDate(standOdItemId, chainDate);
        if (standOdItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, standOdItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), standOdItem,
                line.getOwnOdValue(), AttitemUnitEnum.of(standOdItem.getUnit()),
                QuotaAttItemType.OVERDRAW_STANDARD, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds the ENJOY_OVERDRAFT item. It resolves the same over-time attendance item and the same
     * own-overdraw value as newStandOdValueItem and differs only in item type.
     */
    private QuotaAttItemValue newOwnOdValueItem(QuotaContextStd context, LocalDate chainDate,
                                                QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                                String stepName, FormulaRulePackage formulaRule) {
        TimeSeqAvailableBo<QTOverDraw> overDrawBo = matchedRule.getOverDraw();
        if (overDrawBo == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u901a\u8fc7\u89c4\u5219\u5206\u5f55\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_20", "wtc-wtes-business", qtTypeNameCN, stepName));
        }
        QTOverDraw overDrawConfig = (QTOverDraw) overDrawBo.getVersionByDate(chainDate);
        if (overDrawConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_21", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long standOdItemId = overDrawConfig.getOverTimeAttItem();
        AttItemSpec standOdItem = attItemSpecData.getByBidAndDate(standOdItemId, chainDate);
        if (standOdItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, standOdItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), standOdItem,
                line.getOwnOdValue(), AttitemUnitEnum.of(standOdItem.getUnit()),
                QuotaAttItemType.ENJOY_OVERDRAFT, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds the OVERDRAW_AVAILABLE item from the overdraw config's can-overdraw item and the
     * line's canBeOd value, with the same config checks as the other overdraw builders.
     */
    private QuotaAttItemValue newCanBeOdValueItem(QuotaContextStd context, LocalDate chainDate,
                                                  QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                                  String stepName, FormulaRulePackage formulaRule) {
        TimeSeqAvailableBo<QTOverDraw> overDrawBo = matchedRule.getOverDraw();
        if (overDrawBo == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u901a\u8fc7\u89c4\u5219\u5206\u5f55\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_20", "wtc-wtes-business", qtTypeNameCN, stepName));
        }
        QTOverDraw overDrawConfig = (QTOverDraw) overDrawBo.getVersionByDate(chainDate);
        if (overDrawConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u900f\u652f\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_21", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long canBeOdItem = overDrawConfig.getCanOdValue();
        AttItemSpec standOdItem = attItemSpecData.getByBidAndDate(canBeOdItem, chainDate);
        if (standOdItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, canBeOdItem));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), standOdItem,
                line.getCanBeOdValue(), AttitemUnitEnum.of(standOdItem.getUnit()),
                QuotaAttItemType.OVERDRAW_AVAILABLE, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds the FM_CD_INVALID_VALUE_ITEM for the line's invalidation value. Its attendance item
     * is not configured on the rule: the unit of the first generation entry's enjoyment item
     * selects one of two predefined items, one for days and one for hours.
     */
    private QuotaAttItemValue newFmCdValueItem(QuotaContextStd context, LocalDate chainDate,
                                               QTCalRule matchedRule, AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                               String stepName, FormulaRulePackage formulaRule) {
        QTGenConfig genConfig =
                (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
        if (genConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_18", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        if (WTCCollections.isEmpty(genConfig.getQtGenConfigEntries())) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u4e2d\u5206\u5f55\u4e3a\u7a7a\u3002",
                    "QTFormulaEvaluator_19", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long ownValueItemId =
                genConfig.getQtGenConfigEntries().get(0).getEnjoyAttItem();
        AttItemSpec ownValueItem = attItemSpecData.getByBidAndDate(ownValueItemId, chainDate);
        if (ownValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, ownValueItemId));
        }
        // the invalidation item follows the unit of the enjoyment item
        long genAttItemId = 0L;
        // Example: an enjoyment item measured in hours picks PD_QT_FMCDINVALID_HOUR. For any other
        // unit the id stays 0, and the lookup below throws QTFormulaEvaluator_26 naming id 0 when
        // no spec exists for it.
        if (AttitemUnitEnum.DAY.getUnit().equals(ownValueItem.getUnit())) {
            genAttItemId = PreDataAttItem.PD_QT_FMCDINVALID_DAY;
        } else if (AttitemUnitEnum.HOUR.getUnit().equals(ownValueItem.getUnit())) {
            genAttItemId = PreDataAttItem.PD_QT_FMCDINVALID_HOUR;
        }
        AttItemSpec genValueItem = attItemSpecData.getByBidAndDate(genAttItemId, chainDate);
        if (genValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, genAttItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), genValueItem,
                line.getFmCdInvalidValue(), AttitemUnitEnum.of(genValueItem.getUnit()),
                QuotaAttItemType.FM_CD_INVALID_VALUE_ITEM, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds a DURATION_ENJOYMENT item from the first generation-config entry's enjoyment item and
     * the line's own value. Like every generation builder here, it consults only the first entry.
     */
    private QuotaAttItemValue newOwnValueItem(QuotaContextStd context, LocalDate chainDate, QTCalRule matchedRule,
                                              AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                              String stepName, FormulaRulePackage formulaRule) {
        QTGenConfig genConfig =
                (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
        if (genConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_18", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        if (WTCCollections.isEmpty(genConfig.getQtGenConfigEntries())) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u4e2d\u5206\u5f55\u4e3a\u7a7a\u3002",
                    "QTFormulaEvaluator_19", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long ownValueItemId =
                genConfig.getQtGenConfigEntries().get(0).getEnjoyAttItem();
        AttItemSpec genValueItem = attItemSpecData.getByBidAndDate(ownValueItemId, chainDate);
        if (genValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, ownValueItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), genValueItem,
                line.getOwnValue(), AttitemUnitEnum.of(genValueItem.getUnit()),
                QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds an AVAILABLE item from the first generation entry's usable item and the line's usable
     * value. doEvaluate uses it only as input to the overdraw deduction, never as a direct result.
     */
    private QuotaAttItemValue newUsableValueItem(QuotaContextStd context, LocalDate chainDate, QTCalRule matchedRule,
                                                 AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                                 String stepName, FormulaRulePackage formulaRule) {
        QTGenConfig genConfig =
                (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
        if (genConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_18", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        if (WTCCollections.isEmpty(genConfig.getQtGenConfigEntries())) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u4e2d\u5206\u5f55\u4e3a\u7a7a\u3002",
                    "QTFormulaEvaluator_19", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long usableItemId =
                genConfig.getQtGenConfigEntries().get(0).getUsableAttItem();
        AttItemSpec usableValueItem = attItemSpecData.getByBidAndDate(usableItemId, chainDate);
        if (usableValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, usableItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), usableValueItem,
                line.getUsableValue(), AttitemUnitEnum.of(usableValueItem.getUnit()),
                QuotaAttItemType.AVAILABLE, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds an EXCEEDING item for the line's no-use value. It resolves the same result attendance
     * item as newGenValueItem and differs from it only in value and item type.
     */
    private QuotaAttItemValue newNoUseValueItem(QuotaContextStd context, LocalDate chainDate, QTCalRule matchedRule,
                                                AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                                String stepName, FormulaRulePackage formulaRule) {
        QTGenConfig genConfig =
                (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
        if (genConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_18", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        if (WTCCollections.isEmpty(genConfig.getQtGenConfigEntries())) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u4e2d\u5206\u5f55\u4e3a\u7a7a\u3002",
                    "QTFormulaEvaluator_19", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long genValueItemId = genConfig.getQtGenConfigEntries().get(0).getResultAttItem();
        AttItemSpec genValueItem = attItemSpecData.getByBidAndDate(genValueItemId, chainDate);
        if (genValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, genValueItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), genValueItem,
                line.getNoUseGenValue(), AttitemUnitEnum.of(genValueItem.getUnit()),
                QuotaAttItemType.EXCEEDING, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Builds the STANDARD item for the line's generated value from the first generation entry's
     * result item. A missing config version, an empty entry list or a missing spec each throws a
     * KDBizException, which doEvaluate converts to a WtesException.
     */
    private QuotaAttItemValue newGenValueItem(QuotaContextStd context, LocalDate chainDate, QTCalRule matchedRule,
                                              AttItemSpecData attItemSpecData, QTLineDetail line, String qtTypeNameCN,
                                              String stepName, FormulaRulePackage formulaRule) {
        QTGenConfig genConfig =
                (QTGenConfig) matchedRule.getGenConfig().getVersionByDate(chainDate);
        if (genConfig == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u3002",
                    "QTFormulaEvaluator_18", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        if (WTCCollections.isEmpty(genConfig.getQtGenConfigEntries())) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u7684\u5b9a\u989d\u751f\u6210\u914d\u7f6e\u4e2d\u5206\u5f55\u4e3a\u7a7a\u3002",
                    "QTFormulaEvaluator_19", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate));
        }
        long genValueItemId = genConfig.getQtGenConfigEntries().get(0).getResultAttItem();
        AttItemSpec genValueItem = attItemSpecData.getByBidAndDate(genValueItemId, chainDate);
        if (genValueItem == null) {
            throw new KDBizException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u65e0\u6cd5\u6839\u636e\u65e5\u671f[%3$s]\u627e\u5230\u8003\u52e4\u9879\u76ee[%4$s]\u3002",
                    "QTFormulaEvaluator_26", "wtc-wtes-business", qtTypeNameCN, stepName, chainDate, genValueItemId));
        }
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), genValueItem,
                line.getGenValue(), AttitemUnitEnum.of(genValueItem.getUnit()),
                QuotaAttItemType.STANDARD, QuotaDetailType.of(line.getSource()),
                line.getQtTypeId(), context.getCircleRestVo().getCycSetId(),
                context.getCircleRestVo().getIndex(), context.getCircleRestVo().getAssignDate(),
                line.getGenStartDate(), line.getGenEndDate(), line.getUseStartDate(), line.getUseEndDate(),
                line.getCrossStartdate(), line.getCrossEnddate());

        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setOrgEndDay(chainDate);
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        return QuotaAttItemValue.builder().attItemInstance(attItemInstance).matchedRule(matchedRule)
                .evaluationRule(EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"))
                .build();
    }

    /**
     * Variant that rejects AVAILABLE leaves: it passes false, so such a leaf would throw
     * IllegalArgumentException.
     */
    private List<QuotaAttItemValue> newDataNodeFromUpstreamForGen(FormulaRulePackage formulaRule,
                                                                  List<QuotaAttItemValueStd> lineLeafNodeList, QTLineDetail line) {
        return newDataNodeFromUpstreamForGen(formulaRule, lineLeafNodeList, line, false);
    }

    /**
     * Copies each upstream leaf whose dates, status or value differ from the line. The copy gets
     * the new value, the leaf's spec and unit, the item type and the line's dates, and is linked
     * to the original as its parent. AVAILABLE is handled only when isAfterAdjPhase is true, and
     * any unsupported type throws instead of being skipped.
     */
    private List<QuotaAttItemValue> newDataNodeFromUpstreamForGen(FormulaRulePackage formulaRule,
                                                                  List<QuotaAttItemValueStd> lineLeafNodeList, QTLineDetail line, boolean isAfterAdjPhase) {
        List<QuotaAttItemValue> resItemValue = new ArrayList<>(16);
        for (QuotaAttItemValueStd lineLeafNode : lineLeafNodeList) {
            QuotaAttItemInstance leafItem = lineLeafNode.getAttItemInstance();
            QuotaAttItemType qtItemType = leafItem.getQuotaAttItemType();
            // Unlike the isSameDate tests in outputDataNodeForGen, these use Date.equals, so any
            // difference in the stored time also counts. The leaf's dates and status must be
            // non-null, and the status is compared by its code against the line's status text.
            boolean commonFieldMdf = !leafItem.getUseStartDate().equals(line.getUseStartDate())
                    || !leafItem.getUseEndDate().equals(line.getUseEndDate())
                    || !leafItem.getGenStartDate().equals(line.getGenStartDate())
                    || !leafItem.getGenEndDate().equals(line.getGenEndDate())
                    || !leafItem.getStatus().getCode().equals(line.getBusstatus());
            BigDecimal leafItemValue = leafItem.getItemValue();
            if (QuotaAttItemType.STANDARD == qtItemType) {
                BigDecimal newGenValue = line.getGenValue();
                // Example: a leaf value of 8, a line gen value of 8 and identical dates skip the
                // leaf; a moved end date with the same 8 still produces a copy.
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newGenValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newGenValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                // the upstream leaf node becomes the parent of the copy
                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.DURATION_ENJOYMENT == qtItemType) {
                BigDecimal newOwnValue = line.getOwnValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newOwnValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newOwnValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.AVAILABLE == qtItemType && isAfterAdjPhase) {
                BigDecimal newUsableValue = line.getUsableValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newUsableValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newUsableValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.OVERDRAW_STANDARD == qtItemType) {
                BigDecimal newOwnOdValue = line.getOwnOdValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newOwnOdValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newOwnOdValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.ENJOY_OVERDRAFT == qtItemType) {
                BigDecimal newOwnOdValue = line.getOwnOdValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newOwnOdValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newOwnOdValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.OVERDRAW_AVAILABLE == qtItemType) {
                BigDecimal newCanBeOdValue = line.getCanBeOdValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newCanBeOdValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newCanBeOdValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else if (QuotaAttItemType.EXCEEDING == qtItemType) {
                BigDecimal newNoUseValue = line.getNoUseGenValue();
                if (!commonFieldMdf && !CheckUtils.isNotEqual(newNoUseValue, leafItemValue)) {
                    continue;
                }
                QuotaAttItemValue quotaAttItemValue = lineLeafNode.unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                attItemInstance.setItemValue(newNoUseValue);
                attItemInstance.setAttItemSpec(leafItem.getAttItemSpec());
                attItemInstance.setUntil(AttitemUnitEnum.of(leafItem.getAttItemSpec().getUnit()));
                attItemInstance.setQuotaAttItemType(qtItemType);
                attItemInstance.setGenStartDate(line.getGenStartDate());
                attItemInstance.setGenEndDate(line.getGenEndDate());
                attItemInstance.setUseStartDate(line.getUseStartDate());
                attItemInstance.setUseEndDate(line.getUseEndDate());

                quotaAttItemValue
                        .setParentDataNodes(WTCCollections.modifiableList((QuotaDataNodeStd) lineLeafNode));
                quotaAttItemValue.resetEvaluationRule(
                        EvaluationRuleModel.of(formulaRule.getId(), "wtp_qtformularule"));
                resItemValue.add(quotaAttItemValue);
            } else {
                // Every caller in this class passes a list already filtered to one supported type,
                // so this branch is reached only for a type with no case above.
                throw new IllegalArgumentException();
            }
        }
        return resItemValue;
    }

    /**
     * Removes the current lines whose id is not returned by the formula; formula lines with id 0 are new lines.
     */
    private void delCurLine(QTTieLineDetail[] formulaCalResLine, List<QTLineDetail> curLineDetails) {
        Set<Long> remainID = Arrays.stream(formulaCalResLine).map(QTTieLineDetail::getBid)
                .filter(ele -> ele != 0).collect(Collectors.toSet());
        curLineDetails.removeIf(ele -> !remainID.contains(ele.getBid()));
    }

    /**
     * Carry-down phase: the formula may neither add nor remove lines, and ids must be unique.
     */
    private void checkAndResetFormulaResLineForCD(QTTieLineDetail[] formulaCalResLine, List<QTLineDetail> curLineList,
                                                  String qtTypeNameCN, String stepName, String phaseName) {
        // The carry-down formula must return exactly as many rows as there are current lines.
        // Together with the bid checks below, this makes the returned rows the current lines in
        // any order. Example: for current bids {5, 6}, rows {6, 5} pass, {5, 7} fails with
        // QTFormulaEvaluator_23, and {5, 5} fails as row 2 duplicating row 1.
        if (formulaCalResLine.length != curLineList.size()) {
            throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u6267\u65b0\u589e/\u5220\u9664\u6570\u636e\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                    "QTFormulaEvaluator_22", "wtc-wtes-business", qtTypeNameCN, phaseName));
        }
        Set<Long> allowOccurId = curLineList.stream().map(ele -> ele.getBid()).collect(Collectors.toSet());
        // Maps each bid to the index where it first appeared, so a duplicate message can name both
        // rows, reported 1-based.
        Map<Long, Integer> formulaLineId2IdxMap = new HashMap<>(formulaCalResLine.length);
        for (int i = 0; i < formulaCalResLine.length; i++) {
            long bid = formulaCalResLine[i].getBid();
            if (bid == 0L) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u6267\u65b0\u589e\u6570\u636e\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_23", "wtc-wtes-business", qtTypeNameCN, phaseName));
            }
            if (!allowOccurId.contains(bid)) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u9636\u6bb5\u201c%2$s\u201d\u4e0d\u5141\u8bb8\u6267\u65b0\u589e\u6570\u636e\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_23", "wtc-wtes-business", qtTypeNameCN, phaseName));
            }
            Integer preIdx = formulaLineId2IdxMap.get(bid);
            if(preIdx != null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201cID\u201d\u503c\u4e0e\u7b2c%4$s\u91cd\u590d\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_13", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, preIdx + 1));
            }
            formulaLineId2IdxMap.put(bid, i);
        }
        // Nulls become zero, so a row that omits one of these values sets it to zero on the line
        // instead of keeping the line's current value.
        for (QTTieLineDetail obj : formulaCalResLine) {
            if (obj.getCarryDownedValue() == null) {
                obj.setCarryDownedValue(BigDecimal.ZERO);
            }
            if (obj.getPastValue() == null) {
                obj.setPastValue(BigDecimal.ZERO);
            }
            if (obj.getSettlementValue() == null) {
                obj.setSettlementValue(BigDecimal.ZERO);
            }
        }
    }

    /**
     * Generation phase: validates the formula lines, fills in defaults and resolves each line's source.
     *
     * @param formulaCalResLine      lines returned by the formula
     * @param curLineList            current lines
     * @param lastCalFormulaLineList formula lines produced by the previous calculation
     */
    private void checkAndResetFormulaResLineForGen(QTTieLineDetail[] formulaCalResLine, List<QTLineDetail> curLineList,
                                                   List<QTLineDetail> lastCalFormulaLineList, String qtTypeNameCN, String stepName) {
        // With no rows there is nothing to validate; doEvaluate then removes every current line
        // through delCurLine.
        if (formulaCalResLine.length == 0) {
            return;
        }
        // Only non-zero bids must be unique; any number of id-0 rows may appear, each becoming a
        // separate new line.
        Map<Long, Integer> formulaLineId2IdxMap = new HashMap<>(formulaCalResLine.length);
        // non-zero ids must be unique
        for (int i = 0; i < formulaCalResLine.length; i++) {
            long bid = formulaCalResLine[i].getBid();
            if (bid == 0) {
                continue;
            }
            Integer preIdx = formulaLineId2IdxMap.get(bid);
            if(preIdx != null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201cID\u201d\u503c\u4e0e\u7b2c%4$s\u91cd\u590d\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_13", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, preIdx + 1));
            }
            formulaLineId2IdxMap.put(bid, i);
        }
        // Every date is truncated to the start of its day and must not be after the bound from
        // WTCDateUtils.getMaxEndDate; the bound is also formatted for the error messages.
        Date maxAllowDate = WTCDateUtils.getMaxEndDate();
        String maxAllowDateStr =WTCDateUtils.date2Str(maxAllowDate, "yyyy-MM-dd");
        // Both maps keep the last entry on a repeated bid, so building them cannot fail on
        // duplicates.
        Map<Long, QTLineDetail> lastCalFormulaLineMap = lastCalFormulaLineList.stream()
                .collect(Collectors.toMap(QTLineDetail::getBid, ele -> ele, (o1, o2) -> o2));
        Map<Long, QTLineDetail> curLineMap = curLineList.stream()
                .collect(Collectors.toMap(QTLineDetail::getBid, ele -> ele, (o1, o2) -> o2));
        // Messages report row numbers as i + 1. The checks run in a fixed order per row and stop
        // at the first failure, so earlier rows may already be normalised when a later row is
        // rejected.
        for (int i = 0; i < formulaCalResLine.length; i++) {
            QTTieLineDetail obj = formulaCalResLine[i];
            if (obj.getGenStartDate() == null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u5f00\u59cb\u65e5\u671f\u201d\u7684\u503c\u7f3a\u5931\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_1", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1));
            }
            obj.setGenStartDate(WTCDateUtils.getZeroDate(obj.getGenStartDate()));
            if (obj.getGenStartDate().after(maxAllowDate)) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u5f00\u59cb\u65e5\u671f\u201d\u7684\u503c\u8d85\u8fc7\u6240\u5141\u8bb8\u7684\u6700\u5927\u503c\uff08%4$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_30", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, maxAllowDateStr));
            }
            if (obj.getGenEndDate() == null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u7ed3\u675f\u65e5\u671f\u201d\u7684\u503c\u7f3a\u5931\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_2", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1));
            }
            obj.setGenEndDate(WTCDateUtils.getZeroDate(obj.getGenEndDate()));
            if (obj.getGenEndDate().after(maxAllowDate)) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u7ed3\u675f\u65e5\u671f\u201d\u7684\u503c\u8d85\u8fc7\u6240\u5141\u8bb8\u7684\u6700\u5927\u503c\uff08%4$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_31", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, maxAllowDateStr));
            }
            // Equal start and end dates are allowed; only an end before the start fails.
            if (obj.getGenStartDate().getTime() > obj.getGenEndDate().getTime()) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u751f\u6210\u7ed3\u675f\u65e5\u671f\u201d\u7684\u503c\uff08%4$s\uff09\u65e9\u4e8e\u201c\u751f\u6210\u5f00\u59cb\u65e5\u671f\u201d\u7684\u503c\uff08%5$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_3", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1,
                        WTCDateUtils.date2Str(obj.getGenEndDate(), "yyyy-MM-dd"),
                        WTCDateUtils.date2Str(obj.getGenStartDate(), "yyyy-MM-dd")));
            }

            // A missing use period defaults to the generation period after truncation, so a row
            // with only generation dates can be used over the same days.
            if (obj.getUseStartDate() == null) {
                obj.setUseStartDate(obj.getGenStartDate());
            } else {
                obj.setUseStartDate(WTCDateUtils.getZeroDate(obj.getUseStartDate()));
                if (obj.getUseStartDate().after(maxAllowDate)) {
                    throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u4f7f\u7528\u5f00\u59cb\u65e5\u671f\u201d\u7684\u503c\u8d85\u8fc7\u6240\u5141\u8bb8\u7684\u6700\u5927\u503c\uff08%4$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                            "QTFormulaEvaluator_32", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, maxAllowDateStr));
                }
            }

            if (obj.getUseEndDate() == null) {
                obj.setUseEndDate(obj.getGenEndDate());
            } else {
                obj.setUseEndDate(WTCDateUtils.getZeroDate(obj.getUseEndDate()));
                if (obj.getUseEndDate().after(maxAllowDate)) {
                    throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u4f7f\u7528\u7ed3\u675f\u65e5\u671f\u201d\u7684\u503c\u8d85\u8fc7\u6240\u5141\u8bb8\u7684\u6700\u5927\u503c\uff08%4$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                            "QTFormulaEvaluator_33", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, maxAllowDateStr));
                }
            }
            if (obj.getUseStartDate().getTime() > obj.getUseEndDate().getTime()) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u4f7f\u7528\u7ed3\u675f\u65e5\u671f\u201d\u7684\u503c\uff08%4$s\uff09\u65e9\u4e8e\u201c\u4f7f\u7528\u5f00\u59cb\u65e5\u671f\u201d\u7684\u503c\uff08%5$s\uff09\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_4", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1,
                        WTCDateUtils.date2Str(obj.getUseEndDate(), "yyyy-MM-dd"),
                        WTCDateUtils.date2Str(obj.getUseStartDate(), "yyyy-MM-dd")));
            }
            // The generated value is the only mandatory amount; the others default from it or to
            // zero. Example: gen 8 with own, ownOd and noUse all null becomes own 8, ownOd 0 and
            // noUse 0.
            if (obj.getGenValue() == null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u6807\u51c6\u65f6\u957f\u201d\u7684\u503c\u7f3a\u5931\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_5", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1));
            }

            if (CheckUtils.isNegative(obj.getGenValue())) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u6807\u51c6\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u5c0f\u4e8e0\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_6", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getGenValue()));
            }
            if (obj.getNoUseGenValue() == null) {
                obj.setNoUseGenValue(BigDecimal.ZERO);
            } else if (CheckUtils.isNegative(obj.getNoUseGenValue())) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u8d85\u989d\u751f\u6210\u4e0d\u53ef\u7528\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u5c0f\u4e8e0\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_29", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getNoUseGenValue()));
            }
            // The own value defaults to the already validated generated value, so the negative
            // check below in practice only rejects an explicit own value.
            if (obj.getOwnValue() == null) {
                obj.setOwnValue(obj.getGenValue());
            }
            if (CheckUtils.isNegative(obj.getOwnValue())) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u4eab\u6709\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u5c0f\u4e8e0\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_7", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getOwnValue()));
            }
            if (obj.getOwnOdValue() == null) {
                obj.setOwnOdValue(BigDecimal.ZERO);
            }
            if (CheckUtils.isNegative(obj.getOwnOdValue())) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u6807\u51c6\u900f\u652f\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u5c0f\u4e8e0\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_9", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getOwnOdValue()));
            }
            if (CheckUtils.isNegative(obj.getOwnValue()) && CheckUtils.isPositive(obj.getOwnOdValue())) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u4eab\u6709\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u4e3a\u8d1f\uff0c\u4f46\u201c\u6807\u51c6\u900f\u652f\u65f6\u957f\u201d\u7684\u503c\uff08%5$s\uff09\u4e3a\u6b63\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_14", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getOwnValue(), obj.getOwnOdValue()));
            }
            // A missing status text defaults to the localized effective text for the current
            // language. Any text that does not parse to a status is rejected, and the message
            // lists the two accepted texts.
            if (obj.getBusstatus() == null) {
                obj.setBusstatus(QTFormulaKDString.EFFECT_STR.loadKDStringByLang(QTFormulaUtils.getLang()));
            }
            if (obj.getQTLineDetailBusStatus() == null) {
                throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u72b6\u6001\u201d\u7684\u503c\uff08%4$s\uff09\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u5141\u8bb8\u586b\u5199\u7684\u503c\uff1a%5$s\u3001%6$s\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                        "QTFormulaEvaluator_10", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getBusstatus(),
                        QTFormulaKDString.EFFECT_STR.loadKDStringByLang(QTFormulaUtils.getLang()),
                        QTFormulaKDString.IN_EFFECT_STR.loadKDStringByLang(QTFormulaUtils.getLang())));
            }
            // The source is resolved before the invalidation check because that check depends on
            // it. A current line keeps its source, a previous formula line keeps its own, and an
            // id-0 row gets the FORMULA code.
            QTLineDetail curLine = curLineMap.get(obj.getBid());
            if (curLine != null) {
                obj.setSource(curLine.getSource());
            } else if (obj.getBid() != 0) {
                // a non-zero id that is not a current line must come from the previous formula run
                QTLineDetail lastCalFormulaLine = lastCalFormulaLineMap.get(obj.getBid());
                if (lastCalFormulaLine == null) {
                    throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u65b0\u589e\u7684\u5b9a\u989d\u660e\u7ec6\u201cID\u201d\u5b57\u6bb5\u4e0d\u5141\u8bb8\u8bbe\u7f6e\u975e0\u503c\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                            "QTFormulaEvaluator_12", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1));
                }
                obj.setSource(lastCalFormulaLine.getSource());
            } else {
                obj.setSource(QuotaDetailType.FORMULA.code);
            }
            // The invalidation value defaults to zero. A positive value is allowed only on lines
            // whose source is PRE_PERIOD_CARRY_DOWN, and it may be neither negative nor larger
            // than the own value, which was defaulted above. Example: on such a line with own 5,
            // an invalidation of 6 is rejected with QTFormulaEvaluator_103.
            if(obj.getFmCdInvalidValue() == null) {
                obj.setFmCdInvalidValue(BigDecimal.ZERO);
            } else {
                if(!QuotaDetailType.PRE_PERIOD_CARRY_DOWN.code.equals(obj.getSource())
                        && CheckUtils.isPositive(obj.getFmCdInvalidValue())) {
                    throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u7ed3\u8f6c\u5931\u6548\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ea\u80fd\u5bf9\u201c\u6765\u6e90\u201d\u4e3a\u201c\u5f80\u671f\u7ed3\u8f6c\u201d\u7684\u5b9a\u989d\u660e\u7ec6\u8bbe\u7f6e\u201c\u7ed3\u8f6c\u5931\u6548\u65f6\u957f\u201d\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                            "QTFormulaEvaluator_102", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getFmCdInvalidValue()));
                }
                if(CheckUtils.isNegative(obj.getFmCdInvalidValue())
                        || CheckUtils.isLarge(obj.getFmCdInvalidValue(), obj.getOwnValue())) {
                    throw new WtesException(ResManager.loadKDString("\u8ba1\u7b97\u201c%1$s\u201d\u65f6\uff0c\u6838\u7b97\u6b65\u9aa4\u201c%2$s\u201d\u8fd4\u56de\u7684\u6838\u7b97\u7ed3\u679c\u4e2d\uff0c\u7b2c%3$s\u884c\u7684\u201c\u7ed3\u8f6c\u5931\u6548\u65f6\u957f\u201d\u7684\u503c\uff08%4$s\uff09\u8bbe\u7f6e\u5931\u8d25\uff0c\u4e0d\u80fd\u8f93\u5165\u8d1f\u6570\u4e14\u4e0d\u80fd\u5927\u4e8e\u5f53\u524d\u5b9a\u989d\u660e\u7ec6\u201c\u4eab\u6709\u65f6\u957f\u201d\uff0c\u8bf7\u8c03\u6574\u516c\u5f0f\u540e\u91cd\u8bd5\u3002",
                            "QTFormulaEvaluator_103", "wtc-wtes-business", qtTypeNameCN, stepName, i + 1, obj.getFmCdInvalidValue()));
                }
            }
        }
    }

    /**
     * Picks the formula rule for the chain date. When the plan's setRuleWay equals "2", ignoring
     * case, the rule comes from PolicyResultHelp's rule-engine lookup; otherwise it is the plan's
     * own rule version at that date. Either path may yield null, which doEvaluate treats as no
     * match.
     */
    private FormulaRulePackage getFormulaRule(QuotaContextStd context, FormulaPlanPackage formulaPlan, FormulaService formulaService) {
        LocalDate chainDate = context.getChainDate();
        FormulaRulePackage formulaRule;
        if (HRStringUtils.equalsIgnoreCase("2", formulaPlan.getSetRuleWay())) {
            formulaRule = PolicyResultHelp.getFormulaRuleEngineRule(context, formulaPlan, chainDate);
        } else {
            formulaRule = (FormulaRulePackage)
                    formulaPlan.getRule().getVersionByDate(chainDate);
        }
        return formulaRule;
    }

}
