/*
 * Sums the attendance item results of a chain's data nodes into one value per item (keyed by item
 * bid), following the phases of the scheme. Within a phase the lowest nodes own an item and
 * their parents keep only items not handled below (setDataNodesHandleFlag); across phases the
 * latest phase holding an item owns it, and its phase result decides the sum: OVERROAD takes only
 * that phase's nodes, ADDALL adds the earlier phases' nodes too. Twin of the quota engine's
 * QuotaContextUtil.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

public final class TieContextUtil {

    private TieContextUtil() {
    }

    /**
     * The handled value of every item found in the nodes, keyed by item bid. Day values are worked
     * out from the summed seconds with shiftSpec when given, otherwise the days are summed.
     */
    public static Map<Long, AttItemValue> getAllHandleResultAttItemValue(List<TieDataNodeStd> dataNodes,
        ShiftSpec shiftSpec) {
        Map<Long, AttItemValue> attItemValueMap = new HashMap<>(16);
        setDataNodesHandleFlag(dataNodes);
        Set<Long> handledBids = new HashSet<>(16);
        List<TieDataNodeStd> reversedNodes = reverseNodeList(dataNodes);
        LinkedHashMap<Long, List<TieDataNodeStd>> phaseDataNodes = reversedNodes.stream().collect(
            Collectors.groupingBy(node -> node.getStepIdentity().getPhaseIdentity().getId(), LinkedHashMap::new,
                Collectors.toList()));
        phaseDataNodes.forEach((phaseId, phaseNodes) -> {
            int index = phaseIndex(phaseNodes.get(0));
            List<TieDataNodeStd> upNodeList = reversedNodes.stream().filter(node -> index >= phaseIndex(node))
                .collect(Collectors.toList());
            for (TieDataNodeStd node : phaseNodes) {
                for (AttItemInstance instance : node.getAttItemInstances()) {
                    Long bid = instance.getAttItemSpec().getBid();
                    if (bid == null || handledBids.contains(bid) || !Boolean.TRUE.equals(instance.getHandleFlag())) {
                        continue;
                    }
                    handledBids.add(bid);
                    attItemValueMap.put(bid, getAttItemValue(upNodeList, node, instance, shiftSpec));
                }
            }
        });
        return attItemValueMap;
    }

    /**
     * Values of the whole chain including the results the current step has just produced (not yet
     * data nodes). The current step belongs to the latest phase, so per item its results replace the
     * earlier value when that phase overrides (OVERROAD) and are added to it when the phase adds up
     * (ADDALL).
     */
    public static Map<Long, AttItemValue> getAllHandleResultAndAttItemValue(List<TieDataNodeStd> allDataNodes,
        ShiftSpec shiftSpec, List<AttItemValue> curNodeResList, TieStepIdentity curStepIdentity) {
        Map<Long, AttItemValue> result = getAllHandleResultAttItemValue(allDataNodes, shiftSpec);
        mergeCurrentResults(result, curNodeResList, curStepIdentity, shiftSpec);
        return result;
    }

    /**
     * Like getAllHandleResultAndAttItemValue, restricted to the nodes of the current step's phase.
     */
    public static Map<Long, AttItemValue> getCurPhaseHandleResultAndAttItemValue(List<TieDataNodeStd> allDataNodes,
        ShiftSpec shiftSpec, List<AttItemValue> curNodeResList, TieStepIdentity curStepIdentity) {
        long phaseId = curStepIdentity.getPhaseIdentity().getId();
        List<TieDataNodeStd> phaseNodes = allDataNodes.stream()
            .filter(node -> node.getStepIdentity().getPhaseIdentity().getId() == phaseId).collect(Collectors.toList());
        Map<Long, AttItemValue> result = getAllHandleResultAttItemValue(phaseNodes, shiftSpec);
        mergeCurrentResults(result, curNodeResList, curStepIdentity, shiftSpec);
        return result;
    }

    /**
     * A new list in reverse order; the input is left unchanged.
     */
    public static List<TieDataNodeStd> reverseNodeList(List<TieDataNodeStd> dataNodeStdList) {
        List<TieDataNodeStd> reversed = new ArrayList<>(dataNodeStdList.size());
        for (int i = dataNodeStdList.size() - 1; i >= 0; i--) {
            reversed.add(dataNodeStdList.get(i));
        }
        return reversed;
    }

    /**
     * Flags the instances of every phase leaf TRUE, then climbs the parents of the same phase: a
     * parent's instance of an item already handled below is flagged FALSE, an unflagged one TRUE
     * (and its item counts as handled for the ancestors above it).
     */
    public static void setDataNodesHandleFlag(List<TieDataNodeStd> allDataNodes) {
        allDataNodes.stream().filter(TieDataNodeStd::isLeafInPhase).forEach(leaf -> {
            Set<Long> handled = new HashSet<>(16);
            for (AttItemInstance instance : leaf.getAttItemInstances()) {
                instance.setHandleFlag(Boolean.TRUE);
                handled.add(instance.getAttItemSpec().getBid());
            }
            String phaseNumber = leaf.getStepIdentity().getPhaseIdentity().getNumber();
            for (TieDataNodeStd parent : leaf.parentDataNodes()) {
                setParentNodesHandleFlag(phaseNumber, parent, new HashSet<>(handled));
            }
        });
    }

    private static void setParentNodesHandleFlag(String phaseNumber, TieDataNodeStd parentNode, Set<Long> handled) {
        if (!Objects.equals(phaseNumber, parentNode.getStepIdentity().getPhaseIdentity().getNumber())) {
            return;
        }
        for (AttItemInstance instance : parentNode.getAttItemInstances()) {
            Long bid = instance.getAttItemSpec().getBid();
            if (handled.contains(bid)) {
                instance.setHandleFlag(Boolean.FALSE);
            } else if (instance.getHandleFlag() == null) {
                instance.setHandleFlag(Boolean.TRUE);
                handled.add(bid);
            }
        }
        for (TieDataNodeStd grandParent : parentNode.parentDataNodes()) {
            setParentNodesHandleFlag(phaseNumber, grandParent, new HashSet<>(handled));
        }
    }

    private static int phaseIndex(TieDataNodeStd node) {
        return node.getStepIdentity().getPhaseIdentity().getIndex();
    }

    /**
     * Chooses the nodes summed for an item owned by nodeStd: with ADDALL the nodes holding the item
     * from the first overriding phase that handles it onwards (all of them if none), otherwise the
     * nodes of nodeStd's own phase.
     */
    private static AttItemValue getAttItemValue(List<TieDataNodeStd> dataNodes, TieDataNodeStd nodeStd,
        AttItemInstance itemInstance, ShiftSpec shiftSpec) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        List<TieDataNodeStd> itemNodes = dataNodes.stream().filter(node -> node.containsAttItem(attItemSpec))
            .collect(Collectors.toList());
        if (TiePhaseRusultEnum.ADDALL == nodeStd.getStepIdentity().getPhaseIdentity().getResult()) {
            TieDataNodeStd first = getFirstHandleFlagNode(itemNodes, attItemSpec.getBid());
            if (first != null) {
                int index = phaseIndex(first);
                itemNodes = itemNodes.stream().filter(node -> index <= phaseIndex(node)).collect(Collectors.toList());
            }
        } else {
            int index = phaseIndex(nodeStd);
            itemNodes = itemNodes.stream().filter(node -> index == phaseIndex(node)).collect(Collectors.toList());
        }
        return sumAttItemValue(itemNodes, itemInstance, shiftSpec);
    }

    private static TieDataNodeStd getFirstHandleFlagNode(List<TieDataNodeStd> dataNodes, Long bid) {
        for (TieDataNodeStd node : dataNodes) {
            if (node.getStepIdentity().getPhaseIdentity().getResult() != TiePhaseRusultEnum.OVERROAD) {
                continue;
            }
            for (AttItemInstance instance : node.getAttItemInstances()) {
                if (Objects.equals(instance.getAttItemSpec().getBid(), bid)
                    && Boolean.TRUE.equals(instance.getHandleFlag())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Sums the handled instances of the template's item in the given nodes into a new value whose
     * parents are the contributing nodes.
     */
    private static AttItemValue sumAttItemValue(List<TieDataNodeStd> nodes, AttItemInstance template,
        ShiftSpec shiftSpec) {
        Sum sum = new Sum();
        Set<TieDataNodeStd> parents = new LinkedHashSet<>();
        for (TieDataNodeStd node : nodes) {
            for (AttItemInstance instance : node.getAttItemInstances()) {
                if (Objects.equals(instance.getAttItemSpec().getBid(), template.getAttItemSpec().getBid())
                    && Boolean.TRUE.equals(instance.getHandleFlag())) {
                    sum.add(instance);
                    parents.add(node);
                }
            }
        }
        return AttItemValue.builder().attItemInstance(sum.toInstance(template, shiftSpec))
            .parentDataNodes(new ArrayList<>(parents)).build();
    }

    private static void mergeCurrentResults(Map<Long, AttItemValue> result, List<AttItemValue> curNodeResList,
        TieStepIdentity curStepIdentity, ShiftSpec shiftSpec) {
        if (curNodeResList == null || curNodeResList.isEmpty()) {
            return;
        }
        boolean addAll = curStepIdentity != null && curStepIdentity.getPhaseIdentity() != null
            && TiePhaseRusultEnum.ADDALL == curStepIdentity.getPhaseIdentity().getResult();
        Map<Long, List<AttItemValue>> currentByBid = curNodeResList.stream().filter(Objects::nonNull)
            .filter(value -> value.getAttItemInstance() != null)
            .collect(Collectors.groupingBy(value -> value.getAttItemInstance().getAttItemSpec().getBid(),
                LinkedHashMap::new, Collectors.toList()));
        currentByBid.forEach((bid, values) -> {
            List<AttItemValue> toSum = new ArrayList<>(values);
            AttItemValue earlier = result.get(bid);
            if (addAll && earlier != null) {
                toSum.add(0, earlier);
            }
            Sum sum = new Sum();
            List<TieDataNodeStd> parents = new ArrayList<>();
            for (AttItemValue value : toSum) {
                sum.add(value.getAttItemInstance());
                if (value.parentDataNodes() != null) {
                    parents.addAll(value.parentDataNodes());
                }
            }
            AttItemInstance template = values.get(values.size() - 1).getAttItemInstance();
            result.put(bid, AttItemValue.builder().attItemInstance(sum.toInstance(template, shiftSpec))
                .parentDataNodes(parents).build());
        });
    }

    /**
     * Running totals of item value, seconds and days; absent parts count as zero, and a total none
     * of the parts had stays absent.
     */
    private static final class Sum {
        private BigDecimal itemValue;
        private BigDecimal seconds = BigDecimal.ZERO;
        private BigDecimal day;
        private List<AttRecordTrimResult> trimResults;

        void add(AttItemInstance instance) {
            itemValue = plus(itemValue, instance.getItemValue());
            seconds = plus(seconds, instance.getSecondDecimal());
            day = plus(day, instance.getDay());
            if (instance.getAttRecordTrimResultList() != null && !instance.getAttRecordTrimResultList().isEmpty()) {
                trimResults = trimResults == null ? new ArrayList<>() : trimResults;
                trimResults.addAll(instance.getAttRecordTrimResultList());
            }
        }

        AttItemInstance toInstance(AttItemInstance template, ShiftSpec shiftSpec) {
            BigDecimal days = day;
            if (shiftSpec != null && template.isDurationData()) {
                days = shiftSpec.secondsToDays(seconds);
            }
            AttItemInstance instance = new AttItemInstance(template.getAttItemSpec(), itemValue,
                days == null ? BigDecimal.ZERO : days, seconds, null, template.getAttRecordTrimResult(), trimResults);
            instance.getExtraLabels().addAll(template.getExtraLabels());
            return instance;
        }

        private static BigDecimal plus(BigDecimal total, BigDecimal part) {
            if (part == null) {
                return total;
            }
            return total == null ? part : total.add(part);
        }
    }
}
