/*
 * Helpers for a quota calculation that runs over a QuotaContextStd. The main flow marks which
 * attendance-item instances in a tree of data nodes are handled (setDataNodesHandleFlag), then
 * sums the flagged instances per phase into QuotaAttItemValue objects keyed by getSpliteStr. Other
 * helpers read person, file, pool and rounding data from the context's init params, build cache
 * keys for context variables, shift carry-down and vest dates, and offset overdraft rows against
 * positive balances. State is shared through line-scoped context variables whose key formats are
 * fixed here, so the code that writes a key and the code that reads it must use the same builder.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.Termination;
import kd.wtc.wtbs.business.round.RoundCalCulateServiceImpl;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDepartVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetSeqEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.quota.accessor.QTPoolAccessorFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTCarryDownRecord;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Stateless holder of static helpers; every method takes its state from the arguments or the
 * passed context.
 */
public final class QuotaContextUtil {

    private static final Log LOG=LogFactory.getLog(QuotaContextUtil.class);
    /**
     * 默认天为单位的 虚拟考勤项目 的 id
     */
    private static final Long DAY_QT_DEFAULT_ITEM = 2011734486974215168L;
    /**
     * 默认小时为单位的 虚拟考勤项目 的 id
     */
    private static final Long HOUR_QT_DEFAULT_ITEM = 2011735134952226816L;
    /**
     * Prefix of the keys built by expireDetailKey; changing it orphans any value already stored
     * under the old keys.
     */
    private static final String EXPIRE_KEY_PRE = "expiredetail";

    /**
     * Builds one summed value per split key across all phases. Flags are set first, the node list
     * is reversed and grouped by phase id in that order, and each flagged instance of a phase is
     * summed over the nodes whose phase index is not greater than its own. A key claimed by an
     * earlier group is skipped in later groups, so the first phase in reversed order that has a
     * flagged instance of a key owns it. Instances with a null bid or a null item type never
     * produce a value.
     */
    public static Map<String, QuotaAttItemValue> getAllHandleResultAttItemValue(List<QuotaDataNodeStd> dataNodes){
        Map<String, QuotaAttItemValue> attItemValueMap = Maps.newHashMapWithExpectedSize(16);

        // Must run before the loop below reads getHandleFlag; without it every flag is still null
        // and the result map would be empty.
        setDataNodesHandleFlag(dataNodes);
        // Shared across all phase groups, so a split key is summed at most once for the whole node
        // list.
        Set<String> attItemIdSpliteSet = Sets.newHashSetWithExpectedSize(20);
        // Grouping keeps the order of this reversed list (LinkedHashMap), so phases whose nodes
        // come last in the input are visited first.
        List<QuotaDataNodeStd> quotaDataNodeStdList = reverseNodeList(dataNodes);

        /**
            处理每个额度处理节点的值。 值为当前节点的处理值，按环节分组处理。
         */
        LinkedHashMap<Long, List<QuotaDataNodeStd>> phaseDataNodes =
            quotaDataNodeStdList.stream().collect(Collectors.groupingBy(ob -> ob.getStepIdentity().getPhaseIdentity().getId(),
                LinkedHashMap::new,Collectors.toList()));
        // Each group holds the nodes of one phase id; every group sees the same reversed list
        // through upNodeList.
        phaseDataNodes.forEach((entry,dataNodeList)->{
            // All nodes in a group share one phase id, so the first node's index stands for the
            // whole group.
            int index = dataNodeList.get(0).getStepIdentity().getPhaseIdentity().getIndex();
            // 包含所有向上环节节点
            List<QuotaDataNodeStd> upNodeList =
                quotaDataNodeStdList.stream().filter(ob -> index >= ob.getStepIdentity().getPhaseIdentity().getIndex()).
                    collect(Collectors.toList());
            // Nodes inside a phase keep reversed order, so when two nodes of one phase hold the
            // same key the later input node wins.
            dataNodeList.forEach(node->{
                List<QuotaAttItemInstance>  attItemInstances = node.getAttItemInstances();
                for (QuotaAttItemInstance quotaAttItemInstance:attItemInstances) {
                    AttItemSpec attItemSpec = quotaAttItemInstance.getAttItemSpec();
                    Long attItemId = attItemSpec.getBid();
                    if (attItemId == null) {
                        continue;
                    }
                    QuotaAttItemType quotaAttItemType = quotaAttItemInstance.getQuotaAttItemType();
                    if (quotaAttItemType == null) {
                        continue;
                    }

                    // Key of type code, source code, bid and detail id joined by "&&"; for example
                    // bid 10 and detail 5 give "<type>&&<source>&&10&&5".
                    String attitemSpliteStr = getSpliteStr(quotaAttItemInstance);
                    // Already summed by an earlier phase group or an earlier node of this group.
                    if (attItemIdSpliteSet.contains(attitemSpliteStr)) {
                        continue;
                    }

                    // Instances never reached by setDataNodesHandleFlag keep a null flag and are
                    // skipped like those set to FALSE.
                    if (quotaAttItemInstance.getHandleFlag() == null || !quotaAttItemInstance.getHandleFlag()) {
                        continue;
                    }
                    // The key is recorded only after the flag check, so a key that is unflagged
                    // here can still be claimed by a later node or phase.
                    attItemIdSpliteSet.add(attitemSpliteStr);
                    // The sum uses upNodeList, not just this node, so values from lower phases
                    // with the same key are included according to the phase result.
                    attItemValueMap.put(attitemSpliteStr, getAttItemValue(upNodeList, node, quotaAttItemInstance));
                }
            });

        });

        return attItemValueMap;
    }

    /**
     * 将节点列表逆序。
     * @param dataNodeStdList
     * @return
     */
    public static List<QuotaDataNodeStd> reverseNodeList(List<QuotaDataNodeStd> dataNodeStdList){
        // Returns a new list and leaves the input untouched; [a, b, c] becomes [c, b, a], and an
        // empty input gives an empty list.
        List<QuotaDataNodeStd> quotaDataNodeStdList = Lists.newArrayListWithExpectedSize(dataNodeStdList.size());
        for(int i=dataNodeStdList.size()-1;i>=0;i--){
            quotaDataNodeStdList.add(dataNodeStdList.get(i));
        }
        return quotaDataNodeStdList;
    }

    /**
     * 获取最靠前的，拥有可处理标识的数据节点
     * @param dataNodes
     * @param itemInstance
     * @return
     */
    private static QuotaDataNodeStd getFirstHandleFlagNode(List<QuotaDataNodeStd>dataNodes,QuotaAttItemInstance itemInstance){
        // Walks the nodes in the given order, skipping every node whose phase result is not
        // OVERROAD, and returns the first node holding an instance with the same item type, detail
        // id, source, the very same AttItemSpec object and a TRUE flag; returns null when none
        // matches.
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        for (QuotaDataNodeStd quotaDataNodeStd:dataNodes) {
//          无权，不可处理
            if(quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getResult() != TiePhaseRusultEnum.OVERROAD) {
                continue;
            }
            List<QuotaAttItemInstance> attItemInstanceList = quotaDataNodeStd.getAttItemInstances();
            for (QuotaAttItemInstance attItemInstance:attItemInstanceList){
                if(attItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                    && attItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                    && attItemInstance.getAttItemSpec() == attItemSpec
                    && attItemInstance.getHandleFlag() == Boolean.TRUE
                    && attItemInstance.getSource() == itemInstance.getSource()){
                    return quotaDataNodeStd;
                }
            }
        }
        return null;
    }

    /**
     * 获取一个QuotaAttItemInstance 的分割字符串
     * @param quotaAttItemInstance
     * @return
     */
    public static String getSpliteStr(QuotaAttItemInstance quotaAttItemInstance) {
       // Builds the identity used to match instances across nodes: two instances with equal type,
       // source, bid and detail id are treated as one item. Type, source and spec must be non-null
       // because their fields are read directly.
       Long attItemId = quotaAttItemInstance.getAttItemSpec().getBid();
       Long detailId = quotaAttItemInstance.getQtDetailId();
       QuotaAttItemType quotaAttItemType = quotaAttItemInstance.getQuotaAttItemType();
       QuotaDetailType sourceType = quotaAttItemInstance.getSource();
       return new StringBuilder(quotaAttItemType.code).append("&&").append(sourceType.code).append("&&").append(attItemId)
            .append("&&").append(detailId).toString();
    }

    /**
     * For every node that is a leaf within its phase, flags all its instances TRUE and gathers
     * their keys, then walks up the parents of the same phase so those parents drop the items
     * already handled below. Leaf flags are written unconditionally, so they overwrite any value
     * an earlier walk left on the same instance.
     */
    public static void setDataNodesHandleFlag(List<QuotaDataNodeStd> allDataNodes){
        allDataNodes.stream().filter(QuotaDataNodeStd::isLeafInPhase).forEach(quotaDataNodeStd -> {
            Set<String> itemInstanceSet  = Sets.newHashSetWithExpectedSize(16);
            List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
            for (QuotaAttItemInstance attItemInstance :attItemInstances ) {
                attItemInstance.setHandleFlag(Boolean.TRUE);
                itemInstanceSet.add(getSpliteStr(attItemInstance));
            }
            String phaseNumber = quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getNumber();
            List<QuotaDataNodeStd> parentNodes = quotaDataNodeStd.parentDataNodes();
            for (QuotaDataNodeStd parentNode : parentNodes) {
                // Each parent gets its own copy of the key set, so keys added on one branch never
                // affect a sibling branch.
                setParentNodesHandleFlag(phaseNumber,parentNode,new HashSet<>(itemInstanceSet));
            }
        });
    }

    /**
     *      * -- 给定一结构，有 两个环节，环节一 节点有项目 A,B；环节二 节点 有项目 A，C。环节一利益关联角色为 管理员，
     环节二利益关联主管
     *  主管 拥有权益： A, B, C
     *      * 		-- 处理标识 为 A, C。 B 处理结果 被 A 吞并。
     *  		管理员 拥有权益 A, B, C,
     处理 标识全 为 true。 处理结果 为A。
     * @param phaseNumber
     * @param parentDataNode
     */
    private static void setParentNodesHandleFlag(String phaseNumber, QuotaDataNodeStd parentDataNode,
                                                Set<String> itemInstanceSet){
        // Climbs parents only while they belong to the same phase number; the first parent of
        // another phase ends that branch. Inside the phase, an instance whose key is already in
        // the set is flagged FALSE because a lower node handles it, and an instance with no flag
        // yet is flagged TRUE and its key is added so higher nodes drop it. For example a leaf
        // with A, a parent with A and B, and a grandparent with A, B, C end with A on the leaf, B
        // on the parent and C on the grandparent. An instance already flagged by another path
        // keeps its flag and adds no key.
        String parentNumber = parentDataNode.getStepIdentity().getPhaseIdentity().getNumber();
//      判断是否同环节节点。是 即设置处理标识，否则返回。
        if(HRStringUtils.equals(parentNumber,phaseNumber)){
            List<QuotaAttItemInstance> attItemInstances = parentDataNode.getAttItemInstances();
            // Keys found here are added to the set after all instances of this node are checked.
            Set<String> tempSet = new HashSet<>();
            for (QuotaAttItemInstance attItemInstance:attItemInstances) {
                String  specId  =  getSpliteStr(attItemInstance);
                if(itemInstanceSet.contains(specId)){
                    attItemInstance.setHandleFlag(Boolean.FALSE);
                }else{
                    Boolean flag = attItemInstance.getHandleFlag();
                    if(Objects.isNull(flag)){
                        attItemInstance.setHandleFlag(Boolean.TRUE);
                        // 在此处添加新的 itemInstance 对应的 waitingHandle 的 key。 在内部循环外添加。 相关的向上节点能否以控制。 给定环节 A，B。 A有 项目1, B 有项目2，3。
                        //向上的环节 有 C(操作人属于A)，D（操作人属于 B)
                        //C。对1 拥有权  D 仅对 2 拥有权。C 对 2 要处理，D 对1拥有权，需要再处理
                        tempSet.add(specId);
                    }
                }
            }
            // Adding now lets the ancestors climbed next see this node's newly claimed items.
            itemInstanceSet.addAll(tempSet);
            List<QuotaDataNodeStd> tieDataNodes = parentDataNode.parentDataNodes();
            for (QuotaDataNodeStd quotaDataNodeStd:tieDataNodes){
                // A fresh copy per grandparent keeps the branches independent, as at the first
                // level.
                setParentNodesHandleFlag(phaseNumber,quotaDataNodeStd,new HashSet<>(itemInstanceSet));
            }
        }
    }
    /**
     * 获取第一个可处理环节起，至所给节点最后环节 所有 可被该节点覆盖的 拥有 项目参数 的节点
     * @param dataNodes
     * @param itemInstance
     * @return
     */
    private static List<QuotaDataNodeStd>getOverLoadNodeAttItemNodes(List<QuotaDataNodeStd> dataNodes,QuotaAttItemInstance itemInstance){
        // Keeps the nodes that contain the spec. If one of them is a handleable node (OVERROAD
        // phase, flagged matching instance), only nodes whose phase index is at or above that
        // node's index are returned; otherwise all containing nodes are returned. For example,
        // with matching nodes at indexes 1, 2 and 3 and the first handleable one at 2, the nodes
        // at 2 and 3 are kept.
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        //        获取所有及其下级有项目参数，并按环节排序的数据节点
        List<QuotaDataNodeStd> attItemDataNodes = dataNodes.stream().filter(ob -> ob.containsAttItem(attItemSpec)).collect(Collectors.toList());
//        获取其中最靠前环节的节点
        QuotaDataNodeStd firstQuotaDataNodeStd = getFirstHandleFlagNode(attItemDataNodes,itemInstance);
        if (firstQuotaDataNodeStd != null) {
            /**
             * 使用数据节点方式。 过滤掉所有环节靠前的节点。获取所有此环节 至 末级 环节的数据节点
             */
            int index = firstQuotaDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
            return attItemDataNodes.stream().filter(ob -> index<=ob.getStepIdentity().getPhaseIdentity().getIndex()).collect(
                Collectors.toList());
        }
        //        如果找不到可处理节点，使用用于查询的项目节点并返回。
        return attItemDataNodes;
    }

    /**
     * 获取某项目 和当前数据节点下级， 对应的汇总值
     * @param dataNodes
     * @param itemInstance
     * @return
     */
    private static QuotaAttItemValue getAttItemValue(List<QuotaDataNodeStd> dataNodes,QuotaDataNodeStd nodeStd,QuotaAttItemInstance itemInstance) {
       // Chooses the nodes to sum and then delegates to the two-argument overload. With an ADDALL
       // phase result the nodes come from getOverLoadNodeAttItemNodes, so several phases may add
       // up; for any other result only nodes at exactly this node's phase index that hold an
       // instance matching type, detail id, bid and source are used.
       AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
       TiePhaseRusultEnum tiePhaseRusultEnum = nodeStd.getStepIdentity().getPhaseIdentity().getResult();
       List<QuotaDataNodeStd> attItemDataNodes = Lists.newArrayListWithExpectedSize(16);
       // 普通情况下，需要判断是否有重复环节出现， 这种出现，以最靠前节点为主。
       if(TiePhaseRusultEnum.ADDALL == tiePhaseRusultEnum){
           attItemDataNodes = getOverLoadNodeAttItemNodes(dataNodes,itemInstance);
       }else{
//        获取所有及其下级有项目参数，并按环节排序的数据节点 。 仅包括其本 环节的。
           int index = nodeStd.getStepIdentity().getPhaseIdentity().getIndex();
           for(QuotaDataNodeStd quotaDataNodeStd:dataNodes){
               if (quotaDataNodeStd.containsAttItem(attItemSpec)
                   && index==quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex()) {
                   List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
                   for (QuotaAttItemInstance quotaAttItemInstance:attItemInstances) {
                       if( quotaAttItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                           && quotaAttItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                           && Objects.equals(quotaAttItemInstance.getAttItemSpec().getBid(), itemInstance.getAttItemSpec().getBid())
                           && quotaAttItemInstance.getSource() == itemInstance.getSource()){
                           attItemDataNodes.add(quotaDataNodeStd);
                           break;
                       }
                   }
               }
           }
       }
      // The overload below sums only instances flagged TRUE, so unflagged matches in the chosen
      // nodes add nothing.
      return getAttItemValue(attItemDataNodes,itemInstance);
   }

   /**
    * Sums getItemValue of every TRUE-flagged instance in the given nodes that matches the
    * template's spec (by equals), detail id, item type and source, and wraps the total in a new
    * instance that copies the template's metadata. For example matching values 1.5 and 2 give 3.5;
    * an empty node list gives a value of zero with no parent nodes.
    */
   private static QuotaAttItemValue getAttItemValue( List<QuotaDataNodeStd>  attItemDataNodes,QuotaAttItemInstance quotaAttItemInstance){
       AttItemSpec attItemSpec = quotaAttItemInstance.getAttItemSpec();
       // Starts at zero so nodes without a match leave the total unchanged.
       BigDecimal valueTimes = BigDecimal.ZERO;
       // A set, so a node contributing several instances appears once among the parent nodes.
       Set<QuotaDataNodeStd> linkParentNodeSet = Sets.newHashSetWithExpectedSize(16);
       for (QuotaDataNodeStd quotaDataNodeStd : attItemDataNodes) {
           List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
           for ( QuotaAttItemInstance itemInstance : attItemInstances ) {
               if (itemInstance.getAttItemSpec().equals(attItemSpec)
                   && quotaAttItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                   && itemInstance.getHandleFlag() == Boolean.TRUE
                   && quotaAttItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                   && quotaAttItemInstance.getSource() == itemInstance.getSource() ) {
                   valueTimes = valueTimes.add(itemInstance.getItemValue());
                   linkParentNodeSet.add(quotaDataNodeStd);
               }
           }
       }
       // The summed instance takes every field except the value from the template, so dates and
       // period data reflect the template and not the other contributors.
       QuotaAttItemInstance sumItemInstance = new QuotaAttItemInstance(quotaAttItemInstance.getQtDetailId(), attItemSpec,
           valueTimes,
           quotaAttItemInstance.getUntil(), quotaAttItemInstance.getQuotaAttItemType(), quotaAttItemInstance.getSource(),
           quotaAttItemInstance.getQttypeId(), quotaAttItemInstance.getPeriodcircleId(),
           quotaAttItemInstance.getPeriodNum(),
           quotaAttItemInstance.getPeriodAttribtion(), quotaAttItemInstance.getGenStartDate(), quotaAttItemInstance.getGenEndDate(),
           quotaAttItemInstance.getUseStartDate(), quotaAttItemInstance.getUseEndDate(), quotaAttItemInstance.getChangeSatrt(),
           quotaAttItemInstance.getChangeEnd());
       // Vest and file fields are not constructor arguments and are copied separately; a new field
       // added to the instance must be copied here too.
       sumItemInstance.setVestDay(quotaAttItemInstance.getVestDay());
       sumItemInstance.setVestType(quotaAttItemInstance.getVestType());
       sumItemInstance.setAttFileVId(quotaAttItemInstance.getAttFileVId());
       sumItemInstance.setAttFileBoId(quotaAttItemInstance.getAttFileBoId());
       // The contributing nodes are stored as parents so the summed value can be traced back to
       // its sources.
       QuotaAttItemValue quotaAttItemValue = QuotaAttItemValue.builder().parentDataNodes(linkParentNodeSet).attItemInstance(
           sumItemInstance).build();
       return quotaAttItemValue;
   }



    /**
     * 获取精度后的值。 精度所对应的舍入规则在 初始参数 ROUND_SPEC 内获取。
     * @param contextstd
     * @param roundRuleId
     * @param roundValue
     * @return
     */
    public static BigDecimal roundValue(final QuotaContextStd contextstd, final long roundRuleId, BigDecimal roundValue) {
        //0L => 无
        if (roundRuleId == 0L) {
            // A rule id of 0 means no rounding, so the value comes back unchanged.
            return roundValue;
        }
        // ROUND_SPEC holds a map from rounding rule id to RoundWrapper, supplied in the context's
        // init params.
        Map<Long, RoundWrapper> roundWrapperMap = (Map<Long, RoundWrapper>) contextstd.getInitParam("ROUND_SPEC");
        RoundWrapper roundWrapper = roundWrapperMap.get(roundRuleId);
        // The rounding itself is done by RoundCalCulateServiceImpl with the wrapper found for the
        // rule id.
        final BigDecimal roundResult = RoundCalCulateServiceImpl.getInstance().roundCalculate(roundWrapper, roundValue);
        return roundResult;
    }


    /**
     * 获取 某一 考勤档案数据的起始日期
     *
     * @param contextstd
     * @return
     */
    public static Date getBoStartDay(final QuotaContextStd contextstd) {
        // Without a subject entry the start of the current cycle is used instead of the file's
        // start date.
        AttPersonRange attPersonRange = contextstd.getAttSubjectEntry();
        if (attPersonRange == null) {
            return contextstd.getCircleRestVo().getStartDate();
        }
        return attPersonRange.getCurrentChainAttFileInfo().getStartDate();
    }
    public static AttFileModel getAttFileModle(final QuotaContextStd contextstd) {
        // Same lookup as the overload below, with the context's chain date as the reference date.
        final LocalDate endDate = contextstd.getChainDate();
        return getAttFileModle(contextstd,endDate);
    }
    public static AttFileModel getAttFileModle(final QuotaContextStd contextstd,LocalDate chian) {
        // ATT_FILE is read with getInitParamMust. The current chain's base bo id is passed only
        // when the subject entry has current chain file info; otherwise the lookup gets a null bo
        // id.
        final AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        Long curBoId = null;
        if(contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo()!=null){
            curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        final AttFileModel attFileModel =
            attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(), chian,curBoId);
        return attFileModel;
    }


    /**
     *  参照日期为当前日期，获取考勤人员模型对象
     * @param contextStd
     * @return
     */
    public static AttendPersonModel getAttendPersonData(QuotaContextStd contextStd){
       // Resolves the file model at the chain date and then the person model for that file at the
       // same date; null when either source gives nothing.
       AttFileModel attFileModel = getAttFileModle(contextStd);
        if(null==attFileModel){
            return null;
        }
        final AttendPersonData attendPersonData = contextStd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if(attendPersonData==null){
            return  null;
        }
        return  attendPersonData.getByBidAndDate(attFileModel,contextStd.getChainDate());
    }

    /**
     *  参照日期为传入日期，获取考勤人员模型对象
     * @param contextStd
     * @return
     */
    public static AttendPersonModel getAttendPersonData(QuotaContextStd contextStd,LocalDate chian){
        // The file model is still resolved through getAttFileModle(contextStd), that is at the
        // chain date; only the person lookup uses chian.
        AttFileModel attFileModel = getAttFileModle(contextStd);
        if(null==attFileModel){
            return null;
        }
        final AttendPersonData attendPersonData = contextStd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if(attendPersonData==null){
            return  null;
        }
        return  attendPersonData.getByBidAndDate(attFileModel,chian);
    }

    /**
     *  参照日期为当前日期，获取任职雇员模型对象
     * @param contextStd
     * @return
     */
    public static Employee getEmployee(QuotaContextStd contextStd){
        // Looks up the employee by attendance person id at the chain date, without resolving a
        // file model first.
        final AttendPersonData attendPersonData = contextStd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if(attendPersonData==null){
            return  null;
        }
        return  attendPersonData.getEmployeeByDate(contextStd.getAttPersonId(),contextStd.getChainDate());
    }


    /**
     * A depart date on the request takes precedence; otherwise the termination of the chain-date
     * file model supplies it. Returns null when there is no file model or no termination.
     */
    public static Date getDepartDate(final QuotaContextStd contextstd){
        if(null !=contextstd.getRequest().getDepartDate()){
            return contextstd.getRequest().getDepartDate();
        }

        final AttFileModel attFileModel = getAttFileModle(contextstd);
        if(null==attFileModel){
            return null;
        }
        final AttendPersonData attendPersonData = contextstd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        final Termination termination = attendPersonData.getTermination(attFileModel);
        if (termination == null) {
            return null;
        }
        Date departDay = termination.getDepartdate();
        // The guard avoids formatting the date when debug output is off.
        if(LOG.isDebugEnabled()){
            LOG.debug("DepartDate{}", WTCDateUtils.date2Str(departDay, "yyyy.MM.dd"));
        }
        // Time of day is cleared so later day-level comparisons and additions start from midnight.
        departDay = WTCDateUtils.getZeroDate(departDay);
        return departDay;
    }
    /**
     * Returns the entry date of the employment relation found for the attendance person at the
     * chain date; null when no file model or no person data exists.
     */
    public static Date getJoinDate(final QuotaContextStd contextstd){
        AttFileModel attFileModel = getAttFileModle(contextstd,contextstd.getChainDate());
        if(null==attFileModel){
            return null;
        }
        final AttendPersonData attendPersonData = contextstd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if(attendPersonData==null){
            return  null;
        }
        EmpEntRel empEntRel = attendPersonData.getEmpEntRelByDate(contextstd.getAttPersonId(),contextstd.getChainDate());
        return empEntRel.getEntrydate();
    }

    /**
     * 获取交易按考勤档案结算，当前链上所有交易都存入map缓存，采用约定的key设置缓存，该key生成规则在 当前方法体内不可修改
     * @param attFileBoid
     * @param quotaTypleId
     * @return
     */
    @Deprecated
    public static String getSettlementKey(Long attFileBoid,Long quotaTypleId){
       // Format "settlement:<boId>:<typeId>", for example bo 100 and type 7 give
       // "settlement:100:7".
       return  "settlement"+":"+attFileBoid+":"+quotaTypleId;
    }
    public static String getSettlementKeyWithExtra(Long attFileBoid, Long quotaTypleId, String extraDimensionKey) {
        // A null extra dimension gives the same key as getSettlementKey; "x" turns
        // "settlement:100:7" into "settlement:100:7:x".
        String base = "settlement" + ":" + attFileBoid + ":" + quotaTypleId;
        if (extraDimensionKey != null) {
            return base + ":" + extraDimensionKey;
        }
        return base;
    }

    /**
     * Format "carryAj:<boId>:<typeId>:<period>", for example "carryAj:100:7:3".
     */
    public static String getCarryAjKey(Long attFileBoid, Long quotaTypleId, long perNum) {
        return "carryAj"+":"+attFileBoid+":"+quotaTypleId+":"+perNum;
    }

    /**
     * 获取额度计算过的期间周期
     * @param attFileBoid
     * @param quotaTypleId
     * @return
     */
    @Deprecated
    public static String getCalculatePeriodNumKey(Long attFileBoid,Long quotaTypleId){
        // Same shape as the settlement key with the "calculate" prefix; getBeforeCurPeriodNum
        // reads the period list stored under the extended form.
        return  "calculate"+":"+attFileBoid+":"+quotaTypleId;
    }
    public static String getCalculatePeriodNumKeyWithExtra(Long attFileBoid, Long quotaTypleId, String extraDimensionKey) {
        // Keys built here hold the list of period numbers computed in this run; a null extra
        // dimension gives the key without a suffix.
        String base = "calculate" + ":" + attFileBoid + ":" + quotaTypleId;
        if (extraDimensionKey != null) {
            return base + ":" + extraDimensionKey;
        }
        return base;
    }

    /**
     * 获取跨档案结转的缓存key
     * @param attFileBoid
     * @param quotaTypleId
     * @param periodNum
     * @return
     */
    @Deprecated
    public static String getCrossCarryDwon(Long attFileBoid,Long quotaTypleId, int periodNum){
        // Format "cross:<boId>:<typeId>:<period>", for example "cross:100:7:3".
        return  "cross"+":"+attFileBoid+":"+quotaTypleId+":"+periodNum;
    }
    public static String getCrossCarryDwonWithExtra(Long attFileBoid, Long quotaTypleId, int periodNum, String extraDimensionKey) {
        // Same as getCrossCarryDwon with ":<extra>" appended when an extra dimension is given.
        String base = "cross" + ":" + attFileBoid + ":" + quotaTypleId + ":" + periodNum;
        if (extraDimensionKey != null) {
            return base + ":" + extraDimensionKey;
        }
        return base;
    }

    /**
     * 获取当前档案在当前期间之前的所有额度明细
     * @param contextStd
     * @param attFileBoId
     * @param qtTypeId
     * @return
     */
    public static List<QTLineDetail> getBeforeCurPeriodNum(QuotaContextStd contextStd,
        Long attFileBoId,int periodNum, Long qtTypeId, Long cycleId){
        // 从额度池中获取 之前期间的数据。
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        // Merges persisted detail rows of earlier periods with rows computed in this run. Pool
        // rows of any period recomputed in this run are dropped and replaced by the runtime rows
        // of periods before periodNum. For example, with periodNum 5 and runtime periods [3, 5],
        // the pool rows of periods 3 and 5 are removed and the runtime rows of period 3 are added.
        List<QTLineDetail> berforPeriodNumDetails = new ArrayList<>();
        List<QTLineDetail> berforPeriodPoolDetails;
        // The pool accessor returns only rows of periods before periodNum for this file and quota
        // type.
        berforPeriodPoolDetails = QTPoolAccessorFactory.create(contextStd,qtPoolHolder).getBeforeCurPeriodNumQtPool(attFileBoId,periodNum,qtTypeId);
        // 判断运行时计算缓存中是否有值。 有值， 表示有 运行时运算的 数据 产生。数据登记在 线程级缓存 中。
        String periodKey = getCalculatePeriodNumKeyWithExtra(attFileBoId,qtTypeId, contextStd.getCurDetailLogicKey().getExtraDimensionKey());
        // Period numbers computed in this run, registered at line scope under the calculate key
        // for the same file, type and extra dimension.
        List<Integer> periodNums = (List<Integer>)contextStd.getVariable(periodKey,VScope.LINE);
        // Nothing computed in this run, so the persisted rows are already complete.
        if(WTCCollections.isEmpty(periodNums)){
            return berforPeriodPoolDetails;
        }
        //对持久化的额度明细数据中排除本次运行的数据
        berforPeriodPoolDetails = berforPeriodPoolDetails.stream()
            .filter(qtLineDetail -> !periodNums.contains(qtLineDetail.getPeriodNum()))
            .collect(Collectors.toList());
        berforPeriodNumDetails.addAll(berforPeriodPoolDetails);
        // Only periods strictly before periodNum are added, matching the range of the pool query.
        for (Integer num:periodNums) {
            if(num < periodNum){
                String qtLineKey = contextStd.getCurDetailLogicKey().getIndexKey(num);
                List<QTLineDetail> qtLineDetails = (List<QTLineDetail>)contextStd.getVariable(qtLineKey,VScope.LINE);
                if(CollectionUtils.isNotEmpty(qtLineDetails)){
                    berforPeriodNumDetails.addAll(qtLineDetails);
                }
            }
        }

        return berforPeriodNumDetails;
    }

    /**
     * 向当前线程级缓存 中 设置空 的计算结果
     * @param attFileBid
     * @param contextStd
     * @param qtCalRule
     * @param qtGenConfigEntry
     */
    public static void setEmptyDetailLineCache(long attFileBid, QuotaContextStd contextStd,QTCalRule qtCalRule,QTGenConfigEntry qtGenConfigEntry){
        // Stores the rule under "rule"+key and the config entry under "configEntry"+key at line
        // scope; getQTMatchRuleByCache reads the rule back with the same prefix.
        String qtLineKey = contextStd.getCurDetailLogicKey().getIndexKey();
        String rule = "rule"+qtLineKey;
        String configEntry = "configEntry"+qtLineKey;
        contextStd.setVariable(rule,qtCalRule,VScope.LINE);
        contextStd.setVariable(configEntry,qtGenConfigEntry,VScope.LINE);
    }

    /**
     * 根据环节周期。获取当前线程级 缓存 的 数据 。
     * @param context
     * @return
     */
    public static List<QTLineDetail> getLineDetail(QuotaContextStd context){
        // Returns the detail list cached under the current index key, or stores a fresh empty list
        // under that key and returns it.
        String key = context.getCurDetailLogicKey().getIndexKey();
        List<QTLineDetail> qtDetails = new ArrayList<>(16);
        if (context.containsVariable(key,VScope.LINE)) {//线程缓存中是否有xx 档案本次计算的额度明细数据，有就直接取
            qtDetails = (List<QTLineDetail>)context.getVariable(key,VScope.LINE);
        }else{
            //放入本次运行的额度明细数据的缓存
            context.setVariable(key,qtDetails,VScope.LINE);
        }

        return qtDetails;
    }

    /**
     * 获取在主表 持久化过的 环节中的数据。 相比较线程缓存中的数据。 该数据为 历史数据， 线程缓存内则为本次运行的数据。
     * @param context
     * @return
     */
    @Deprecated
    public static List<QTLineDetail> getOldLineDetail(QuotaContextStd context){
        // Reads persisted detail rows for the chain-date file model's bid, the current cycle index
        // and the context's quota type through the pool accessor.
        AttFileModel attFileModel = getAttFileModle(context);
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        List<QTLineDetail> allQTLineDetails = QTPoolAccessorFactory.create(context,qtPoolHolder).getOldDetails(attFileModel.getBid(),
            context.getCircleRestVo().getIndex(), context.getQuotaTypeId());
        return allQTLineDetails;
    }

    public static Date getDepartVestDay(QTCarryDown carryDown, QuotaContextStd context){
        // Starts from getDepartDate. Only when the vest-day method is QT_END_EMPLOYMENT, a depart
        // date exists and the depart delay is enabled is the date shifted by getDepartCDDelay, in
        // natural days or otherwise through WTCDateUtils.add with field 2. In every other case the
        // depart date comes back unshifted, possibly null.
        Date vestDay = getDepartDate(context);
        QTDepartCarryDown departCarryDown = carryDown.getDepartCarryDown();
        String vestDayMethod = departCarryDown.getVestDayMethod();
        if (QTDepartVestDayEnum.QT_END_EMPLOYMENT.type.equals(vestDayMethod) && vestDay != null) {

            if (departCarryDown.getDPDelay() && vestDay != null) {//离职限制
                if (QTFloatUnitEnum.NATURAL_DAY == departCarryDown.getVestDayFloatUnit()) {
                    vestDay = WTCDateUtils.addDays(vestDay, departCarryDown.getDepartCDDelay());
                }else {
                    vestDay = WTCDateUtils.add(vestDay, 2, departCarryDown.getDepartCDDelay());
                }

            }
        }
        return vestDay;
    }

    public static Date getBusinessVestDay(Date referenDate, QTCarryDown carryDown){

        // The delay applies only when getVDDelay is exactly TRUE; null counts as no delay and the
        // reference date is returned as is.
        if(Boolean.TRUE.equals(carryDown.getVDDelay())){
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getVestDayFloatUnit()) {
                referenDate = WTCDateUtils.addDays(referenDate, carryDown.getVestDayDelay());
            }else {
                referenDate = WTCDateUtils.add(referenDate, 2, carryDown.getVestDayDelay());
            }
        }
        return referenDate;
    }

    public static Map<String,Date> getCdUseDate(final QTCarryDown carryDown, final QuotaAttItemInstance instance){

        // Each end of the carried range takes either the instance's use start or use end date, as
        // configured. For example with both settings at QT_DATE_END and no delays, start and end
        // both equal the instance's use end date.
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryStartDate() ? instance.getUseStartDate() : instance.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryEndDate() ? instance.getUseStartDate() : instance.getUseEndDate();


        // Optional shift of the start, by natural days or through WTCDateUtils.add with field 2; a
        // null start delay flag means no shift.
        if(Boolean.TRUE.equals(carryDown.getStartDelay())){
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getStartFloatUnit()) {
                useStartDate = WTCDateUtils.addDays(useStartDate, carryDown.getsDelay());
            }else {
                useStartDate = WTCDateUtils.add(useStartDate, 2, carryDown.getsDelay());
            }

        }

        // The end is shifted independently of the start, with its own flag, unit and amount.
        if(Boolean.TRUE.equals(carryDown.getEndDelay())){
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getEndFloatUnit()) {
                useEndDate = WTCDateUtils.addDays(useEndDate, carryDown.geteDelay());
            }else {
                useEndDate = WTCDateUtils.add(useEndDate, 2, carryDown.geteDelay());
            }
        }

        // Callers read the result through the keys "start" and "end".
        Map<String,Date> map = new HashMap<>(4);
        map.put("start",useStartDate);
        map.put("end",useEndDate);
        return map;
    }

    /**
     * 获取默认的考勤项目。 用于主表查询时，拥有额度的员工不存在 正常考勤的汇总数据。 需要为其生成 新的汇总数据。 生成目标额度的 默认额度项目
     * 获取定的单位的 默认考勤项目id
     * @param unit 额度单位
     * @return 考勤项目 的 id
     */
   public static Long getQTDefaultItem(QTUnitEnum unit){
       // DAY returns the day item id; every other unit, null included, returns the hour item id.
       if (QTUnitEnum.DAY == unit){
           return DAY_QT_DEFAULT_ITEM;
       }else {
           return HOUR_QT_DEFAULT_ITEM;
       }
   }

    /**
     * 对透支日志中的透支和结存部分 进行抵扣
     * @param context
     * @param avAttItemValues
     * @param balanceAttItemValues
     * @param qtLineDetails
     * @return
     */
    public static List<QuotaAttItemValue> overdrawDeduction(final QuotaContextStd context,final List<IQuotaAttItemValue> avAttItemValues,
        final List<QuotaAttItemValueStd> balanceAttItemValues,final List<QTLineDetail> qtLineDetails) {
        // 可用数值为空， 则直接返回空列表。
        if(CollectionUtils.isEmpty(qtLineDetails)||CollectionUtils.isEmpty(avAttItemValues)){
            // With no detail rows or no available values there is nothing to offset; the balance
            // list is not checked and may be empty.
            return WTCCollections.modifiableEmptyList();
        }


        // The rule of the first available value is used for the carry-down settings and for every
        // value built below.
        final QTCalRule qtCalRule = (QTCalRule)avAttItemValues.get(0).getMatchedRule();
        List<QuotaAttItemValue> attItemValues = Lists.newArrayListWithExpectedSize(qtLineDetails.size());
        // Keyed by detail id; on duplicate ids the first value wins.
        final Map<Long, IQuotaAttItemValue> map = avAttItemValues.stream().collect(
            Collectors.toMap(std -> std.getAttItemInstance().getQtDetailId(), Function.identity(), (a, b) -> a));
        final Map<Long, IQuotaAttItemValue> balanceMap = balanceAttItemValues.stream().collect(Collectors
            .toMap(std -> std.getAttItemInstance().getQtDetailId(), Function.identity(), (a, b) -> a));
        // 透支数集合。
        final List<QTLineDetail> overDetails = qtLineDetails.stream()
            .filter(qt -> QuotaDetailType.PRE_OVERDRAFT.getCode().equals(qt.getSource()))
            .collect(Collectors.toList());

        // Every row's usable value is recomputed as own value minus the value invalidated by
        // carry-down, for example 5 − 1.5 = 3.5; this overwrites any usable value the row had.
        qtLineDetails.forEach(qtLineDetail -> {
            BigDecimal ownValue = qtLineDetail.getOwnValue();
            BigDecimal FmCdInvalidValue = qtLineDetail.getFmCdInvalidValue();
            qtLineDetail.setUsableValue(ownValue.subtract(FmCdInvalidValue));
        });

        // 可用结存。
        final List<QTLineDetail> afterQtList =
            qtLineDetails.stream().filter(qt -> BigDecimal.ZERO.compareTo(qt.getUsableValue()) < 0)
                .filter(qt -> QuotaAttItemStatus.EFFECT.getCode().equals(qt.getBusstatus())).collect(Collectors.toList());
        final List<QTLineDetail> effectList = qtLineDetails.stream()
            .filter(qt -> QuotaAttItemStatus.EFFECT.getCode().equals(qt.getBusstatus())).collect(Collectors.toList());

        // Each overdraft row carries a negative usable value to be covered by positive effective
        // balances; rows with a usable value of zero or more skip the offset loop.
        if (!CollectionUtils.isEmpty(overDetails)) {
            // 循环透支数 直接对应的结存额度表记录
            overDetails.forEach(overQtLine -> {
                // Remaining overdraft, negative while something is left to cover.
                BigDecimal useOdValue = overQtLine.getUsableValue();
                if(!CollectionUtils.isEmpty(afterQtList)) {
                    // 获取第一条 透支数 的 orderBy 排序规则。 以此排序 透支数 应用结存额度列表。
                    final QTCarryDown carryDown = qtCalRule.getCarryDown().getVersionByDate(context.getChainDate());
                    // When the offset sequence matches neither code the list stays empty and this
                    // overdraft row is not offset.
                    List<QTLineDetail> lineDetails = new ArrayList<>();
                    // Balances are used in order of earliest use end date (or use start date
                    // below), ties broken by creation time.
                    if (QTOffsetSeqEnum.OFFSET_USEENDDATE.getCode().equals(carryDown.getOffsetSeq())) {
                        lineDetails = afterQtList.stream().sorted(Comparator.comparing(QTLineDetail::getUseEndDate)
                            .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
                    } else if (QTOffsetSeqEnum.OFFSET_USESTARTDATE.getCode().equals(carryDown.getOffsetSeq())) {
                        lineDetails = afterQtList.stream().sorted(Comparator.comparing(QTLineDetail::getUseStartDate)
                            .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
                    }
                    // The same balance objects serve every overdraft row, so balances drained by
                    // one overdraft row are seen as drained by the next.
                    for (QTLineDetail lineDetail : lineDetails) {
                        // Stop once the overdraft is fully covered.
                        if (BigDecimal.ZERO.compareTo(useOdValue) <= 0) {
                            break;
                        }else{
                            // Skips balances already drained by an earlier overdraft row.
                            if(lineDetail.getUsableValue().compareTo(BigDecimal.ZERO)==0){
                                continue;
                            }
                            // If the overdraft is larger than this balance, the balance is
                            // drained: overdraft −5 against balance 3 leaves −2, the balance's
                            // usable drops to 0 and its balance field grows by 3. Otherwise
                            // overdraft −2 against balance 3 leaves usable 1, adds 2 to the
                            // balance field and ends the overdraft.
                            if (useOdValue.negate().compareTo(lineDetail.getUsableValue())>0) {
                                useOdValue = useOdValue.add(lineDetail.getUsableValue());
                                BigDecimal bal = lineDetail.getUsableValue();
                                lineDetail.setUsableValue(BigDecimal.ZERO);
                                lineDetail.setBalance(lineDetail.getBalance().add(bal));
                            }else {
                                BigDecimal value = useOdValue;
                                useOdValue = BigDecimal.ZERO;
                                lineDetail.setUsableValue(lineDetail.getUsableValue().add(value));
                                lineDetail.setBalance(lineDetail.getBalance().add(value.negate()));
                            }
                        }
                    }
                }
                // 有剩余未使用的 透支数。 修改透支数相应的值
                final BigDecimal overOdValue = overQtLine.getUsableValue();
                BigDecimal bobal = overOdValue.subtract(useOdValue);
                overQtLine.setBalance(overQtLine.getBalance().add(bobal));
                overQtLine.setUsableValue(useOdValue);
            });
        }
        // Emits values only where needed: rows with no original available value always get an
        // AVAILABLE value and, if their balance is non-zero, a QUIT_CODE value; rows with an
        // original get new values only where usable or balance changed.
        for (QTLineDetail qtLineDetail : qtLineDetails) {
            final IQuotaAttItemValue quotaAttItemValue = map.get(qtLineDetail.getBid());
            final IQuotaAttItemValue balabceQuotaAttItemValue = balanceMap.get(qtLineDetail.getBid());
            // 可用数。 原数据不存在 根节点，以第一个值做为抵扣费
            if (quotaAttItemValue == null) {
                //以第一个值做为抵扣费
                attItemValues.add(
                    buidAttItem(avAttItemValues.get(0), qtLineDetail.getUsableValue(), qtCalRule, QuotaAttItemType.AVAILABLE,qtLineDetail));
                // A zero balance produces no QUIT_CODE value for a row without an original.
                if(BigDecimal.ZERO.compareTo(qtLineDetail.getBalance())==0){
                    continue;
                }
                attItemValues.add(
                    buidAttItem(avAttItemValues.get(0), qtLineDetail.getBalance(), qtCalRule, QuotaAttItemType.QUIT_CODE,qtLineDetail));
            } else {
                // 可用值 不为 明细表 可用值，需要发起值传递修改
                if (qtLineDetail.getUsableValue().compareTo(quotaAttItemValue.getAttItemInstance().getItemValue()) != 0) {
                    // The new value is linked to the original standard value as its parent, so the
                    // change can be traced to the value it replaces.
                    QuotaAttItemValue attItemValue =
                        buidAttItem(quotaAttItemValue, qtLineDetail.getUsableValue(), qtCalRule, QuotaAttItemType.AVAILABLE,qtLineDetail);
                    // Originals that are not QuotaAttItemValueStd get no parent link.
                    if(quotaAttItemValue instanceof QuotaAttItemValueStd) {
                        attItemValue.setParentDataNodes(
                            WTCCollections.modifiableList((QuotaAttItemValueStd)quotaAttItemValue));
                    }
                    attItemValues.add(attItemValue);
                }
                // 原始结存与当前值不同，或 结存值 只不为 0.
                if ((balabceQuotaAttItemValue == null && BigDecimal.ZERO.compareTo(qtLineDetail.getBalance()) != 0) || (balabceQuotaAttItemValue !=null&& qtLineDetail.getBalance()
                    .compareTo(balabceQuotaAttItemValue.getAttItemInstance().getItemValue()) != 0)) {
                    // The QUIT_CODE value is built from the available value's instance, while its
                    // parent link, when present, is the original balance value.
                    QuotaAttItemValue attItemValue =
                        buidAttItem(quotaAttItemValue, qtLineDetail.getBalance(), qtCalRule, QuotaAttItemType.QUIT_CODE,qtLineDetail);
                    // As above, only a QuotaAttItemValueStd balance can become the parent.
                    if(balabceQuotaAttItemValue instanceof QuotaAttItemValueStd) {
                        attItemValue.setParentDataNodes(
                            WTCCollections.modifiableList((QuotaAttItemValueStd)balabceQuotaAttItemValue));
                    }
                    attItemValues.add(attItemValue);
                }
            }
        }

        // Empty when no row changed.
        return attItemValues;
    }

    /**
     * 按传入值 构造 出 传入的QuotaAttItemType的值类型。 来源于传入的 quotaAttItemValue的值
     * @param quotaAttItemValue
     * @param value
     * @param qtCalRule
     * @param quotaAttItemType 需要生成的 类型
     * @return
     */
    private static QuotaAttItemValue buidAttItem(IQuotaAttItemValue quotaAttItemValue, BigDecimal value,
        QTCalRule qtCalRule, QuotaAttItemType quotaAttItemType,QTLineDetail qtLineDetail) {
        // Detail id, source, generation and use dates and file ids come from the detail row; spec,
        // unit, quota type id, period data and change dates come from the template's instance. The
        // source code must be one QuotaDetailType.of understands. Parent nodes are left unset;
        // callers link them.
        QuotaDetailType source = QuotaDetailType.of(qtLineDetail.getSource());
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(),
            attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(), quotaAttItemType,source,
            attItemInstance.getQttypeId(),
            attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(),
            qtLineDetail.getGenStartDate(),qtLineDetail.getGenEndDate(),qtLineDetail.getUseStartDate(),
           qtLineDetail.getUseEndDate(), attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        //给原始的到期日给值 方面溯源根的获取
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * 获取交易结算情况，即按档案结算还是明细结算。 false => 明细结算
     * 跨档案 + 离职结算  或者  跨档案 + 生效配置的额度表同额度类型未按档案结算 （则需要结算）。
     * @param contextStd
     * @param carryDwon
     * @return
     */
    public static boolean isSettlemetBo(QuotaContextStd contextStd, QTCarryDown carryDwon) {
        // Only a move to another attendance file can lead to settlement. With a cross config that
        // does not carry across, the next file's generation config (looked up at the depart date
        // or that file's end date) decides, and settlement holds when its cross setting is
        // CROSS_CARYY_DOWN. With a cross config that carries across, the answer is true. No next
        // file or no cross config gives false.
        if (isCrossBo(contextStd)) {
            // 任务中设置的 部门结转/遗留权责： 不与下一 档案的结算结转类型关联。
            if(carryDwon.getQtCrossCarryDown() != null && !carryDwon.getQtCrossCarryDown().isCross()){
                // 查看下一跨档案的结算/结转配置， 是结算 则 true。
                Date departDate = getDepartDate(contextStd);
                QTGenConfig nextGenConfig = getNextBoQtGenConfig(contextStd, departDate);
                return isSettlementnextBo(nextGenConfig);
            }else if(carryDwon.getQtCrossCarryDown()!= null && carryDwon.getQtCrossCarryDown().isCross()){
                // This branch is reached only when isCross() is true, so the result is always
                // true.
                boolean result = carryDwon.getQtCrossCarryDown().isCross();
                return result;
            }
        }
        return false;
    }

    /**
     * 判断是否存在下一考勤档案（跨档案）
     * @param contextStd
     * @return
     */
    public static boolean isCrossBo(QuotaContextStd contextStd) {
        // A next file exists only when its bo id is set and not 0.
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        if (nextAttFileBoId != null && !nextAttFileBoId.equals(0L)) {
            return true;
        }
        return false;
    }

    /**
     * 结算交易
     * @param genConfig
     * @return
     */
    private static boolean isSettlementnextBo(QTGenConfig genConfig) {
        // No config found for the next file means no settlement.
        if (genConfig == null) {
            return false;
        }
        // Only the CROSS_CARYY_DOWN cross setting counts as settlement.
        if(QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(genConfig.getCrossMangOrg())){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 获取下一档案的 生成配置。
     * 当前档案 发生 异动 或已离职，
     * @param contextStd
     * @return
     */
    private static QTGenConfig getNextBoQtGenConfig(QuotaContextStd contextStd,Date departDate){
        // Resolves the next file's generation config step by step: the next file's end date from
        // the subject's file list, an earlier depart date in its place, then the file model, quota
        // scheme, rule, the calculation rule of the context's quota type and its config version at
        // that date. Any missing step returns null.
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        List<AttFileInfo> attFileInfos = contextStd.getAttSubjectEntry().getAttFileInfoList();
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        Date endDate = null;
        // The first file info whose base bo id equals the next bo id supplies the end date.
        for (AttFileInfo attFileInfo : attFileInfos) {
            if (nextAttFileBoId != null && nextAttFileBoId.equals(attFileInfo.getAttFileBaseBoId())) {
                // 有效结束日期 （用于查询 计算规则等额度配置）
                endDate = attFileInfo.getEndDate();
                break;
            }
        }
        // The next file is not in the subject's file list.
        if(endDate == null){
            return null;
        }
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(endDate);
        Date rid = WTCDateUtils.toDate(endLocalDate);
        // 若有离职日期且早于结束日期，则离职日期优先
        if(departDate != null && departDate.before(endDate)){
            endLocalDate = WTCDateUtils.toLocalDate(departDate);
        }
        // The file model is looked up for the next bo id, not the current one.
        AttFileModel attFileModel =
            attFileCabinet.getByAttPersonIdAndDate(contextStd.getAttPersonId(), endLocalDate, nextAttFileBoId);
        if(attFileModel == null){
            return null;
        }
        QTScheme qtScheme = attFileModel.getAttQtPackage(endLocalDate);
        if (qtScheme == null) {
            return null;
        }
        // Rule resolution is done by QuotaRuleConfigUtils at the same reference date.
        final QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextStd, qtScheme, endLocalDate);
        if (qtRule == null) {
            return null;
        }
        final List<QTCalRule> qtCalRules = qtRule.getQtRules();
        if (WTCCollections.isEmpty(qtCalRules)) {
            return null;
        }
        // Picks the calculation rule whose generation config at that date is for the context's
        // quota type.
        final QTCalRule qtCalRule = getQTCalRule(qtCalRules, contextStd,endLocalDate);
        if (qtCalRule == null) {
            return null;
        }
        // The config version valid at the reference date is returned.
        final QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(endLocalDate);
        return qtGenConfig;
    }

    /**
     * 从全部的额度规则列表中 获取 指定额度类型 在 指定日期 的 生效规则版本
     * @param qtCalRules
     * @param contextstd
     * @param endDate
     * @return
     */
    private static QTCalRule getQTCalRule(final List<QTCalRule> qtCalRules, final QuotaContextStd contextstd,final LocalDate endDate) {
        // Returns the first rule whose generation config version at endDate has the context's
        // quota type id; null when the list is empty or nothing matches.
        if (kd.bos.util.CollectionUtils.isEmpty(qtCalRules)) {
            return null;
        }

        for (final QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(endDate);
            // Each rule's config version must exist at endDate, because its quota type is read
            // directly.
            if (contextstd.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
                return qtCalRule;
            }
        }
        return null;
    }

    /**
     * 获取当前运行链上的 匹配规则版本
     * @return
     */
    public static QTCalRule getQTMatchRuleByCache(QuotaContextStd context){
        // Reads the rule stored by setEmptyDetailLineCache under "rule" plus the current index
        // key.
        String qtLineKey = context.getCurDetailLogicKey().getIndexKey();
        String rule = "rule"+qtLineKey;
        QTCalRule qtCalRule = (QTCalRule) context.getVariable(rule,VScope.LINE);
        return  qtCalRule;
    }

    /**
     * 除法精度计算。
     * @param dividend
     * @param divisor
     * @param scale
     * @return
     */
    public static BigDecimal doPrecision(BigDecimal dividend,BigDecimal divisor,int scale){
        // A null operand or a zero divisor logs a warning and gives zero instead of throwing.
        if(dividend == null || divisor == null || BigDecimal.ZERO.compareTo(divisor) == 0){
            LOG.warn("dividend：{}，divisor：{}。",dividend,divisor);
            return BigDecimal.ZERO;
        }
        // Scale 0 selects the default of 6 digits: 1 ÷ 3 gives 0.333333, while scale 2 gives 0.33;
        // rounding is HALF_UP.
        if(scale != 0){
            return dividend.divide(divisor,scale,RoundingMode.HALF_UP);
        }
        return dividend.divide(divisor,6,RoundingMode.HALF_UP);
    }

    /**
     * 获取计算时间
     */
    public static Date getTaskCalculateDate(QuotaContextStd contextStd){
        // Without a request creation time the start of the current day is used; otherwise the
        // creation time is converted with the context's zone and cut to midnight.
        if(contextStd.getRequest().getCreateTime() == null){
            return  WTCDateUtils.getDayBegin();
        }
        LocalDateTime localDate = contextStd.getRequest().getCreateTime();
        Date calculateDate = WTCDateUtils.toDate(localDate, contextStd.getZoneId());
        return WTCDateUtils.getZeroDate(calculateDate) ;
    }

    /**
     * 生成 抵扣明细 的 缓存key。 考虑到 额度的生成和额度的获取发生在 同一线程内。 产生 单线程缓存 key
     * @param contextStd
     * @param attFileBoid
     * @return
     */
    public static String expireDetailKey(QuotaContextStd contextStd,Long attFileBoid){
        // Format "expiredetail_<boId>_<typeId>_<cycSetId>_<index>", for example bo 100, type 7,
        // cycle set 3, index 2 give "expiredetail_100_7_3_2"; a non-empty extra dimension appends
        // "_<extra>".
        if(StringUtils.isEmpty(contextStd.getCurDetailLogicKey().getExtraDimensionKey())) {
            return  EXPIRE_KEY_PRE+"_"+attFileBoid+"_"+contextStd.getQuotaTypeId()+"_"+contextStd.getCircleRestVo().getCycSetId()
                +"_"+contextStd.getCircleRestVo().getIndex();
        }
        return  EXPIRE_KEY_PRE+"_"+attFileBoid+"_"+contextStd.getQuotaTypeId()+"_"+contextStd.getCircleRestVo().getCycSetId()
            +"_"+contextStd.getCircleRestVo().getIndex()+"_"+contextStd.getCurDetailLogicKey().getExtraDimensionKey();
    }

    /**
     * 判断此此流水是否已经产生流水结转
     * @param qtLineDetail
     * @param contextStd
     * @return true 已结转  ，  false 未 结转
     */
    public static boolean isCarryDown(QTLineDetail qtLineDetail,QuotaContextStd contextStd){
        // A null row counts as not carried down.
        if(qtLineDetail == null) {
            return false;
        }

        // Carry-down records already in the pool are checked first, by the row's bid.
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        if(qtPoolHolder == null){
            return false;
        }
        final Map<Long, QTCarryDownRecord> qtCarryDownRecordMap =
            qtPoolHolder.getQtCarryDownRecordMap();
        // A pool record for this row means it was carried down before this run.
        if(CollectionUtils.isNotEmpty(qtCarryDownRecordMap) && qtCarryDownRecordMap.get(qtLineDetail.getBid()) != null){
            return true;
        }

        // Otherwise the runtime cache of the row's own file is asked whether this run carried it
        // down.
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache)contextStd.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(qtLineDetail.getAttFileBoId());
        // A record made during this run also counts as carried down.
        QTCarryDownRecord qtCarryDownRecord = qtRuntime.getQtCarryDownRecordByLineDetailId(qtLineDetail.getBid());
        if(qtCarryDownRecord != null){
            return true;
        }
        return false;
    }

    /**
     * 根据 档案、额度类型、环节等 判断流水明细 在当前环节是否需要结转。
     * @param qtLineDetail 流水明细
     * @param contextStd 当前环节上下文
     * @return
     */
    public static boolean isNeedCarryDown(QTLineDetail qtLineDetail,QuotaContextStd contextStd){
        // A null row or context never needs carry-down.
        if(qtLineDetail == null || contextStd == null) {
            return false;
        }
        // When a storage end exists and falls on or after the row's use end date, the row stays in
        // storage and is not carried in this phase; for example equal dates mean no carry-down.
        if(contextStd.getStorageTo() != null) {
            // 使用截止日期不晚于存储截止日期，则在当前环节不结转
            if (contextStd.getStorageTo().compareTo(qtLineDetail.getUseEndDate()) >= 0) {
                return false;
            }
        }
        // Otherwise carry down only what has not been carried yet.
        return !isCarryDown(qtLineDetail,contextStd);
    }


    /**
     * Finds among the standard values listed for the instance's detail id the first with the same
     * item type; null when the value, the list or a match is missing.
     */
    public static QuotaAttItemValueStd getParentDataNode(QuotaAttItemValue quotaAttItemValue, Map<Long,List<QuotaAttItemValueStd>> parentDataNodeMap){
        if(quotaAttItemValue == null){
            return null;
        }
        QuotaAttItemInstance instance = quotaAttItemValue.getAttItemInstance();
        List<QuotaAttItemValueStd> parentDataNodes = parentDataNodeMap.get(instance.getQtDetailId());
        if(WTCCollections.isEmpty(parentDataNodes)){
            return null;
        }
        for (QuotaAttItemValueStd quotaAttItemValueStd:parentDataNodes) {
            if(instance.getQuotaAttItemType() == quotaAttItemValueStd.getAttItemInstance().getQuotaAttItemType() ){
              return quotaAttItemValueStd;
            }
        }
        return null;
    }

    /**
     * 从 运行时缓存获取 提交过的 月度结算单。再次 排除 此 结算单 抵扣数据。
     * @param runtime 运行时 缓存
     * @param allBillDeal 月度结算交易表
     * @return
     */
    public static Set<Long> getBillDeductionQTLinedetails(QTRuntime runtime,List<QTBillDeal> allBillDeal) {
        // Collects the summary detail ids referenced by monthly settlement bills, both pending in
        // the runtime and already existing, so their deductions can be excluded.
        Set<Long> qtLineDetailIds =new HashSet<>();
        // 新增的 月度结算单 数据
        qtLineDetailIds.addAll(newBillQTLinedetailIds(runtime));
        // 已有的 月度结算 单数据
        if(WTCCollections.isNotEmpty(allBillDeal)){
            qtLineDetailIds.addAll(oldBillQTLinedetailIds(allBillDeal));
        }
        return qtLineDetailIds;
    }
    /**
     * Bills waiting to be stored and bills waiting to be updated are merged before their ids are
     * read.
     */
    private static Set<Long> newBillQTLinedetailIds(QTRuntime runtime) {
        List<QTBillDeal> qtBillDeals = new ArrayList<>();
        List<QTBillDeal> storeBillDeals = runtime.getWaitStoreBillDeal();
        if (WTCCollections.isNotEmpty(storeBillDeals)) {
            qtBillDeals.addAll(storeBillDeals);
        }
        List<QTBillDeal> updateBillDeals = runtime.getWaitUpdateBillDeal();
        if (WTCCollections.isNotEmpty(updateBillDeals)) {
            qtBillDeals.addAll(updateBillDeals);
        }
        Set<Long> qtLineDetailIds =new HashSet<>();
        if(WTCCollections.isEmpty(qtBillDeals)){
            return qtLineDetailIds;
        }
        return getQTLinedetailIds(qtBillDeals);
    }

    private static Set<Long> oldBillQTLinedetailIds(List<QTBillDeal> allBillDeal) {
        return  getQTLinedetailIds(allBillDeal);
    }
    /**
     * Bills without entries are skipped; ids from all entries go into one set, so duplicates
     * collapse.
     */
    private static Set<Long> getQTLinedetailIds(List<QTBillDeal> allBillDeal){
        Set<Long> qtLineDetailIds = new HashSet<>();
        for(QTBillDeal billDeal : allBillDeal){
            if(WTCCollections.isEmpty(billDeal.getEntryDealList())){
                continue;
            }
            for(QTBillEntryDeal entryDeal : billDeal.getEntryDealList()){
                qtLineDetailIds.addAll(getSummaryQTLinedetailIds(entryDeal));
            }
        }
        return qtLineDetailIds;
    }
    /**
     * An entry without details contributes no ids; otherwise each detail gives its summary detail
     * id.
     */
    private static Set<Long> getSummaryQTLinedetailIds(QTBillEntryDeal entryDeal){
        Set<Long> qtLineDetailIds =new HashSet<>();
        if(WTCCollections.isEmpty(entryDeal.getDetailList())){
            return qtLineDetailIds;
        }
        return entryDeal.getDetailList().stream().map(QTBillEntryDealDetail::getQtSummaryDetailId).collect(Collectors.toSet());
    }
}
