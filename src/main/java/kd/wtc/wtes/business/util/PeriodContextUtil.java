/*
 * Merges the per-phase results of attendance period splitting into one list of summary detail
 * rows, drives the phase decision chain, and builds the base summary row for one person's
 * attendance period. dealDetailDynamicObjectList walks the phase nodes from last to first and
 * keeps one detail per person-period and item key, either as stored or with its value replaced by
 * a sum over earlier phases. getMainDysByDetail then picks the main rows those details point to.
 * dealDecision, getDecision, getPhaseTiePointer and isContinue turn a phase's status into a
 * TiePointer and into a keep-going flag with a status. The class holds no state; all shared data
 * lives in the lists and context passed in.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description 考勤周期上下文工具类
 */
public final class PeriodContextUtil {

    /**
     * 获取明细假勤薪酬数据
     *
     * @param detailDynamicObjectList -- 明细动态对象集合
     * @param result                  -- 假勤薪酬周期节点集合
     */
    public static void dealDetailDynamicObjectList(List<AttPeriodSpliteModel> result, List<DynamicObject> detailDynamicObjectList) {
        // Records every person-period and item key already emitted, so later (older) nodes with
        // the same key are skipped across all phases.
        Set<String> periodAttItemIdSet = Sets.newHashSetWithExpectedSize(16);
        // Reverses the node order and also the detail order inside each node, so the most recently
        // added result is seen first; this reorders the details of the caller's nodes in place.
        List<AttPeriodSpliteModel> reverseNodeList = reverseNodeList(result);
        // LinkedHashMap keeps phases in order of first appearance in the reversed list, so the
        // latest phase is handled first.
        LinkedHashMap<Long, List<AttPeriodSpliteModel>> phaseDataNodes = reverseNodeList.stream().collect(Collectors.groupingBy(ob -> ob.getPhaseProperty().getId(), LinkedHashMap::new, Collectors.toList()));
        phaseDataNodes.forEach((phaseId, dataNodeList) -> {
            // Every node in a group shares one phase, so the first node's index stands for the
            // group.
            int curindex = dataNodeList.get(0).getPhaseProperty().getIndex();
            // Nodes at this phase or an earlier one, still in reversed order; ADDALL sums and the
            // search for an override look only at these.
            List<AttPeriodSpliteModel> upNodeList = reverseNodeList.stream().filter(ob -> curindex >= ob.getPhaseProperty().getIndex()).collect(Collectors.toList());
            dataNodeList.forEach(node -> {
                TiePhaseRusultEnum phaseResult = node.getPhaseProperty().getResult();
                addDetailDys(detailDynamicObjectList, periodAttItemIdSet, node, upNodeList, phaseResult);
            });
        });
    }

    /**
     * 获得AttPeriodSpliteModel copy list
     *
     * @param attPeriodSpliteModelList AttPeriodSpliteModel集合
     * @return 复制后的AttPeriodSpliteModel集合
     */
    public static List<AttPeriodSpliteModel> copyAttPeriodSpliteModelList(final List<AttPeriodSpliteModel> attPeriodSpliteModelList){
        // Presized to the source size; the order of the source list is kept.
        List<AttPeriodSpliteModel> copyAttPeriodSpliteModelList = Lists.newArrayListWithExpectedSize(attPeriodSpliteModelList.size());
        for (final AttPeriodSpliteModel attPeriodSpliteModel : attPeriodSpliteModelList) {
            copyAttPeriodSpliteModelList.add(copyAttPeriodSpliteModel(attPeriodSpliteModel));
        }
        return copyAttPeriodSpliteModelList;
    }

    /**
     * 获得 copy AttPeriodSpliteModel
     * @param attPeriodSpliteModel AttPeriodSpliteModel
     * @return AttPeriodSpliteModel
     */
    private static AttPeriodSpliteModel copyAttPeriodSpliteModel(final AttPeriodSpliteModel attPeriodSpliteModel){
        // Details are copied into new wtte_atttotaldetail objects, so later changes to the copy,
        // such as an ADDALL sum written into valuelong or reordering, leave the source rows
        // untouched.
        DynamicObjectCollection copyDetailDynamicObjects = new DynamicObjectCollection() ;
        DynamicObjectCollection mainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
        DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
        for (DynamicObject dynamicObject : detailDynamicObjects) {
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtte_atttotaldetail");
            HRDynamicObjectUtils.copy(dynamicObject,deatilAttTotalDy);
            copyDetailDynamicObjects.add(deatilAttTotalDy);
        }
        // The main row collection is passed through, not copied, so the copy and the source share
        // the same main rows.
        AttPeriodSpliteModel copyAttPeriodSpliteModel = new AttPeriodSpliteModel(mainDynamicObjects,copyDetailDynamicObjects);
        // The phase config object is shared with the source model as well.
        copyAttPeriodSpliteModel.setPhaseProperty(attPeriodSpliteModel.getPhaseProperty());
        return copyAttPeriodSpliteModel;
    }

    /**
     * 将节点集合顺序反转，同时反转每个节点的明细集合，
     * 使后存入的拆分结果先被处理，后续统一按加总逻辑处理
     *
     * @param result 节点集合
     * @return 反转后的节点集合
     */
    private static List<AttPeriodSpliteModel> reverseNodeList(List<AttPeriodSpliteModel> result) {
        // Example: nodes [A, B, C] come back as [C, B, A], and a node with details [d1, d2] is
        // given a new collection [d2, d1].
        List<AttPeriodSpliteModel> tieDataNodeStdList = Lists.newArrayListWithExpectedSize(result.size());
        for (int i = result.size() - 1; i >= 0; i--) {
            AttPeriodSpliteModel attPeriodSpliteModel = result.get(i);
            tieDataNodeStdList.add(attPeriodSpliteModel);
            DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            // Null or empty detail collections are left as they are.
            if (!CollectionUtils.isEmpty(detailDynamicObjects)) {
                DynamicObjectCollection newDetailDynamicObjects = new DynamicObjectCollection();
                for (int j = detailDynamicObjects.size() - 1; j >= 0; j--) {
                    newDetailDynamicObjects.add(detailDynamicObjects.get(j));
                }
                // The new collection replaces the one on the node itself, so a second call
                // restores the original order.
                attPeriodSpliteModel.setDetailDynamicObjects(newDetailDynamicObjects);
            }
        }
        return tieDataNodeStdList;
    }

    /**
     * For each detail, only the first detail seen for a given person-period and item key counts;
     * the order set up by reverseNodeList makes that the latest one.
     */
    private static void addDetailDys(List<DynamicObject> detailDynamicObjectList, Set<String> periodAttItemIdSet, AttPeriodSpliteModel node, List<AttPeriodSpliteModel> upNodeList, TiePhaseRusultEnum phaseResult) {
        DynamicObjectCollection detailDynamicObjects = node.getDetailDynamicObjects();
        for (DynamicObject detail : detailDynamicObjects) {
            // Looks up the main row whose id equals the detail's attmain to get the person
            // attendance period id; if none matches, the key begins with the text null.
            String perPeriodId = getPerPeriodId(node.getMainDynamicObjects(), detail.getLong("attmain"));
            // Example key: period id 1001 and item 55 give "1001&&55".
            String periodAttItemId = perPeriodId + "&&" + detail.getLong("attitemid");
            // The key is marked as seen before the phase result is checked, so a result other than
            // OVERROAD or ADDALL still blocks that key in every older node.
            if (!periodAttItemIdSet.add(periodAttItemId)) {
                continue;
            }
            // OVERROAD keeps the detail's own value unchanged.
            if (phaseResult == TiePhaseRusultEnum.OVERROAD) {
                detailDynamicObjectList.add(detail);
            } else if (phaseResult == TiePhaseRusultEnum.ADDALL) {
                // ADDALL adds up the key's values from the relevant earlier phases and writes the
                // total into this detail's valuelong before keeping it.
                List<AttPeriodSpliteModel> allValiteNodeList = getAllValiteNodes(upNodeList, periodAttItemId);
                BigDecimal sumValue = getSumValue(allValiteNodeList, periodAttItemId);
                detail.set("valuelong", sumValue);
                detailDynamicObjectList.add(detail);
            }
        }
    }

    /**
     * Returns the attperattperiodid of the first main row whose id equals the given id, or null
     * when there is none.
     */
    private static String getPerPeriodId(List<DynamicObject> dynamicObjects, Long id) {
        return dynamicObjects.stream().filter(ob -> ob.getLong("id") == id).map(ob -> ob.getString("attperattperiodid")).findFirst().orElse(null);
    }

    /**
     * 求取有效当前分类的总值
     *
     * @param allValiteNodeList 有效节点集合
     * @param periodAttItemId   以当前人员考勤期间和项目ID为单位
     * @return 加总值
     */
    private static BigDecimal getSumValue(List<AttPeriodSpliteModel> allValiteNodeList, String periodAttItemId) {
        // Starts at zero, so a key found in no node sums to zero.
        BigDecimal sumValue = BigDecimal.ZERO;
        // Holds the phase indexes already counted; only the periodAttItemId argument is ever used
        // as a key, so in practice it is a single set.
        Map<String, Set<Integer>> respectMap = Maps.newHashMapWithExpectedSize(16);
        for (AttPeriodSpliteModel attPeriodSpliteModel : allValiteNodeList) {
            int index = attPeriodSpliteModel.getPhaseProperty().getIndex();
            DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            for (DynamicObject detail : detailDynamicObjects) {
                String perPeriodId = getPerPeriodId(attPeriodSpliteModel.getMainDynamicObjects(), detail.getLong("attmain"));
                String curperiodAttItemId = perPeriodId + "&&" + detail.getLong("attitemid");
                // 同一期间项目在每个阶段只累加一次
                Set<Integer> oldIndexSet = respectMap.computeIfAbsent(periodAttItemId, ob -> new HashSet<>(16));
                // Each phase index adds at most one value: the first matching detail in that node,
                // which after the reversal is the last one stored. Example: phase 3 holds 3 and
                // phase 2 holds 5 for the key, so the sum is 8.
                if (HRStringUtils.equals(periodAttItemId, curperiodAttItemId) && oldIndexSet.add(index)) {
                    sumValue = sumValue.add(detail.getBigDecimal("valuelong"));
                    respectMap.put(periodAttItemId, oldIndexSet);
                }
            }
        }
        return sumValue;
    }

    /**
     * 获取当前所有有效分期
     *
     * @param upNodeList      上游节点集合
     * @param periodattItemId 以当前人员考勤期间和项目ID为单位
     * @return 有效节点集合
     */
    private static List<AttPeriodSpliteModel> getAllValiteNodes(List<AttPeriodSpliteModel> upNodeList, String periodattItemId) {
        // Finds the first override node in reversed order, meaning the latest override for this
        // key at or before the current phase.
        AttPeriodSpliteModel attPeriodSpliteModel = getFirstOverLoadByPeriodattItemId(upNodeList, periodattItemId);
        if (attPeriodSpliteModel != null) {
            int index = attPeriodSpliteModel.getPhaseProperty().getIndex();
            // Keeps only nodes from that override onward. Example: phases 1 ADDALL, 2 OVERROAD, 3
            // ADDALL; for phase 3 the up nodes are [3, 2, 1], the override is phase 2, and [3, 2]
            // is summed.
            return upNodeList.stream().filter(ob -> index <= ob.getPhaseProperty().getIndex()).collect(Collectors.toList());
        }
        // With no override for the key, every up node counts, so the whole history up to the
        // current phase is summed.
        return upNodeList;
    }

    /**
     * Returns the first node, in list order, whose result is OVERROAD and which holds a detail
     * with the given key; returns null when there is none.
     */
    private static AttPeriodSpliteModel getFirstOverLoadByPeriodattItemId(List<AttPeriodSpliteModel> upNodeList, String periodattItemId) {
        for (AttPeriodSpliteModel attPeriodSpliteModel : upNodeList) {
            TiePhaseRusultEnum result = attPeriodSpliteModel.getPhaseProperty().getResult();
            // Nodes with other results are never returned, even when they hold the key.
            if (result == TiePhaseRusultEnum.OVERROAD) {
                DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
                for (DynamicObject detail : detailDynamicObjects) {
                    String perPeriodId = getPerPeriodId(attPeriodSpliteModel.getMainDynamicObjects(), detail.getLong("attmain"));
                    String curPeriodattItemId = perPeriodId + "&&" + detail.getLong("attitemid");
                    if (HRStringUtils.equals(periodattItemId, curPeriodattItemId)) {
                        return attPeriodSpliteModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据明细找到主表
     * @param detailDynamicObjectList -- 详细表动态对象
     * @param result -- 处理结果
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> getMainDysByDetail(List<DynamicObject> detailDynamicObjectList, List<AttPeriodSpliteModel> result) {
        // Gathers the main rows of every node; a row stored in several nodes is gathered once per
        // node.
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for (AttPeriodSpliteModel attPeriodSpliteModel : result) {
            mainDynamicObjects.addAll(attPeriodSpliteModel.getMainDynamicObjects());
        }
        // The attmain values of the kept details; a main row with no kept detail is dropped.
        Set<Long> idList = detailDynamicObjectList.stream().map(ob -> ob.getLong("attmain")).collect(Collectors.toSet());
        // The order of the result follows the node order and the main row order inside each node.
        return mainDynamicObjects.stream().filter(ob -> idList.contains(ob.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * 处理异常决策
     * @param pointer TiePointer
     * @param result List<AttPeriodSpliteModel>
     * @param attPeriodSpliteModel AttPeriodSpliteModel
     * @param tieAttPeriodContext TieAttPeriodContext
     * @param phaseProperty TiePhaseConfig
     * @return Tuple<Boolean, TieStatus>
     */
    public static Tuple<Boolean, TieStatus> dealDecision(TiePointer pointer, List<AttPeriodSpliteModel> result, AttPeriodSpliteModel attPeriodSpliteModel, TieAttPeriodContext tieAttPeriodContext, TiePhaseConfig phaseProperty) {
        Tuple<Boolean, TieStatus> tuple;
        // The Boolean says whether the phase loop should go on, and the status is the outcome to
        // report.
        switch (pointer) {
            case CONTINUE:
                // CONTINUE skips this phase's model without adding it to result, yet still reports
                // go on with SUCCESS.
                break;
            case BREAK:
                tuple = new Tuple(Boolean.FALSE, TieStatus.SUCCESS);
                return tuple;
            case TERMINATE:
                tuple = new Tuple(Boolean.FALSE, TieStatus.EXCLUSION);
                return tuple;
            case ERROR:
                // The split model's messages are appended to the context's message list so they
                // can be reported later; this branch needs a non-null model.
                List<TieMessage> tieMessages = tieAttPeriodContext.getTieMessages();
                tieMessages.addAll(attPeriodSpliteModel.getTieMessages());
                tuple = new Tuple(Boolean.FALSE, TieStatus.ERROR);
                return tuple;
            // Any other pointer, such as NEXT, accepts the model: it is added to result and tagged
            // with the current phase config, which the later merge reads for its index and result.
            default:
                if (attPeriodSpliteModel != null) {
                    result.add(attPeriodSpliteModel);
                    attPeriodSpliteModel.setPhaseProperty(phaseProperty);
                }
        }
        // Reached only from CONTINUE and the default branch.
        tuple = new Tuple(Boolean.TRUE, TieStatus.SUCCESS);
        return tuple;
    }

    /**
     * 处理异常决策
     * @param pointer TiePointer
     * @param result List<AttPeriodSpliteModel>
     * @param attPeriodSpliteModel AttPeriodSpliteModel
     * @param phaseProperty TiePhaseConfig
     * @return Tuple<Boolean, TieStatus>
     */
    public static Tuple<Boolean, TieStatus> dealDecision(TiePointer pointer, List<AttPeriodSpliteModel> result, AttPeriodSpliteModel attPeriodSpliteModel, TiePhaseConfig phaseProperty) {
        Tuple<Boolean, TieStatus> tuple;
        // Same mapping as the overload above, except that ERROR does not copy any messages.
        switch (pointer) {
            case CONTINUE:
                break;
            case BREAK:
                tuple = new Tuple(Boolean.FALSE, TieStatus.SUCCESS);
                return tuple;
            case TERMINATE:
                tuple = new Tuple(Boolean.FALSE, TieStatus.EXCLUSION);
                return tuple;
            case ERROR:
                tuple = new Tuple(Boolean.FALSE, TieStatus.ERROR);
                return tuple;
            default:
                if (attPeriodSpliteModel != null) {
                    result.add(attPeriodSpliteModel);
                    attPeriodSpliteModel.setPhaseProperty(phaseProperty);
                }
        }
        tuple = new Tuple(Boolean.TRUE, TieStatus.SUCCESS);
        return tuple;
    }

    /**
     * 获取错误异常信息
     * @param tieMessages List<TieMessage>
     * @return String
     */
    public static String getErrorMsg(List<TieMessage> tieMessages) {
        // Joins the texts of ERROR level messages with no separator; an empty list or one with no
        // errors gives an empty string.
        StringBuilder errMsg = new StringBuilder();
        for (TieMessage tieMessage : tieMessages) {
            if (tieMessage.getMsgLevel() == TieMsgLevel.ERROR) {
                errMsg.append(tieMessage.getMsg());
            }
        }
        return errMsg.toString();
    }

    /**
     * 根据阶段下标以及异常情况获取下一步决策
     * @param index int
     * @param executorDecision List<DecisionConfig>
     * @param status TieStatus
     * @return TiePointer
     */
    public static TiePointer getDecision(int index, List<DecisionConfig> executorDecision, TieStatus status) {
        // Configured decisions are read only for EXCLUSION; every other status takes the default
        // mapping.
        if (!CollectionUtils.isEmpty(executorDecision) && status == TieStatus.EXCLUSION) {
            // The phase index selects the decision, so index must lie within the list's bounds.
            DecisionConfig decisionConfig = executorDecision.get(index);
            // A null entry for this phase falls back to the default mapping.
            if (decisionConfig == null) {
                return defalutDecision(status);
            } else {
                return decisionConfig.getTp();
            }
        } else {
            return defalutDecision(status);
        }
    }

    /**
     * 默认决策
     * @param status TieStatus
     * @return TiePointer
     */
    private static TiePointer defalutDecision(TieStatus status) {
        // SUCCESS moves on to the next phase, EXCLUSION skips the phase, and any other status
        // becomes ERROR.
        switch (status) {
            case SUCCESS:
                return TiePointer.NEXT;
            case EXCLUSION:
                return TiePointer.CONTINUE;
            default:
                return TiePointer.ERROR;
        }
    }

    /**
     * 异常时候是否中断
     * @param tuple Tuple<Boolean, TieStatus>
     * @param phaseTiePointer TiePointer
     * @return boolean
     */
    public static boolean isContinue(Tuple<Boolean, TieStatus> tuple, TiePointer phaseTiePointer) {
        // A null tuple or a true flag always means continue, whatever the pointer is.
        if (tuple == null || (Boolean) tuple.getKey()) {
            return true;
        } else if (phaseTiePointer == null) {
            return true;
        } else {
            // When the flag is false, only BREAK, TERMINATE and ERROR stop; any other pointer
            // still continues.
            return TiePointer.BREAK != phaseTiePointer && TiePointer.TERMINATE != phaseTiePointer && TiePointer.ERROR != phaseTiePointer;
        }
    }

    public static TiePointer getPhaseTiePointer(Tuple<Boolean, TieStatus> tuple, TiePointer phaseTiePointer, int phaseIndex, List<DecisionConfig> decisionConfigList) {
        // A stop result replaces the passed pointer with one derived from its status. Example:
        // (false, EXCLUSION) with no decision configs gives CONTINUE; a true or null tuple returns
        // phaseTiePointer unchanged.
        if (tuple != null && !(Boolean) tuple.getKey()) {
            TieStatus resultTieStatus = (TieStatus) tuple.getValue();
            return getDecision(phaseIndex, decisionConfigList, resultTieStatus);
        } else {
            return phaseTiePointer;
        }
    }

    /**
     * 构建考勤汇总基础数据
     *
     * @param tieAttPeriodContext TieAttPeriodContext
     * @param perAttPeriod        PerAttPeriod
     * @param attFileModel        AttFileModel
     * @param mainEntityType      MainEntityType
     * @return DynamicObject
     */
    public static DynamicObject getBaseAttTotalData(TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod, AttFileModel attFileModel, MainEntityType mainEntityType) {
        // All organization, company, position, job and affiliate admin org versions below are
        // resolved as of this one date taken from the context.
        LocalDate chainDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFileModel);
        DynamicObject resDyn = new DynamicObject(mainEntityType);
        resDyn.set("versionid",  tieAttPeriodContext.getVersion());
        resDyn.set("employeeid",perAttPeriod.getEmployeeId());
        resDyn.set("attperattperiodid", perAttPeriod.getId());
        resDyn.set("attperattperiodpk", perAttPeriod.getPrimaryId());
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());

        AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();
        // Each lookup may find no version valid on that date.
        AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(attFileModel.getAdminOrgId(), chainDate);
        Company companyByDate = attFileCabinet.getCompanyByDate(attFileModel.getCompanyId(), chainDate);
        Position positionByDate = attFileCabinet.getPositionByDate(attFileModel.getPositionId(), chainDate);
        Job jobByDate = attFileCabinet.getJobByDate(attFileModel.getJobId(), chainDate);
        // A missing version is stored as 0L, never as null.
        resDyn.set("departmentvid", adminOrgByDate == null ? 0L : adminOrgByDate.getId());
        resDyn.set("companyvid", companyByDate == null ? 0L : companyByDate.getId());
        resDyn.set("positionvid", positionByDate == null ? 0L : positionByDate.getId());
        resDyn.set("jobvid", jobByDate == null ? 0L:jobByDate.getId());
        resDyn.set("orgid",attFileModel.getOrgId());
        // The current request user is recorded as the reckoner.
        resDyn.set("reckoner", RequestContext.get().getCurrUserId());
        //按期间日期取所属行政组织版本
        resDyn.set("affiliateadminorgvid",attFileModel.getAffiliateAdminOrgVid(chainDate));
        // The creation time is the current time when the row is built, not a period date.
        resDyn.set("createtime", new Date());
        //周期 起始日期 结束日期
        resDyn.set("perperiodbegindate",perAttPeriod.getPerAttBeginDate());
        resDyn.set("perperiodenddate",perAttPeriod.getPerAttEndDate());
        resDyn.set("attfileid",attFileModel.getTimeSeqInfo().getBid());
        resDyn.set("attfilevid",attFileModel.getTimeSeqInfo().getVid());
        // A null assignment or empposorgrel id is stored as 0L.
        resDyn.set("assignment", Optional.ofNullable(attFileModel.getAssignment()).orElseGet(()->0L));
        resDyn.set("empposorgrel",Optional.ofNullable(attFileModel.getEmpposorgrelId()).orElseGet(()->0L));
        resDyn.set("isprimary",attFileModel.isEmpposorgrelPrimary());
        return resDyn;
    }
}
