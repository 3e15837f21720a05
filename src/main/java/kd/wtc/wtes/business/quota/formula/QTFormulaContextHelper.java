/*
 * Builds the QTFormulaContext that quota formulas read from, and stores and reads per-line
 * cross-organisation data in the quota context. The data is kept as LINE-scoped context variables
 * under keys made from the current DetailLogicKey index key plus a suffix. The cache methods must
 * therefore run under the same current key before genQTFormulaContext reads the data back.
 * genQTFormulaContext first checks for a cycle, a current key and a calculation rule. It then
 * fills in the current-cycle lines, the lines already stored in the quota pool, the cycle year,
 * index and dates, the preceding cycle's data, and the cross-organisation flags and lines.
 */
package kd.wtc.wtes.business.quota.formula;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.model.QuotaType;
import kd.wtc.wtes.business.quota.model.QuotaTypeTable;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtp.business.cumulate.formula.QTFOAffiliateAdminOrg;
import kd.wtc.wtp.business.cumulate.formula.QTTieLineDetail;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @description : 工具
 */
public final class QTFormulaContextHelper {

    private static final Log LOG = LogFactory.getLog(QTFormulaContextHelper.class);


    /**
     * Stores each line already wrapped as a QTTieLineDetail, so getCrossOrgBeforeResultLine can
     * return the list as an array without converting again. A null or empty list writes nothing,
     * which leaves any earlier value under this key in place.
     */
    public static void cacheCrossOrgSomeThing(QuotaContextStd context, List<QTLineDetail> lineList) {
        if (null == lineList || lineList.isEmpty()) {
            return;
        }
        context.setVariable(context.getCurDetailLogicKey().getIndexKey() + "_" + "QE_CROSS_ORG_BEFORE_RESULT_LINE",
                lineList.stream().map(QTTieLineDetail::new).collect(Collectors.toList()), VScope.LINE);
    }

    /**
     * Reads what cacheCrossOrgSomeThing stored under the current key. It returns an empty array
     * rather than null when nothing was cached, so formula code can use the length directly.
     */
    public static QTTieLineDetail[] getCrossOrgBeforeResultLine(QuotaContextStd context) {
        List<QTTieLineDetail> list = context.getVariable(context.getCurDetailLogicKey().getIndexKey() + "_" + "QE_CROSS_ORG_BEFORE_RESULT_LINE",
                VScope.LINE);
        if (null == list || list.isEmpty()) {
            return new QTTieLineDetail[0];
        }
        return list.toArray(new QTTieLineDetail[0]);
    }

    /**
     * Keeps the raw time-sequence entries, which are converted only on read in
     * getCrossAffiliateAdminOrgInfoArr. Null or empty input writes nothing.
     */
    public static void cacheCrossAffiliateAdminOrgArr(QuotaContextStd context, List<TimeSeqInfoImpl> allAffiliateAdminOrg) {
        if (null == allAffiliateAdminOrg || allAffiliateAdminOrg.isEmpty()) {
            return;
        }
        context.setVariable(context.getCurDetailLogicKey().getIndexKey() + "_" + "QE_CROSS_AFFILIATE_ADMIN_ORG_INFO",
                allAffiliateAdminOrg, VScope.LINE);
    }

    public static QTFOAffiliateAdminOrg[] getCrossAffiliateAdminOrgInfoArr(QuotaContextStd context) {
        String key = context.getCurDetailLogicKey().getIndexKey() + "_" + "QE_CROSS_AFFILIATE_ADMIN_ORG_INFO";
        List<TimeSeqInfoImpl> list = context.getVariable(key,
                VScope.LINE);
        if (null == list || list.isEmpty()) {
            return new QTFOAffiliateAdminOrg[0];
        }
        // Each entry becomes a QTFOAffiliateAdminOrg built from its number and its getBsed date,
        // and that same date is passed for both date arguments.
        return list.stream().map(ele -> new QTFOAffiliateAdminOrg(ele.getNumber(), ele.getBsed(), ele.getBsed())).toArray(QTFOAffiliateAdminOrg[]::new);
    }

    /**
     * Throws a KDBizException when the context has no cycle, no current DetailLogicKey or no
     * matched calculation rule. Otherwise every field is filled from the context, except the
     * preceding-cycle fields, which are skipped when the cycle has no predecessor.
     */
    public static QTFormulaContext genQTFormulaContext(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环。", "QTDurationDeductionEvaluator_3", "wtc-wtes-business"));
        }

        DetailLogicKey curDetailLogicKey = context.getCurDetailLogicKey();
        if (curDetailLogicKey == null) {
            LOG.warn("上下文缺少核心信息:QTTypeId={},AttSubjectEntry={},CircleRestVo={}", context.getQuotaTypeId(),
                    context.getAttSubjectEntry(), context.getCircleRestVo());
            throw new KDBizException(ResManager.loadKDString("上下文缺少核心信息。", "QTGenFormulaEvaluator_1", "wtc-wtes-business"));
        }

        // 获取计算规则
        QTCalRule qtCalRule;
        // Without data nodes, the rule is read from the LINE variable named "rule" plus the index
        // key. With data nodes, only the first node's matched rule is used, and it serves all of
        // them.
        if (CollectionUtils.isEmpty(dataNodes)) {
            LOG.debug("QTDeductEvaluatorHelper not found dataNodes");
            String rule = "rule" + curDetailLogicKey.getIndexKey();
            qtCalRule = context.getVariable(rule, VScope.LINE);
        } else {
            qtCalRule = dataNodes.get(0).getMatchedRule();
        }
        if (qtCalRule == null) {
            throw new KDBizException(ResManager.loadKDString(
                    "未匹配“定额规则”下的计算规则，请检查“考勤档案”下“定额方案”内的“定额规则”的配置项。",
                    "QTDurationDeductionEvaluator_1", "wtc-wtes-business"));
        }
        // The Chinese type name comes from the quota type table by the key's type id. The type
        // number comes from the generation-config version in effect on the context's chain date.
        QuotaTypeTable qtTypeTable = (QuotaTypeTable) context.getInitParam("QT_TYPE");
        QuotaType chineseQTType = qtTypeTable.getQuotaTypeById(curDetailLogicKey.getQtTypeId());
        TimeSeqAvailableBo<QTGenConfig> genConfigSeqBo = qtCalRule.getGenConfig();
        LocalDate chainDate = context.getChainDate();
        QTGenConfig genConfigVersion = genConfigSeqBo.getVersionByDate(chainDate);
        QTType qtType = genConfigVersion.getQtType();

        // The current-cycle lines are the LINE variable stored under the bare index key. A missing
        // variable gives an empty array rather than null, so the length set below is always the
        // array's length.
        List<QTLineDetail> qtLineDetails = context.getVariable(curDetailLogicKey.getIndexKey(), VScope.LINE);
        QTTieLineDetail[] curLineArr = getCurFormulaLineArr(qtLineDetails);
        // Lines already stored for the same attendance file, quota type, cycle and cycle index are
        // read from the quota pool.
        QTTieLineDetail[] curOldLineArr = getCurOldFormulaLineArr(context, curDetailLogicKey.getQtTypeId(),
                curDetailLogicKey.getCycleId(), curDetailLogicKey.getCycleIndex(), curDetailLogicKey.getAttFileBoId());

        QTFormulaContext formulaContext = new QTFormulaContext();
        formulaContext.setCurFormulaLineArr(curLineArr);
        formulaContext.setCurOldFormulaLineArr(curOldLineArr);
        formulaContext.setCurFormulaLineArrLen(curLineArr != null ? curLineArr.length : 0);
        formulaContext.setQtTypeNameCN(chineseQTType.getCnName());
        formulaContext.setQtTypeNumber(qtType.getNumber());
        formulaContext.setCurCycYear(getYearOfCircleOwnDate(circleRestVo));
        formulaContext.setCurCycIndex(circleRestVo.getIndex());
        formulaContext.setCurCycStartDate(circleRestVo.getStartDate());
        // End dates pass through WTCDateUtils.getZeroDate, while start dates are used as they are
        // stored.
        formulaContext.setCurCycEndDate(WTCDateUtils.getZeroDate(circleRestVo.getEndDate()));

        CircleRestVo preCircleRestVo = circleRestVo.getPreCircleRestVo();
        // The preceding-cycle fields are set only when the cycle links to a previous one.
        if (null != preCircleRestVo) {
            QTTieLineDetail[] preFormulaLineArr = getPreFormulaLineArr(context);
            formulaContext.setPreFormulaLineArr(preFormulaLineArr);
            formulaContext.setPreFormulaLineArrLen(preFormulaLineArr != null ? preFormulaLineArr.length : 0);
            formulaContext.setPreCycYear(getYearOfCircleOwnDate(preCircleRestVo));
            formulaContext.setPreCycIndex(preCircleRestVo.getIndex());
            formulaContext.setPreCycStartDate(preCircleRestVo.getStartDate());
            formulaContext.setPreCycEndDate(WTCDateUtils.getZeroDate(preCircleRestVo.getEndDate()));
        }

        // 跨组织 相关
        boolean crossBo = QuotaCrossManageOrgUtils.isCrossBo(context);
        formulaContext.setCrossOrg(crossBo);
        if (crossBo) {
            formulaContext.setCrossOrgBeforeResultLine(getCrossOrgBeforeResultLine(context));
        }
        // 跨行政组织信息
        formulaContext.initByCrossAffiliateAdminOrgArr(getCrossAffiliateAdminOrgInfoArr(context));
        formulaContext.setAttFileBoId(QuotaContextUtil.getAttFileModle(context).getBid());
        formulaContext.setQtCalRule(qtCalRule);
        formulaContext.setQtType(qtType);
        formulaContext.setCurCircle(circleRestVo);
        return formulaContext;
    }

    /**
     * Picks the date the cycle belongs to from its assign type: type A uses the start date and
     * type B the end date. Any other type, a null cycle or a null date gives null, so the year
     * fields can reach formulas as null. For example, a type-B cycle that starts in one year and
     * ends in the next gives the later year as a string.
     */
    private static String getYearOfCircleOwnDate(CircleRestVo circleRestVo) {
        if (null == circleRestVo) {
            return null;
        }
        String assignType = circleRestVo.getAssignType();
        Date ownDate = null;
        if (AssignTypeEnum.ASSIGN_TYPE_A.getNameCode().equals(assignType)) {
            ownDate = circleRestVo.getStartDate();
        } else if (AssignTypeEnum.ASSIGN_TYPE_B.getNameCode().equals(assignType)) {
            ownDate = circleRestVo.getEndDate();
        }
        if (null == ownDate) {
            return null;
        }
        return HRDateTimeUtils.getYear(ownDate) + "";
    }

    /**
     * Wraps each line as a QTTieLineDetail; null or empty input gives an empty array.
     */
    private static QTTieLineDetail[] getCurFormulaLineArr(List<QTLineDetail> qtLineDetails) {
        QTTieLineDetail[] curFormulaLineArr;
        if (qtLineDetails != null && !qtLineDetails.isEmpty()) {
            curFormulaLineArr = qtLineDetails.stream().map(QTTieLineDetail::new).toArray(QTTieLineDetail[]::new);
        } else {
            curFormulaLineArr = new QTTieLineDetail[0];
        }
        return curFormulaLineArr;
    }

    /**
     * When the pool holder is null, the result stays an empty array instead of a pool lookup.
     */
    private static QTTieLineDetail[] getCurOldFormulaLineArr(QuotaContextStd context, long qtTypeId, long cycSetId, int cycSetIndex, long attFileBoId) {
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        QTTieLineDetail[] preFormulaLineArr = new QTTieLineDetail[0];
        if (qtPoolHolder != null) {
            preFormulaLineArr = QTPoolAccessorFactory.create(context, qtPoolHolder).getOldQTTieLineDetails(attFileBoId, qtTypeId, cycSetId, cycSetIndex);
        }
        return preFormulaLineArr;
    }

    /**
     * Finds the lines for cycle index minus one, so a current index of 3 looks up index 2. It
     * tries three sources in order. First, the LINE variable under that index's key. Second, if
     * that is empty but a "rule" variable exists for the key, the preceding cycle was handled in
     * this context and produced no lines, so an empty array is returned. Only when neither applies
     * are the stored lines read from the quota pool.
     */
    private static QTTieLineDetail[] getPreFormulaLineArr(QuotaContextStd context) {
        DetailLogicKey curDetailLogicKey = context.getCurDetailLogicKey();
        String preKey = curDetailLogicKey.getIndexKey(curDetailLogicKey.getCycleIndex() - 1);
        String preRule = "rule" + preKey;
        List<QTLineDetail> preQtLineDetails = context.getVariable(preKey, VScope.LINE);
        if (WTCCollections.isNotEmpty(preQtLineDetails)) {
            return preQtLineDetails.stream().map(QTTieLineDetail::new).toArray(QTTieLineDetail[]::new);
        } else {// 上一个周期没有生成明细的情况
            if (context.containsVariable(preRule, VScope.LINE)) {
                return new QTTieLineDetail[0];
            }
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            QTTieLineDetail[] preFormulaLineArr = new QTTieLineDetail[0];
            if (qtPoolHolder != null) {
                preFormulaLineArr = QTPoolAccessorFactory.create(context, qtPoolHolder).
                        getOldQTTieLineDetails(curDetailLogicKey.getAttFileBoId(), curDetailLogicKey.getQtTypeId(), curDetailLogicKey.getCycleId(), curDetailLogicKey.getCycleIndex() - 1);
            }
            return preFormulaLineArr;
        }
    }
}
