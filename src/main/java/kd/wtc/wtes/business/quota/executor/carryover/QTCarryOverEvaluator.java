/*
 * Decides, for one attendance file and one quota type, which effective available quota lines have
 * expired, and turns each into result nodes. doEvaluate collects the leaf data nodes and sorts
 * them into available, overdrawn and overdraw-available groups keyed by quota detail id. It then
 * walks the available lines in order of use end date and either skips a line, settles it across
 * management organisations, or hands it to processCarryOver. processCarryOver chooses between
 * invalidating the line, carrying it to the next cycle by percent or fixed amount, and carrying it
 * to a business range. These helpers also write results back into the QTLineDetail rows held in
 * line-scoped context variables, which later steps of the pipeline read.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.CarryDwonType;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailCarryDwon;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.RemainProcesEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.CarryMethodEnum;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTCarryOverUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds no state besides the static logger, so all working data passes through the context, its
 * variables and the local lists built in doEvaluate.
 */
public class QTCarryOverEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTCarryOverEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        return doEvaluate(contextStd, contextStd.getAllDataNodes());
    }

    /**
     * Main pass. It returns an exclusion with a warning when there is no current file, no data
     * nodes or no effective available line. It returns an exclusion with an error when a line has
     * no carry-down rule or version. It throws KDBizException when processCarryOver reports a
     * message, and otherwise returns success with every node the helpers produced.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        // Output accumulator shared with every helper below; nodes are appended in processing
        // order and handed to the plugin hook and the success result.
        List<QuotaAttItemValue> quotaDataNodeList = new LinkedList<>();
        AttFileInfo attFileInfo = contextStd.getAttSubjectEntry().getCurrentChainAttFileInfo();
        // Without the current chain file there is no base-object id to key the context variables
        // by, so the pass stops before touching any cache.
        if (attFileInfo == null) {
            LOG.warn("QTCarryOverEvaluator not found attFileInfo ");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found attFileInfo"));
        }
        Long attFileBid = attFileInfo.getAttFileBaseBoId();
        String expireDetailKey = QuotaContextUtil.expireDetailKey(contextStd, attFileBid);
        // Line-scoped list of quota lines due for carry-down; the loops match nodes to it by bid
        // equal to the node's quota detail id, and the helpers later change its rows in place.
        List<QTLineDetail> needCarryDownDetails = (List<QTLineDetail>) contextStd.getVariable(expireDetailKey, VScope.LINE);
        // The pool holder feeds QTPoolAccessorFactory below, which supplies the previously stored
        // lines used to detect settlement.
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);

        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)contextStd.getInitParam("QT_RUN_TIME_CACHE");

        // The runtime of this file is used only to merge cross-organisation carry-down lines into
        // its pool before any line is judged.
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBid);
        // 获取上一个假期档案生成的跨组织结算
        // 把当前期间不结算 ，需要结算到档案的额度和额度调整刷到qtrunTimecache
        flushCrossCarryDownDetails(contextStd, attFileBid, qtRuntime);
        // Null or empty input gives an empty list, which then leads to the "not found dataNodes"
        // exclusion; any node that is not a QuotaAttItemValueStd fails the cast with
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = CollectionUtils.isEmpty(dataNodes) ? new ArrayList<>() : dataNodes.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        // Only leaf nodes take part; parent nodes are reached again through parentDataNodes,
        // grouped by quota detail id, when result nodes are linked to their parents.
        quotaAttStds = quotaAttStds.stream().filter(st -> st.isLeaf()).collect(Collectors.toList());
        // The later classification and carry steps read these unwrapped values, while the leaf
        // wrappers remain only as parent links.
        List<QuotaAttItemValue> needCarryDownItems = quotaAttStds.stream().map(QuotaAttItemValueStd::unwrapAndCopy).collect(Collectors.toList());
        //请假，加班父节点
        Map<Long, List<QuotaAttItemValueStd>> parentDataNodes = quotaAttStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));

         // Runs before the emptiness check, on the same detail list and item list that the loops
         // below read.
         QTCarryOverUtils.buildBeforePeriodNumDetailItem(contextStd, attFileInfo.getAttFileBaseBoId(), needCarryDownDetails, needCarryDownItems);
        // availableStds gets AVAILABLE nodes whose matching detail is in EFFECT status; only these
        // are ever carried over.
        List<QuotaAttItemValue> availableStds = new ArrayList<>(4);
        // Overdrawn nodes are kept only when their detail is effective; carryToBusiness nets them
        // against the carried value.
        List<QuotaAttItemValue> overdStds = new ArrayList<>(4);
        // Starts empty rather than null, so overdStdsMap.get in carryToBusiness returns null
        // instead of throwing when no line is overdrawn.
        Map<Long, List<QuotaAttItemValue>> overdStdsMap = new HashMap<>(4);
        // If needCarryDownItems is empty at this point, there is nothing to carry.
        if (WTCCollections.isEmpty(needCarryDownItems)) {
            LOG.warn("QTCarryOverEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found dataNodes"));
        }
        //原额度线生成逻辑
        List<QTLineDetail> preDetails = QTPoolAccessorFactory.create(contextStd, qtPoolHolder)
                .getOldDetails(attFileBid, contextStd.getCircleRestVo().getIndex(), contextStd.getQuotaTypeId());
        //不能结算视为生效
        List<QTLineDetail> settleMentList = preDetails.stream()
                .filter(qtLineDetail -> qtLineDetail.getBusstatus().equals("0")).filter(QTLineDetail::isSettlement)
                .collect(Collectors.toList());

        // The file model supplies the bid used for context keys and the end date-time that caps
        // sysDate for unsettled lines.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // The key combines file bid, quota type and cycle index, so each cycle of each type keeps
        // its own record of details already carried.
        String carryAjKey = QuotaContextUtil.getCarryAjKey(attFileModel.getBid(), contextStd.getQuotaTypeId(), contextStd.getCircleRestVo().getIndex());
        // An existing set is reused and extended in place; when the variable is absent, a fresh
        // set serves this call only, and nothing here stores it back into the context.
        Set<Long> carryOverAj = contextStd.getVariable(carryAjKey, VScope.LINE) != null ? (Set<Long>)contextStd.getVariable(carryAjKey, VScope.LINE) : Sets.newHashSetWithExpectedSize(16) ;
        // Single classification pass; each node lands in at most one group because the three tests
        // require different item types.
        for (QuotaAttItemValue node : needCarryDownItems) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // First detail with the same bid, or null; a node without a matching detail is left
            // out of every group.
            QTLineDetail qtLineDetail = needCarryDownDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            //抵换要参与
            if (isNeedAvailableStds(node, qtLineDetail)) {
                // Example: an AVAILABLE node for detail 42 whose detail status maps to EFFECT is
                // added; the same node with a non-effect status is ignored.
                availableStds.add(node);
            }
            // Overdrawn nodes need the same effective-detail test as available ones; a missing
            // instance or type skips them.
            if (null != instance && null != instance.getQuotaAttItemType()
                    && (instance.getQuotaAttItemType() == QuotaAttItemType.OVERDRAWN)
                    && qtLineDetail != null && QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT) {
                overdStds.add(node);
            }
            // An effective CARRYDOWN_DURATION or CARRYDOWN_EXPIRE node shows that its detail was
            // already carried. Recording the id makes misCondition skip the available line of that
            // detail, so it is not carried twice.
            if (carryHasOccured(node, qtLineDetail)) {
                carryOverAj.add(instance.getQtDetailId());
            }
        }

        // Grouping is done only when overdrawn nodes exist, keeping the empty default map
        // otherwise.
        if (!CollectionUtils.isEmpty(overdStds)) {
            overdStdsMap = overdStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
        }
        // Overdraw-available nodes are grouped without any status test; only the first node per
        // detail id is used later.
        Map<Long, List<QuotaAttItemValue>> canBeOdStdMap = needCarryDownItems
                .stream()
                .filter(std -> std.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_AVAILABLE)
                .collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));

        // No effective available line means nothing can expire or carry.
        if (CollectionUtils.isEmpty(availableStds)) {
            LOG.warn("QTCarryOverEvaluator not found available AttItemInstance");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found available AttItemInstance"));
        }
        // Departure date, if any, replaces the task date as the reference day for every line.
        Date departDate = QuotaContextUtil.getDepartDate(contextStd);
        // Processes lines with the earliest use end first, so earlier quota is carried and written
        // back before later quota of the same person.
        availableStds = availableStds.stream().sorted(Comparator.comparing(dt -> dt.getAttItemInstance().getUseEndDate())).collect(Collectors.toList());
        //跨考勤管理组织结算标志
        boolean isCrossBo = isCrossBo(contextStd);
        //跨组织结算人员档案增加异常信息
        boolean isHaveSetAttFileMsg = false;
        // Each iteration either continues, adds nodes to quotaDataNodeList, returns an exclusion,
        // or throws.
        for (QuotaAttItemValue attItemValueStd : availableStds) {
            // 只处理离职的情形 以人员离职日期为基准 超出离职日期的额度都看做到期
            boolean isDepart = false;
            // sysDate is recomputed per line because the branches below may move it to the chain
            // date or the file end date.
            Date sysDate = QuotaContextUtil.getTaskCalculateDate(contextStd);
            // Example: task date on day 20 and departure on day 10 gives sysDate day 10 and
            // isDepart true, which also turns off the file-end-date settlement branches.
            if(Objects.nonNull(departDate) && departDate.before(sysDate)) {
                sysDate = departDate;
                isDepart = true;
            }

            QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
            // qtLineDetail is the stored pool line, used for the settlement flag; cacheLineDetail
            // is the row from the due list, which is changed below.
            QTLineDetail qtLineDetail = preDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            QTLineDetail cacheLineDetail = needCarryDownDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            // The matched rule must be a QTCalRule; a null rule or a rule without carry-down
            // config falls to the else branch and ends the pass with an error.
            QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
            if (qtCalRule != null && qtCalRule.getCarryDown() != null) {
                // The carry-down version is chosen by the instance's org end day, not by the task
                // date.
                QTCarryDown carryDown = qtCalRule.getCarryDown().getVersionByDate(instance.getOrgEndDay());
                // A missing version aborts the whole pass, and nodes already produced for earlier
                // lines are discarded with it.
                if (carryDown == null) {
                    LOG.warn("QTCarryOverEvaluator not found carryDown version");
                    String message = ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business");
                    return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.ERROR, message));
                }
                //额度结转的额度所属周期，要结算到个人档案
                boolean isCurNumSettlement = false;
                // The message is set on the file at most once per pass, and only when the
                // carry-down config does not cross while the next file's generation config is set
                // to cross carry-down.
                if (isCrossBo && isSettlementnextBo(contextStd, carryDown) && !isHaveSetAttFileMsg) {
                    setAttFileMsg(contextStd, attFileModel);
                    isHaveSetAttFileMsg = true;
                }
                // True only when a next file exists and the cross carry-down config is marked as
                // crossing; the line is then judged against the chain date.
                isCurNumSettlement = isSettlemetBo(contextStd, carryDown);
                boolean isPreNumSettlement = false;
                if (isCurNumSettlement) {
                    // Judging against the chain date makes quota that expires by the end of this
                    // file's range count as due for settlement.
                    sysDate = WTCDateUtils.toDate(contextStd.getChainDate());
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Settlement is true");
                    }
                }else if (!isCrossBo && qtLineDetail != null && !isDepart) {
                    //没配置跨组织结算，在进行额度生成时判断处理
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("old qtLineDetail {}", JSON.toJSONString(qtLineDetail));
                    }
                    // Without cross-organisation settlement, a stored line flagged for settlement
                    // whose use end lies after the file end is treated as pre-period settlement.
                    isPreNumSettlement = qtLineDetail.isSettlement() && instance.getUseEndDate().after(attFileModel.getEndDateTime());
                } else if (!isCrossBo && instance.isCross() && !CollectionUtils.isEmpty(settleMentList) && !isDepart && instance.getUseEndDate().after(attFileModel.getEndDateTime())){
                    //不结算上一周期视为有效，后续未按照周期过滤
                    isPreNumSettlement = true;
                }

                // The due-list row is always marked not-for-settlement, whichever branch was taken
                // above.
                if(cacheLineDetail != null) {
                    //确保不结算 已在order放置记录
                    cacheLineDetail.setSettlement(Boolean.FALSE);
                }
                //不结算到档案的额度取公共档案结束时间
                if (isPreNumSettlement && !isDepart) {
                    // A line settled into the file is judged at the file's end date-time, so it
                    // counts as expired when that end is on or after its expiry day.
                    sysDate = attFileModel.getEndDateTime();
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("sysDate {}", WTCDateUtils.date2Str(sysDate, "yyyy.MM.dd"));
                }

                // Expiry is the day after use end; example: use end on day 31 gives expireDate on
                // day 32, and misCondition truncates it to midnight.
                Date expireDate = WTCDateUtils.addDays(instance.getUseEndDate(), 1);
                // Stays null when the detail has no overdraw-available node; doCarryCanBeOdValue
                // then does nothing.
                QuotaAttItemValue canBeOdStd = null;
                // 获取可透支分类
                if (canBeOdStdMap != null && !CollectionUtils.isEmpty(canBeOdStdMap.get(instance.getQtDetailId()))) {
                    // Only the first overdraw-available node per detail is taken.
                    canBeOdStd = canBeOdStdMap.get(instance.getQtDetailId()).get(0);
                }
                // True means the line is not due under sysDate or was already carried; such a line
                // is never carried over here, only possibly settled.
                if (misCondition(expireDate, sysDate, instance, carryOverAj)) {
                    //当前生成周期为当前生成档案的结算周期，同时当前周期的额度可以结转跨生成档案，则为下跨生成档案结算
                    if ((!isCurNumSettlement && !isPreNumSettlement) || instance.getSource() == QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN) {
                        // A line that is not yet due is left alone unless one of the settlement
                        // flags holds. Settled lines go to genSettlement, except
                        // INIT_PRE_PERIOD_CARRY_DOWN lines, which are always skipped here.
                        continue;
                    }
                    //额度到期日，本考勤档案假期计算日期，是否是结算
                    //额度时间和档案是否有交集且是否要结算上一档案
                    //当前周期的额度。结转到后一个假期档案生成额度时，清空（对后一个假期档案生成的额度，直接用一条无效道歉，扣减其所有可用额度。（且不产生记录））
                    QuotaCrossManageOrgUtils.genSettlement(attItemValueStd, quotaDataNodeList, contextStd, canBeOdStd, carryDown, parentDataNodes);
                    // After settlement the line is done; it must not also go through
                    // processCarryOver.
                    continue;
                }
                //在转移日之前不处理
                if (QuotaContextUtil.getTaskCalculateDate(contextStd).getTime() < expireDate.getTime()) {
                   if (LOG.isDebugEnabled()) {
                       LOG.debug(" transfer occurred before the transfer date  qtLineDetail {}", JSON.toJSONString(qtLineDetail));
                   }
                    continue;
                }

                // processCarryOver returns null on success or when it has nothing to do, and a
                // message for a configuration problem.
                String message = processCarryOver(attItemValueStd, canBeOdStd, quotaDataNodeList, contextStd, overdStdsMap, availableStds, parentDataNodes);
                if (HRStringUtils.isNotEmpty(message)) {
                    // Unlike the missing-rule cases above, a problem found during the carry is
                    // raised as an exception rather than returned as an exclusion.
                    throw new KDBizException(message);
                }
            } else {
                // Same message as a missing carry-down version; the pass stops with an error
                // result.
                LOG.warn("QTCarryOverEvaluator not found qtCalRule");
                String message = ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business");
                return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.ERROR, message));
            }
        }

        // Runs once after all lines, with every node produced in this pass.
        QTCarryOverUtils.beforePeriodDetailFlushPool(contextStd, attFileModel.getBid(), quotaDataNodeList);
        //扩展点
        QteGenExtPluginUtils.afterDoEvalua(contextStd, quotaDataNodeList, "carrydown", QTCarryOverEvaluator::buildQuotaDetail);
        // Success carries quotaDataNodeList as it stands after the plugin hook.
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Writes the cross-organisation message onto every file entry of the subject whose base object
     * id equals the current file's bid.
     */
    private void setAttFileMsg(QuotaContextStd contextStd, AttFileModel attFileModel) {
        List<AttFileInfo> attFileInfos = contextStd.getAttSubjectEntry().getAttFileInfoList();
        for (AttFileInfo attFileInfo : attFileInfos) {
            if (attFileInfo.getAttFileBaseBoId().longValue() == attFileModel.getBid()) {
                String message = ResManager.loadKDString("“跨考勤管理组织前档案的“结转配置”中”跨考勤管理组织结算”为否，跨考勤管理组织后档案的“生成配置”为结算额度，无法结算额度。", "QTCarryOverEvaluator_4", "wtc-wtes-business");
                attFileInfo.setMessage(message);
            }
        }
    }

    /**
     * A next file id of null or zero both mean there is no next file, so no cross-organisation
     * handling applies.
     */
    private boolean isCrossBo(QuotaContextStd contextStd) {
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        //下一个考勤档案在用人日历的期间轴上不存在，则nextAttFileBoId为0
        if (nextAttFileBoId != null && nextAttFileBoId != 0) {
            return true;
        }
        return false;
    }

    /**
     * 不结转到下一个假期档案
     */
    private boolean isSettlemetBo(QuotaContextStd contextStd, QTCarryDown carryDwon) {
        // Yields true only when a next file exists and the cross carry-down config is present and
        // marked as crossing; every other combination returns false.
        if (isCrossBo(contextStd)) {
            if (carryDwon.getQtCrossCarryDown() != null && carryDwon.getQtCrossCarryDown().isCross()) {
                return carryDwon.getQtCrossCarryDown().isCross();
            }
        }
        return false;
    }

    /**
     * 结转到下一个假期档案
     */
    private boolean isSettlementnextBo(QuotaContextStd contextStd, QTCarryDown carryDwon) {
        // Checked only when the config is present and not crossing. The answer then depends on the
        // next file's generation config, and a failed lookup anywhere in that chain gives false.
        if (isCrossBo(contextStd)) {
            if (carryDwon.getQtCrossCarryDown() != null && !carryDwon.getQtCrossCarryDown().isCross()) {
                QTGenConfig nextGenConfig = getNextBoQtGenConfig(contextStd);
                return isSettlementnextBo(nextGenConfig, contextStd.getQuotaTypeId());
            }
        }
        return false;
    }

    /**
     * The key adds cycle index and the extra dimension key, so only lines stored for this exact
     * file, type, cycle and dimension are merged; the runtime is untouched when none exist.
     */
    private void flushCrossCarryDownDetails(QuotaContextStd contextStd, Long attFileBid, QTRuntime qtRuntime) {
        String corssCarryDownKey = QuotaContextUtil.getCrossCarryDwonWithExtra(attFileBid, contextStd.getQuotaTypeId(), contextStd.getCircleRestVo().getIndex(), contextStd.getCurDetailLogicKey().getExtraDimensionKey());
        List<QTLineDetail> corssCarryDowns = (List<QTLineDetail>) contextStd.getVariable(corssCarryDownKey, VScope.LINE);
        if (CollectionUtils.isNotEmpty(corssCarryDowns)) {
            qtRuntime.plusPoolAndMarkDirty(corssCarryDowns);
        }
    }

    /**
     * Resolves the next file's generation config in three steps: judgement date, then calculation
     * rule, then the config version on that date. Any step that finds nothing returns null.
     */
    private QTGenConfig getNextBoQtGenConfig(QuotaContextStd contextStd){
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        LocalDate nextAttFileChainDate = getNextAttFileChainDate(contextStd, attFileCabinet);
        if(nextAttFileChainDate == null){
            return null;
        }
        QTCalRule qtCalRule = getNextBoQtCalRule(contextStd, nextAttFileChainDate);
        if(qtCalRule == null){
            return null;
        }
        // The version is looked up on the same clamped date used to find the rule.
        return qtCalRule.getGenConfig().getVersionByDate(nextAttFileChainDate);
    }

    /**
     * Walks next file, then quota scheme, then rule config, then calculation rules, all on
     * nextAttFileChainDate, returning null at the first missing link.
     */
    private QTCalRule getNextBoQtCalRule(QuotaContextStd contextStd, LocalDate nextAttFileChainDate){
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        // The file is looked up for the same attendance person but restricted to the next file's
        // base object id.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextStd.getAttPersonId(), nextAttFileChainDate, nextAttFileBoId);
        if(attFileModel == null){
            return null;
        }
        QTScheme qtScheme = attFileModel.getAttQtPackage(nextAttFileChainDate);
        if( qtScheme == null){
            return null;
        }
        QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextStd, qtScheme, nextAttFileChainDate);
        if( qtRule == null){
            return null;
        }
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        if(WTCCollections.isEmpty(qtCalRules)){
            return null;
        }
        // The rule list may hold rules for several quota types; getQTCalRule picks the one for
        // this context's type.
        return getQTCalRule(qtCalRules, contextStd, nextAttFileChainDate);
    }

    /**
     * Judgement date for the next file: the end of its cycle that covers the day after the current
     * chain date, but never later than that file's end date.
     */
    private LocalDate getNextAttFileChainDate(QuotaContextStd contextStd, AttFileCabinet attFileCabinet){
        Date nextBoChainDate = getNextAttFilePeriodEndDate(contextStd);
        if(nextBoChainDate == null){
            return null;
        }
        LocalDate nextAttFileEndDate = getAttFileEndDate(contextStd, attFileCabinet);
        LocalDate nextAttFileChainDate = WTCDateUtils.toLocalDate(nextBoChainDate, contextStd.getZoneId());

        // 保险一点
        if(nextAttFileEndDate != null && nextAttFileChainDate.compareTo(nextAttFileEndDate) >= 0){
            // Example: a cycle ending on day 30 with the next file ending on day 20 gives day 20;
            // a file ending on day 40 leaves day 30.
            nextAttFileChainDate = nextAttFileEndDate;
        }
        return nextAttFileChainDate;
    }

    /**
     * Returns the end date of the next cycle set's period that contains the day after the current
     * chain date, or null when no cycle info or no such period exists.
     */
    private Date getNextAttFilePeriodEndDate(QuotaContextStd contextStd){
        AttRecordDetailHolder holder = contextStd.getInitParamMust("QT_ATT_RECORD_DETAIL", AttRecordDetailHolder.class);
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        // Cycle info is keyed as next file id, underscore, quota type id; example: file 1001 and
        // type 7 give "1001_7".
        QuotaCycInfo quotaCycInfo = holderMap.get(nextAttFileBoId+"_"+ contextStd.getQuotaTypeId());
        if(quotaCycInfo == null){
           return null;
        }
        for (QuotaCycInfo flatCycInfo : quotaCycInfo.getFlatCycInfos()) {
            // Flattened cycle entries without periods cannot contain the start day and are
            // skipped.
            if(WTCCollections.isEmpty(flatCycInfo.getRestVos())){
                continue;
            }
            // With no extra dimension key on the context, entries of every dimension are examined.
            String extraDimensionKey = contextStd.getCurDetailLogicKey().getExtraDimensionKey();
            //有扩展维度key时，只处理相同扩展维度的周期
            if(WTCStringUtils.isNotEmpty(extraDimensionKey)
                    && !extraDimensionKey.equals(flatCycInfo.getExtraDimensionKey())){
                continue;
            }
            // The current chain date is converted with the context zone so it compares with the
            // period dates on the same basis.
            Date currBoChainDate = WTCDateUtils.toDate(contextStd.getChainDate(), contextStd.getZoneId());
            // The next file is taken to start the day after the current chain date.
            Date nextBoStartDate = WTCDateUtils.addDays(currBoChainDate, 1);

            for (CircleRestVo circleRestVo : flatCycInfo.getRestVos()) {
                // Only periods of the next cycle set named on the current cycle are examined.
                if(!circleRestVo.getCycSetId().equals(contextStd.getCircleRestVo().getNextCycSetId())){
                    continue;
                }
                // Keeps a period only if start is on or before nextBoStartDate and end is on or
                // after it, so both boundaries count as inside.
                if(circleRestVo.getStartDate().compareTo(nextBoStartDate) > 0 ||
                        circleRestVo.getEndDate().compareTo(nextBoStartDate) < 0 ){
                    continue;
                }
                // 周期结束时间就是判断日期
                return circleRestVo.getEndDate();
            }
        }
        // Null here makes the whole next-file lookup return null and isSettlementnextBo false.
        return null;
    }

    /**
     * Looks up the next file valid on the day after the chain date and returns its end date, or
     * null when no such file exists.
     */
    private LocalDate getAttFileEndDate(QuotaContextStd contextStd, AttFileCabinet attFileCabinet) {
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        LocalDate endLocalDate = contextStd.getChainDate().plusDays(1);
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextStd.getAttPersonId(), endLocalDate, nextAttFileBoId);
        if(attFileModel == null){
            return null;
        }
        return attFileModel.getEndDate();
    }

    /**
     * Returns the first rule whose generation config, at the given date, targets this context's
     * quota type; the list order decides when several match.
     */
    private  QTCalRule getQTCalRule(List<QTCalRule> qtCalRules, QuotaContextStd contextstd, LocalDate endDate){
        if(CollectionUtils.isEmpty(qtCalRules)){
            return null;
        }
        for (QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(endDate);
            // The context's quota type id is compared by equals, so it must be non-null.
            if(contextstd.getQuotaTypeId().equals(genConfig.getQtType().getId())){
                return qtCalRule;
            }
        }
        return null;
    }

    /**
     * Null config is treated as no cross carry-down; otherwise the config's crossMangOrg value
     * must equal the CROSS_CARYY_DOWN type code.
     */
    private boolean isSettlementnextBo(QTGenConfig genConfig, long curQtTypleId) {
        if (genConfig == null) {
            return false;
        }
        return QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(genConfig.getCrossMangOrg());
    }

    /**
     * A node counts as available only when it has an instance and a matching detail, its type is
     * AVAILABLE and the detail status maps to EFFECT.
     */
    private boolean isNeedAvailableStds(QuotaAttItemValue node, QTLineDetail qtLineDetail) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance || qtLineDetail == null) {
            return false;
        }
        if (instance.getQuotaAttItemType() != QuotaAttItemType.AVAILABLE) {
            return false;
        }
        return QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Returns true when the line must not be carried now: expiry unknown, not yet reached by
     * sysDate, or its detail id already in carryOverAj.
     */
    private boolean misCondition(Date expireDate, Date sysDate, QuotaAttItemInstance instance, Set<Long> carryOverAj) {

        //  早于截止日期的结算时间点 不产生结转
        if (expireDate == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTCarryOverEvaluator not found expireDate:[{}],instanceId:[{}]", instance.getUseEndDate(), instance.getQtDetailId());
            }
            return true;
        }

        // Dropping the time of day makes the line expire at the very start of the day after use
        // end.
        expireDate = WTCDateUtils.getZeroDate(expireDate);

        // 当前计算日期小于额度有效结束日期+1天（<=结束日期）时，尚未到期
        if (sysDate.getTime() < expireDate.getTime()) {
            // Example: sysDate at noon on day 31 against expireDate midnight of day 32 is earlier,
            // so the line is not yet due; on day 32 it is due.
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTCarryOverEvaluator not expireDate");
            }
            return true;
        }
        //结转附件明细过滤了已结转过的额度，此处过滤了历史额度结转记录
        return carryOverAj.contains(instance.getQtDetailId());
    }

    /**
     * A carry-down duration or carry-down expire node with an effective detail marks its detail as
     * already carried.
     */
    private boolean carryHasOccured(QuotaAttItemValue node, QTLineDetail qtLineDetail) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance || qtLineDetail == null) {
            return false;
        }
        if (instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_DURATION && instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_EXPIRE) {
            return false;
        }

        return QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Carries one expired available line. It adds an optional expire node, an optional carry node,
     * a zeroed available node and zeroed overdraw nodes to quotaDataNodeList, and updates the
     * matching row of the due list. It returns null when done or nothing applies, and a message
     * for a configuration gap.
     */
    private String processCarryOver(QuotaAttItemValue attItemValueStd, QuotaAttItemValue canBeOdStd, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd, Map<Long, List<QuotaAttItemValue>> overdStdsMap, List<QuotaAttItemValue> availableStds, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
        // The caller has already checked the rule and version, so these messages only fire if this
        // method is reached some other way.
        if (qtCalRule == null || qtCalRule.getCarryDown() == null) {
            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            String message = ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business");
            return message;
        }
        QTCarryDown carryDown = qtCalRule.getCarryDown().getVersionByDate(instance.getOrgEndDay());
        if (carryDown == null) {
            LOG.warn("QTCarryOverEvaluator not found carryDown version");
            String message = ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business");
            return message;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("QTCarryOverEvaluator availableInstance type[{}],value[{}],detailId[{}]", instance.getSource(), instance.getItemValue(), instance.getQtDetailId());
        }
        // The file model here gives the bid for the due-list key; the caller built its key from
        // the file info's base object id.
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // 获取未结转的额度
        String expireDetailKey = QuotaContextUtil.expireDetailKey(contextStd, attFileModel.getBid());
        // The rows in this list are changed in place by fillQtDetails and doCarryCanBeOdValue.
        List<QTLineDetail> needCarryDownDetails = (List<QTLineDetail>) contextStd.getVariable(expireDetailKey, VScope.LINE);

        // Item specs are resolved by bid and chain date, so the spec version in force on the chain
        // date is used.
        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // 额度生成周期结束自动失效
        QuotaAttItemInstance expireInstance = null;
        // Set only on the carry-to-next path; fillQtDetails then records its value as the carried
        // amount.
        QuotaAttItemInstance carryInstance = null;

        long qtDetailId = instance.getQtDetailId();
        //当前原始额度
        QTLineDetail qtLineDetail = needCarryDownDetails.stream().filter(qt -> qt.getBid() == qtDetailId).findFirst().get();
        // Losing lines never carry. When remaining quota is kept rather than invalidated, only the
        // zeroed available node and the write-back follow.
        if (isLoseEff(carryDown, instance)) {
            if (RemainProcesEnum.QT_INVALID.type.equals(carryDown.getRemainProcesMode())) {
                // 获取过期的运算定额项 ,未结转额度项提前生成
                long expireAttItemId = QTCarryDownTypeEnum.QT_INVALID == carryDown.getCarryDownMethod() ? carryDown.getPassDurationAttItem() : carryDown.getCarryDownAttItem();

                // Pre-period carry lines may have no configured expiry item (id 0); the default
                // item for the line's unit is used instead, with DAY units mapped to the DAY
                // default and all others to HOUR.
                if (instance.getSource() == QuotaDetailType.PRE_PERIOD_CARRY_DOWN && expireAttItemId == 0) {
                    // Any unit other than DAY, hour included, maps to the HOUR default.
                    QTUnitEnum qtUnitEnum = AttitemUnitEnum.DAY == instance.getUntil() ? QTUnitEnum.DAY : QTUnitEnum.HOUR;
                    expireAttItemId = QuotaContextUtil.getQTDefaultItem(qtUnitEnum);
                }

                // 本期过期的运算项
                AttItemSpec expireAttItemSpec = attItemSpecData.getByBidAndDate(expireAttItemId, contextStd.getChainDate());

                // The message makes the caller throw, so no node from this line is kept.
                if (null == expireAttItemSpec) {
                    LOG.warn("QTCarryOverEvaluator not found expireAttItemSpec");
                    return ResManager.loadKDString("没有匹配的定额类型的规则。", "QTCarryOverEvaluator_2", "wtc-wtes-business");
                }

                // The whole remaining value expires, and it keeps the original period number and
                // attribution.
                expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, instance.getItemValue(),
                        AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE, instance.getSource(),
                        instance.getQttypeId(),instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());

            }
        } else {
            // Percent and fixed carries both go to the next cycle; QT_TO_BUSINESS is handled
            // further down, and any other method only zeroes the line.
            if(QTCarryDownTypeEnum.QT_PERCNET_TO_NEXT == carryDown.getCarryDownMethod() || QTCarryDownTypeEnum.QT_FIX_TO_NEXT == carryDown.getCarryDownMethod()) {
                // Runs before the usable-value check, so that check sees the row after this call.
                QTCarryOverUtils.carryToNextOffset(carryDown, needCarryDownDetails, attItemValueStd, quotaDataNodeList, availableStds, parentDataNodes);
                if(LOG.isDebugEnabled()) {
                    LOG.debug("QTCarryOverEvaluator value {}", qtLineDetail.getUsableValue());
                }
                // A negative usable value ends the method early, so no carry, expire or zeroed
                // node and no write-back happen for this line; zero still proceeds.
                if(qtLineDetail == null || BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) > 0) {
                    return null;
                }
                //出勤期间，判断是否是最后一个周期
                CircleRestVo circleRestVo = contextStd.getCircleRestVo();
                // The cycle list in line scope is searched with indexOf, which relies on equals of
                // the current cycle object.
                List<CircleRestVo> list = (List<CircleRestVo>)contextStd.getVariable("circleRestVoList", VScope.LINE);
                int index = list.indexOf(circleRestVo);
                // 最后一个额度生成周期结束时，结转额度不做处理
                if (Objects.equals(index, list.size() - 1)) {
                    // When the current cycle is the last one there is no next cycle to receive the
                    // carry, so the line is left untouched.
                    LOG.info("QTCarryOverEvaluator not found next CircleRestVo");
                    return null;
                }

                // The carry goes into the cycle right after the current one in the list order.
                CircleRestVo nextCircle = list.get(index + 1);
                Map<String, Date> dateMap = getUseDate(carryDown, instance);
                Date useStartDate = dateMap.get("start");
                Date useEndDate = dateMap.get("end");
                // The dates come from the carry-down config, so a misconfigured delay can make the
                // range inverted; this is reported with the file number instead of writing an
                // invalid range.
                if (useEndDate.before(useStartDate)) {
                    return String.format(Locale.ROOT, ResManager.loadKDString("%1$s定额结转配置中开始日期应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额结转配置”。", "QTCarryOverEvaluator_1", "wtc-wtes-business"), attFileModel.getNumber());
                }

                // 获取过期的运算定额项
                AttItemSpec expireAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCarryDownAttItem(), contextStd.getChainDate());
                // 结转的运算项
                AttItemSpec carryAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());

                // Fixed carry splits the value against the fixed amount; see overDrawByFix.
                if (QTCarryDownTypeEnum.QT_FIX_TO_NEXT == carryDown.getCarryDownMethod()) {
                    Map<String, QuotaAttItemInstance> fixMap = overDrawByFix(carryDown, instance, qtDetailId, expireAttItemSpec, carryAttItemSpec, nextCircle);
                    expireInstance = fixMap.get("expireInstance");
                    carryInstance = fixMap.get("carryInstance");
                } else {
                    // The generation config is taken at the chain date to look up the rounding
                    // rule of this detail.
                    QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(contextStd.getChainDate());

                    // Without a generation entry for this detail, rule id 0 is passed to
                    // roundValue.
                    long roundRuleId = null != qtGenConfig.getQtGenCfEntryByDetail(qtDetailId) ?
                            qtGenConfig.getQtGenCfEntryByDetail(qtDetailId).getRoundRule() : 0;
                    // Percent is stored as a whole number, so it is scaled by 0.01; example: value
                    // 10 at 40 gives 10 × 40 × 0.01 = 4.
                    BigDecimal carryAmount = instance.getItemValue().multiply(carryDown.getPercentValue()).multiply(BigDecimal.valueOf(0.01));
                    BigDecimal carryRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, carryAmount);
                    // The rounded carry is fixed to six decimals, half up, after the rule's
                    // rounding.
                    carryRoundResult = carryRoundResult.setScale(6, RoundingMode.HALF_UP);
                    // The carry belongs to the next cycle's index and assign date, unlike the
                    // expire node, which keeps the original period.
                    carryInstance = new QuotaAttItemInstance(
                            qtDetailId, carryAttItemSpec, carryRoundResult,
                            AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                            instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),nextCircle.getIndex(), nextCircle.getAssignDate());
                    // 计算失效数值
                    BigDecimal expirePercent = BigDecimal.ONE.subtract(carryDown.getPercentValue().multiply(BigDecimal.valueOf(0.01)));
                    // Example: value 10 at 40 percent gives 10 × (1 − 0.4) = 6. Carry and expire
                    // are rounded separately, so after rounding their sum can differ from the
                    // original value.
                    BigDecimal expireAmount = instance.getItemValue().multiply(expirePercent);
                    BigDecimal expireRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, expireAmount);
                    expireRoundResult = expireRoundResult.setScale(6, RoundingMode.HALF_UP);

                    // An expire node exists only when remaining quota is invalidated and the
                    // expiring part is non-zero; at 100 percent, for example, none is made.
                    if (RemainProcesEnum.QT_INVALID.type.equals(carryDown.getRemainProcesMode()) && BigDecimal.ZERO.compareTo(expireRoundResult) != 0) {

                        expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, expireRoundResult,
                                AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE, instance.getSource(),
                                instance.getQttypeId(),instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());


                    }

                }

                // The carry node is tied to the carry-down config through the evaluation rule, so
                // later steps can trace it to that config.
                QuotaAttItemValue carryAttItemValue = QuotaAttItemValue.builder()
                        .attItemInstance(carryInstance)
                        .matchedRule(attItemValueStd.getMatchedRule())
                        .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                        .build();
                carryAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
                carryAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
                // Use dates come from getUseDate, while generation dates stay those of the
                // original line.
                carryAttItemValue.getAttItemInstance().setUseStartDate(useStartDate);
                carryAttItemValue.getAttItemInstance().setUseEndDate(useEndDate);
                carryAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
                carryAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
                carryAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
                quotaDataNodeList.add(carryAttItemValue);
            } else if(QTCarryDownTypeEnum.QT_TO_BUSINESS == carryDown.getCarryDownMethod()){
                // Business-range carry builds and writes back its own nodes; expireInstance and
                // carryInstance stay null on this path.
                carryToBusiness(carryDown, contextStd, attItemValueStd, attItemSpecData, overdStdsMap, quotaDataNodeList, parentDataNodes);
            }
        }


        // Any expire node keeps the original use range, since it describes quota that lapsed in
        // that range.
        if (expireInstance != null) {
            QuotaAttItemValue expireAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(expireInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            expireAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
            expireAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
            expireAttItemValue.getAttItemInstance().setUseStartDate(instance.getUseStartDate());
            expireAttItemValue.getAttItemInstance().setUseEndDate(instance.getUseEndDate());
            expireAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
            expireAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
            expireAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
            quotaDataNodeList.add(expireAttItemValue);
        }
        // 结转额度状态为失效
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId, instance.getAttItemSpec(), BigDecimal.ZERO,
                AttitemUnitEnum.of(instance.getAttItemSpec().getUnit()), QuotaAttItemType.AVAILABLE, instance.getSource(),
                instance.getQttypeId(),instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        // The zeroed AVAILABLE node copies the original dates and ids, so the original available
        // line is replaced by one with value zero.
        stdInstance.setGenStartDate(instance.getGenStartDate());
        stdInstance.setGenEndDate(instance.getGenEndDate());
        stdInstance.setUseStartDate(instance.getUseStartDate());
        stdInstance.setUseEndDate(instance.getUseEndDate());
        stdInstance.setOrgEndDay(instance.getOrgEndDay());
        stdInstance.setAttFileVId(instance.getAttFileVId());
        stdInstance.setAttFileBoId(instance.getAttFileBoId());
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(stdInstance)
                .matchedRule(attItemValueStd.getMatchedRule())
                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                .build();
        // The parent is looked up by detail id so the zeroed node stays attached to its leave or
        // overtime parent.
        QuotaAttItemValueStd parentDataNode = QuotaContextUtil.getParentDataNode(attItemValueStd, parentDataNodes);
        if (parentDataNode != null) {
            quotaSdtAttItemValue.setParentDataNodes(Collections.singletonList(parentDataNode));
        }
        // 回写数据
        fillQtDetails(needCarryDownDetails, carryInstance, expireInstance, qtDetailId, carryDown);
        // Added after the expire node and before any overdraw nodes, so results keep that order.
        quotaDataNodeList.add(quotaSdtAttItemValue);

        AttItemSpec overInvalidAttItemSpec = null;
        QTOverDraw qtOverDraw = null;
        // The overdraw version is chosen by the same org end day as the carry-down version.
        if (qtCalRule.getOverDraw() != null) {
            qtOverDraw = qtCalRule.getOverDraw().getVersionByDate(instance.getOrgEndDay());
        }
        // Id 0 means no overdraw-expiry item is configured, and doCarryCanBeOdValue then writes no
        // expiry node.
        if (qtOverDraw != null && qtOverDraw.getOdInvalidAttItme() != 0) {
            overInvalidAttItemSpec = attItemSpecData.getByBidAndDate(qtOverDraw.getOdInvalidAttItme(), contextStd.getChainDate());
        }
        // 有剩余的额度
        doCarryCanBeOdValue(canBeOdStd, quotaDataNodeList, carryDown, needCarryDownDetails, overInvalidAttItemSpec, parentDataNodes);
        // Reached only on the full path; early returns above write no carry-down record.
        QTCarryOverUtils.buildAndFlushCarryDownRecord(contextStd, qtLineDetail, CarryMethodEnum.CARRY_DOWN.getCode());
        // Null tells the caller that no error occurred.
        return null ;
    }

    /**
     * True when the line is lost rather than carried: invalidation method, any pre-period carry
     * line, or an initial pre-period line unless it is carried to a business range.
     */
    private boolean isLoseEff(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        // 额度结转为失效
        if (QTCarryDownTypeEnum.QT_INVALID == carryDown.getCarryDownMethod()) {
            return true;
        }
        // 前期补录不增
        if (instance.getSource() == QuotaDetailType.PRE_PERIOD_CARRY_DOWN) {
            return true;
        }
        // 初始化额度的前期补录失效,本期的额度要根据结转规则
        return instance.getSource() == QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN
                && QTCarryDownTypeEnum.QT_TO_BUSINESS != carryDown.getCarryDownMethod();
    }

    /**
     * Zeroes the overdraw-available node of the same detail. When remaining quota is invalidated,
     * it moves the row's can-be-overdrawn value into its invalid value and may add an overdraw
     * expiry node.
     */
    private void doCarryCanBeOdValue(QuotaAttItemValue canBeOdStd, List<QuotaAttItemValue> quotaDataNodeList, QTCarryDown carryDown, List<QTLineDetail> qtDetails, AttItemSpec overInvalidAttItemSpec, Map<Long, List<QuotaAttItemValueStd>> parentDataNodes) {
        if (canBeOdStd != null && canBeOdStd.getAttItemInstance() != null) {
            QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
            // 结转可透支额度状态为失效
            QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(), canBeOdInstance.getAttItemSpec(), BigDecimal.ZERO,
                    AttitemUnitEnum.of(canBeOdInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE,
                    canBeOdInstance.getSource(),canBeOdInstance.getQttypeId(),
                    canBeOdInstance.getPeriodcircleId(), canBeOdInstance.getPeriodNum(), canBeOdInstance.getPeriodAttribtion());
            canBeOdstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
            canBeOdstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
            canBeOdstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
            canBeOdstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
            canBeOdstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
            canBeOdstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());

            QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(canBeOdstdInstance)
                    .matchedRule(canBeOdStd.getMatchedRule())
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            QuotaAttItemValueStd parentDataNode = QuotaContextUtil.getParentDataNode(canBeOdStd, parentDataNodes);
            if (parentDataNode != null) {
                canBeOdSdtAttItemValue.setParentDataNodes(Collections.singletonList(parentDataNode));
            }
            // The zeroed node is added whether or not a matching row exists or invalidation
            // applies.
            quotaDataNodeList.add(canBeOdSdtAttItemValue);
            if (!CollectionUtils.isEmpty(qtDetails)) {
                qtDetails.forEach(qtLineDetail -> {
                    if (qtLineDetail.getBid() == canBeOdInstance.getQtDetailId()) {
                        //可以透支的无效都要计入到已无效
                        if (RemainProcesEnum.QT_INVALID.type.equals(carryDown.getRemainProcesMode())) {
                            // Example: can-be-overdrawn 3 becomes invalid 3 and can-be-overdrawn
                            // 0; an expiry node of 3 follows only when its item spec is known.
                            qtLineDetail.setCanBeodInvlidvalue(qtLineDetail.getCanBeOdValue());
                            qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
                            if (overInvalidAttItemSpec != null && BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeodInvlidvalue()) != 0) {
                                bulidOverInvailItem(quotaDataNodeList, canBeOdInstance, (QTCalRule) canBeOdStd.getMatchedRule(), carryDown, overInvalidAttItemSpec, qtLineDetail.getCanBeodInvlidvalue());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a CARRYDOWN_OD_EXPIRE node for the given amount, copying dates and file ids from the
     * overdraw-available instance; it has no parent link.
     */
    private void bulidOverInvailItem(List<QuotaAttItemValue> quotaDataNodeList, QuotaAttItemInstance canBeOdInstance, QTCalRule qtCalRule, QTCarryDown carryDown, AttItemSpec overInvalidAttItemSpec, BigDecimal itemValue){
        QuotaAttItemInstance overstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(), overInvalidAttItemSpec, itemValue,
                AttitemUnitEnum.of(overInvalidAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_OD_EXPIRE,
                canBeOdInstance.getSource(),canBeOdInstance.getQttypeId(), canBeOdInstance.getPeriodcircleId(), canBeOdInstance.getPeriodNum(), canBeOdInstance.getPeriodAttribtion());
        overstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
        overstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
        overstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
        overstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
        overstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
        overstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());
        QuotaAttItemValue overSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(overstdInstance)
                .matchedRule(qtCalRule)
                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                .build();
        quotaDataNodeList.add(overSdtAttItemValue);
    }

    /**
     * Splits the value at the fixed amount. Example: fixed 5 and value 8 carry 5, and 3 expires
     * when remaining quota is invalidated. Fixed 5 and value 3 carry all 3 with no expiry. An
     * equal value carries 5 and expires nothing.
     */
    private Map<String, QuotaAttItemInstance> overDrawByFix(QTCarryDown carryDown, QuotaAttItemInstance instance, long qtDetailId, AttItemSpec expireAttItemSpec, AttItemSpec carryAttItemSpec, CircleRestVo nextCircle) {
        QuotaAttItemInstance expireInstance = null;
        QuotaAttItemInstance carryInstance;
        // Only a strictly larger fixed amount carries the whole value.
        if (carryDown.getFixValue().compareTo(instance.getItemValue()) > 0) {
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, instance.getItemValue(),
                    AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                    instance.getSource(), instance.getQttypeId(),instance.getPeriodcircleId(),nextCircle.getIndex(), nextCircle.getAssignDate());
        } else {

            BigDecimal expirValue = instance.getItemValue().subtract(carryDown.getFixValue());
            if (RemainProcesEnum.QT_INVALID.type.equals(carryDown.getRemainProcesMode())
                    && BigDecimal.ZERO.compareTo(expirValue) != 0) {
                expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, expirValue,
                        AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE,
                        instance.getSource(), instance.getQttypeId(),instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());

            }
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryDown.getFixValue(),
                    AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                    instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(),nextCircle.getIndex(), nextCircle.getAssignDate());
        }
        // The caller reads these two keys; expireInstance may be null.
        Map<String, QuotaAttItemInstance> map = new HashMap<>(4);
        map.put("expireInstance", expireInstance);
        map.put("carryInstance", carryInstance);
        return map;
    }

    /**
     * Updates the due-list row of the detail: carried and past values when those nodes exist, then
     * the usable value.
     */
    private void fillQtDetails(List<QTLineDetail> qtDetails, QuotaAttItemInstance carryInstance, QuotaAttItemInstance expireInstance, long qtDetailId, QTCarryDown carryDown) {
        if (!CollectionUtils.isEmpty(qtDetails)) {
            QuotaAttItemInstance finalCarryInstance = carryInstance;
            QuotaAttItemInstance finalExpireInstance = expireInstance;
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    if (finalCarryInstance != null) {
                        qtLineDetail.setCarryDownedValue(finalCarryInstance.getItemValue());
                    }
                    if (finalExpireInstance != null) {
                        qtLineDetail.setPastValue(finalExpireInstance.getItemValue());
                    }
                    //结转失效不增
                    if (RemainProcesEnum.QT_INVALID.type.equals(carryDown.getRemainProcesMode())) {
                        // When remaining quota is invalidated, nothing stays usable on the row.
                        qtLineDetail.setUsableValue(BigDecimal.ZERO);
                    } else {
                        //直接使用额度剩余时长
                        BigDecimal usableValue = qtLineDetail.getUsableValue();
                        // Otherwise the carried amount is taken off the usable value; example:
                        // usable 10, carried 4, leaves 6. Without a carry node, the row's earlier
                        // carried value is subtracted.
                        usableValue = usableValue.subtract(qtLineDetail.getCarryDownedValue());
                        qtLineDetail.setUsableValue(usableValue);
                    }
                }
            });
        }

    }


    /**
     * Both ends of the carried range start from the original use start or use end, as configured,
     * and each may then be delayed.
     */
    private Map<String, Date> getUseDate(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryStartDate() ? instance.getUseStartDate() : instance.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryEndDate() ? instance.getUseStartDate() : instance.getUseEndDate();
        if (Boolean.TRUE.equals(carryDown.getStartDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getStartFloatUnit()) {
                // Natural-day delays add days to the date.
                useStartDate = WTCDateUtils.addDays(useStartDate, carryDown.getsDelay());
            } else {
                // Other delay units go through WTCDateUtils.add with field code 2 and the same
                // delay count.
                useStartDate = WTCDateUtils.add(useStartDate, 2, carryDown.getsDelay());
            }
        }
        if (Boolean.TRUE.equals(carryDown.getEndDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getEndFloatUnit()) {
                // The end delay follows the same rule as the start delay, using its own unit and
                // count.
                useEndDate = WTCDateUtils.addDays(useEndDate, carryDown.geteDelay());
            } else {
                useEndDate = WTCDateUtils.add(useEndDate, 2, carryDown.geteDelay());
            }

        }
        Map<String, Date> map = new HashMap<>(4);
        map.put("start", useStartDate);
        map.put("end", useEndDate);
        return map;
    }

    /**
     * 结转到业务区间
     */
    private void carryToBusiness(QTCarryDown carryDown, QuotaContextStd contextStd, QuotaAttItemValue attItemValueStd, AttItemSpecData attItemSpecData,
                                 Map<Long, List<QuotaAttItemValue>> overdStdsMap, List<QuotaAttItemValue> quotaDataNodeList,Map<Long, List<QuotaAttItemValueStd>> parentDataNodeMap) {
        // Carries the whole remaining value, net of overdrawn quota, into a business range that
        // starts at the original use end. It only acts when the vest day is the next generation
        // start day.
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        if(instance == null){
            return;
        }
        long qtDetailId = instance.getQtDetailId();
        // This list sits under the current detail key's index key, not the due-list key, so the
        // write-back below lands in a different context variable.
        String key = contextStd.getCurDetailLogicKey().getIndexKey();
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);

        // 结转的运算项
        AttItemSpec carryAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());
        if(QTVestDayEnum.QT_NEXT_GENG_STARTDAY == carryDown.getVestDay()){
            CircleRestVo circleRestVo = contextStd.getCircleRestVo();
            // The range runs from the original use end to that date plus the optional vest-day
            // delay, in natural days or through field code 2.
            Date startDate = instance.getUseEndDate();
            if (Boolean.TRUE.equals(carryDown.getVDDelay())) {
                if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getVestDayFloatUnit()) {
                    startDate = WTCDateUtils.addDays(startDate, carryDown.getVestDayDelay());
                } else {
                    startDate = WTCDateUtils.add(startDate, 2, carryDown.getVestDayDelay());
                }
            }
            // Example: remaining 5 with overdrawn 2 gives 5 + (−2) = 3 carried.
            BigDecimal carryResult = instance.getItemValue();
            //失效过滤初始化额度，失效可透支,本期
            List<QuotaAttItemValue> overds = overdStdsMap.get(qtDetailId);
            // Collects the available line's parent plus the parents of every overdrawn node, all
            // linked to the carry node.
            List<QuotaDataNodeStd> parentDataNodes = new ArrayList<>();
            QuotaAttItemValueStd quotaAttItemValueStd = QuotaContextUtil.getParentDataNode(attItemValueStd, parentDataNodeMap);
            if(quotaAttItemValueStd != null){
                parentDataNodes.add(quotaAttItemValueStd);
            }

            BigDecimal overValue = getOverValueAndGenAttiem(overds, qtDetailId, parentDataNodes, carryDown.getId(), quotaDataNodeList, parentDataNodeMap);
            carryResult = carryResult.add(overValue);
            // The carry stays in the current cycle's index and assign date rather than moving to
            // the next cycle.
            QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryResult, AttitemUnitEnum.of(carryAttItemSpec.getUnit()),
                    QuotaAttItemType.CARRYDOWN_DURATION, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), circleRestVo.getIndex(),circleRestVo.getAssignDate());
            quotaAttItemInstance.setGenStartDate(instance.getGenStartDate());
            quotaAttItemInstance.setGenEndDate(instance.getGenEndDate());
            quotaAttItemInstance.setUseStartDate(instance.getUseEndDate());
            quotaAttItemInstance.setUseEndDate(startDate);
            // The vest day is the range end truncated to midnight and is marked as business area,
            // which buildQuotaDetail later reads.
            quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(startDate));
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            quotaAttItemInstance.setOrgEndDay(instance.getOrgEndDay());
            quotaAttItemInstance.setAttFileBoId(instance.getAttFileBoId());
            quotaAttItemInstance.setAttFileVId(instance.getAttFileVId());
            QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(quotaAttItemInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .parentDataNodes(parentDataNodes)
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            quotaDataNodeList.add(quotaSdtAttItemValue);
            // Every row of that list with this bid gets the carried value, range, vest data and an
            // overdrawn-used value of zero.
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    qtLineDetail.setCarryDownedValue(quotaAttItemInstance.getItemValue());
                    qtLineDetail.setCarryDownedStart(quotaAttItemInstance.getUseStartDate());
                    qtLineDetail.setCarryDownedend(quotaAttItemInstance.getUseEndDate());
                    qtLineDetail.setVestType(quotaAttItemInstance.getVestType());
                    qtLineDetail.setVestDay(quotaAttItemInstance.getVestDay());
                    qtLineDetail.setUseOdValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * Returns the negated sum of the overdrawn values and adds a zeroed copy of each overdrawn
     * node. Each copy is linked to its own parent, and that parent is also appended to the shared
     * parentDataNodes list; null or empty input returns zero.
     */
    private BigDecimal getOverValueAndGenAttiem(List<QuotaAttItemValue> overds, Long qtDetailId, List<QuotaDataNodeStd> parentDataNodes, Long id, List<QuotaAttItemValue> quotaDataNodeList, Map<Long, List<QuotaAttItemValueStd>> parentDataNodeMap) {
        BigDecimal carryResult = BigDecimal.ZERO;
        if (!CollectionUtils.isEmpty(overds)) {
            for (QuotaAttItemValue over : overds) {
                QuotaAttItemInstance overInstance = over.getAttItemInstance();
                BigDecimal overValue = overInstance.getItemValue();
                // Example: overdrawn values 2 and 1 give −3.
                carryResult = carryResult.add(overValue.negate());
                QuotaAttItemInstance quotaOverInstance = new QuotaAttItemInstance(qtDetailId, overInstance.getAttItemSpec(), BigDecimal.ZERO, overInstance.getUntil(),
                        overInstance.getQuotaAttItemType(), overInstance.getSource(), overInstance.getQttypeId(), overInstance.getPeriodcircleId(), overInstance.getPeriodNum(),
                        overInstance.getPeriodAttribtion());
                quotaOverInstance.setGenStartDate(overInstance.getGenStartDate());
                quotaOverInstance.setGenEndDate(overInstance.getGenEndDate());
                quotaOverInstance.setUseEndDate(overInstance.getUseEndDate());
                quotaOverInstance.setUseStartDate(overInstance.getUseStartDate());
                QuotaAttItemValue quotaOverSdtAttItemValue = QuotaAttItemValue.builder()
                        .attItemInstance(quotaOverInstance)
                        .matchedRule(over.getMatchedRule())
                        .evaluationRule(EvaluationRuleModel.of(id, "wtte_qtdetailcarryaj"))
                        .build();
                QuotaAttItemValueStd overSta = QuotaContextUtil.getParentDataNode(over, parentDataNodeMap);
                if(overSta != null){
                    quotaOverSdtAttItemValue.setParentDataNodes(Collections.singletonList(overSta));
                    parentDataNodes.add(overSta);
                }

                quotaDataNodeList.add(quotaOverSdtAttItemValue);
            }
        }
        return carryResult;
    }

    /**
     * Builder handed to the plugin hook in doEvaluate; it copies the line's values and the change
     * date into a carry-down detail.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {

        QuotaDetailCarryDwon quotaDetailCarryDwon =
                new QuotaDetailCarryDwon(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(),
                        qtLineDetail.getSource(), qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
                        qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(),
                        qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(), changeDate, qtLineDetail.getPastValue(), qtLineDetail.getSettlementValue(),
                        qtLineDetail.getVestDay());

        // Lines written by carryToBusiness are reported as carry-to-business; all others get no
        // carry type.
        if(VestTypeEnum.BUSINESS_AREA.getCode().equals(qtLineDetail.getVestType())){
            quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), CarryDwonType.CARRY_TO_BUSINESS, Boolean.FALSE);
        }else{
            quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), null, Boolean.FALSE);
        }

        return quotaDetailCarryDwon;
    }

}
