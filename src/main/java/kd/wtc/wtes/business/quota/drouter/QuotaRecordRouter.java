/*
 * Turns the processed nodes of one quota data package into quota records and hands them to
 * storage. commitStd builds a QuotaDataPackageInfo from the request and from the attendance file
 * valid on the package's chain date. It makes one QuotaAttRecordModel per split key, then, when
 * asked, builds a JSON tree of phases, steps and buckets, and passes all three to
 * QuotaDataPackageStoreManager in one wrapper. getAttRecordModel copies values from the item
 * instance and then lets the package info override quota type, period number and employment data.
 * The scale helper formats values the same way for records and for JSON attitems.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaAttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaBucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaPhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaRuleJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaStepJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageStd;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.quota.storage.QuotaDataPackageStoreManager;
import kd.wtc.wtes.business.quota.storage.QuotaRecordAndPackageWrapper;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 将额度数据包中的处理结果转换为额度记录，并提交存储
 */
public class QuotaRecordRouter extends AbstractQuotaDataPackageRouterStd {

    /**
     * 仅对请求中需要保存的考勤档案生成记录，按需附带核算明细
     *
     * @param dataPackage 阶梯节点数据
     */
    @Override
    public void commitStd(QuotaDataPackageStd dataPackage) {
        // The request's attendance file BO ids decide which items become records; with none,
        // nothing is built or stored, not even the package info or the JSON tree.
        QuotaRequestStd quotaRequestStd = this.getQuotaRequestStd();
        List<Long> needSaveBoIds = quotaRequestStd.getAttFileBoIds();
        if (WTCCollections.isEmpty(needSaveBoIds)) {
            return;
        }
        List<QuotaDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        // The JSON tree is built only when the request asks for evaluation detail; otherwise a
        // null phaseJsonDto goes into the wrapper.
        boolean saveEvaluationDetail = quotaRequestStd.isSaveEvaluationDetail();
        // Package info must exist before records are made, because getAttRecordModel reads quota
        // type, period number and organisation version ids from it.
        QuotaDataPackageInfo packageInfo = makePackInfoByOriPackage(dataPackage);
        List<QuotaAttRecordModel> recordModelList =
            geneRecordModelListByDateNodes(dataNodes, packageInfo, needSaveBoIds);
        // Built after the records, because making them sets the nodes' link parents that the
        // buckets carry.
        QuotaAccountPlanJsonDto phaseJsonDto = null;
        if (saveEvaluationDetail) {
            phaseJsonDto = this.transformerJsonDto(dataPackage, packageInfo);
        }
        // There is no store call when every item was filtered out, so no wrapper is stored even if
        // a JSON tree was built.
        if (WTCCollections.isEmpty(recordModelList)) {
            return;
        }

        QuotaDataPackageStoreManager dataPackageStoreManager = QuotaDataPackageStoreManager.getInstance();
        dataPackageStoreManager.store(new QuotaRecordAndPackageWrapper(recordModelList, packageInfo, phaseJsonDto));
    }

    /**
     * 按阶段倒序遍历节点，每个考勤项目标识只生成一条记录
     */
    private List<QuotaAttRecordModel> geneRecordModelListByDateNodes(List<QuotaDataNodeStd> dataNodes,
        QuotaDataPackageInfo packageInfo, List<Long> needSaveAttFileBoIds) {
        // The map is keyed by the same split string that getSpliteStr yields for an item instance,
        // which is how each instance finds its handled value below.
        Map<String, QuotaAttItemValue> attItemValueMap = QuotaContextUtil.getAllHandleResultAttItemValue(dataNodes);
        List<QuotaAttRecordModel> recordModelList = Lists.newArrayList();
        // Holds split keys already turned into records; the first qualifying instance in traversal
        // order wins and later instances with the same key are skipped.
        Set<String> attItemIdSpliteSet = Sets.newHashSetWithExpectedSize(16);

        List<QuotaDataNodeStd> quotaDataNodeStdList = QuotaContextUtil.reverseNodeList(dataNodes);

        // Collecting into a LinkedHashMap keeps phases in the order their first node appears in
        // the reversed list, and each group keeps that list's node order, so traversal follows the
        // reversed list grouped by phase id.
        LinkedHashMap<Long, List<QuotaDataNodeStd>> phaseDataNodes = quotaDataNodeStdList.stream()
            .collect(Collectors.groupingBy(ob -> ob.getStepIdentity().getPhaseIdentity().getId(), LinkedHashMap::new,
                Collectors.toList()));

        phaseDataNodes.forEach((entry, dataNodeList) -> {
            dataNodeList.forEach(node -> {
                List<QuotaAttItemInstance> attItemInstances = node.getAttItemInstances();
                for (QuotaAttItemInstance itemInstance : attItemInstances) {
                    // Items of attendance files outside the request are skipped; contains is a
                    // linear scan of the request's list.
                    if (!needSaveAttFileBoIds.contains(itemInstance.getAttFileBoId())) {
                        continue;
                    }
                    AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                    // Only instances whose spec is persistent, has a bid and has a quota item type
                    // can become records.
                    boolean persistence = attItemSpec.isPersistence();
                    if (!persistence) {
                        continue;
                    }
                    Long attItemId = attItemSpec.getBid();
                    if (attItemId == null) {
                        continue;
                    }
                    QuotaAttItemType quotaAttItemType = itemInstance.getQuotaAttItemType();
                    if (quotaAttItemType == null) {
                        continue;
                    }
                    String attitemSpliteStr = QuotaContextUtil.getSpliteStr(itemInstance);
                    if (attItemIdSpliteSet.contains(attitemSpliteStr)) {
                        continue;
                    }
                    // A null handle flag counts as not handled.
                    if (itemInstance.getHandleFlag() == null || !itemInstance.getHandleFlag()) {
                        continue;
                    }
                    QuotaAttItemValue attItemValue = attItemValueMap.get(attitemSpliteStr);
                    if (attItemValue == null) {
                        continue;
                    }
                    // The key is marked used only after every check passed, so an instance
                    // rejected for a missing flag or value does not block a later one with the
                    // same key.
                    attItemIdSpliteSet.add(attitemSpliteStr);
                    recordModelList.add(getAttRecordModel(node, attItemValue, itemInstance, packageInfo));
                }
            });
        });
        return recordModelList;
    }

    /**
     * 设置值
     */
    private QuotaAttRecordModel getAttRecordModel(QuotaDataNodeStd nodeStd, QuotaAttItemValue attItemValue,
        QuotaAttItemInstance itemInstance, QuotaDataPackageInfo packageInfo) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();

        // setRecordModelValue must run before model.getValue() below, since it sets the value that
        // attitemValue and attitemValueStr are taken from.
        QuotaAttRecordModel model = new QuotaAttRecordModel();
        setRecordModelValue(nodeStd, attItemValue, attItemSpec, model);
        model.setGenStartDate(itemInstance.getGenStartDate());

        // The record points back at its bucket through the node id, the same id written as
        // bucketId in the JSON tree.
        long timeBuckId = nodeStd.getId();
        model.setTimeBuckId(timeBuckId);

        model.setGenEndDate(itemInstance.getGenEndDate());
        model.setUseStartDate(itemInstance.getUseStartDate());
        model.setUseEndDate(itemInstance.getUseEndDate());
        // attitemVid takes the spec's id while sourceAttitemId takes its bid.
        model.setAttitemVid(itemInstance.getAttItemSpec().getId());
        model.setSourceAttitemId(itemInstance.getAttItemSpec().getBid());

        // Quota type starts from the item and is replaced by the package's when that is non-null
        // and non-zero: item 5 with package 0 stays 5, with package 7 becomes 7.
        model.setQtTypeId(itemInstance.getQttypeId());
        Long qtTypeId = packageInfo.getQtTypeId();

        // 额度类型为0时视为异常数据，保留考勤项目上的额度类型
        if (qtTypeId != null && qtTypeId != 0) {
            model.setQtTypeId(packageInfo.getQtTypeId());
        }

        model.setPeriodCircleId(itemInstance.getPeriodcircleId());
        model.setPeriodNum(itemInstance.getPeriodNum());
        // 循环期编号为0时视为异常数据，保留考勤项目上的循环期编号
        Integer periodNum = packageInfo.getPeriodNum();
        // makePackInfoByOriPackage stores 0 when the package has no CircleRestVo, so such records
        // keep the item's period number.
        if (periodNum != null && periodNum != 0) {
            model.setPeriodNum(packageInfo.getPeriodNum());
        }

        // Assignment, primary flag, position relation, employee and organisation version ids
        // always come from the package info, that is the attendance file valid on the chain date,
        // not from the item.
        model.setAssignment(packageInfo.getAssignment());
        model.setIsprimary(packageInfo.getIsprimary());
        model.setEmpposorgrel(packageInfo.getEmpposorgrel());
        model.setEmployeeId(packageInfo.getEmployeeId());
        model.setAffiliateAdminOrgVid(packageInfo.getAffiliateAdminOrgVid());
        model.setJobVid(packageInfo.getJobVid());
        model.setCompanyVid(packageInfo.getCompanyVid());
        model.setPositionVid(packageInfo.getPositionVid());
        model.setDepartmentVid(packageInfo.getDepartmentVid());

        // Source and type are stored as their enum codes, or null when absent.
        model.setSource(itemInstance.getSource() == null ? null : itemInstance.getSource().code);
        model.setBoId(itemInstance.getQtDetailId());
        model.setType(itemInstance.getQuotaAttItemType() == null ? null : itemInstance.getQuotaAttItemType().code);
        model.setAssignDate(itemInstance.getPeriodAttribtion());

        model.setCrossStartDate(itemInstance.getChangeSatrt());
        model.setCrossEndDate(itemInstance.getChangeEnd());

        // Both the raw value and its formatted string are stored; the string follows the spec's
        // accuracy and tail rule, e.g. 1.25 with accuracy 1 and tail "2" gives "1.2".
        BigDecimal value = model.getValue();
        model.setAttitemValue(value);
        int dataAccuracy = attItemSpec.getDataAccuracy();
        String precisionTail = attItemSpec.getPrecisionTail();
        model.setAttitemValueStr(scale(value, dataAccuracy, BigDecimal.ONE, precisionTail));

        model.setVestDay(itemInstance.getVestDay());
        model.setVestType(itemInstance.getVestType());

        model.setAttFileVid(itemInstance.getAttFileVId());
        return model;
    }

    /**
     * 按精度和尾差处理方式格式化数值：默认四舍五入，"2"为舍去，"3"为进位
     */
    private static String scale(BigDecimal value, int dataaccuracy, BigDecimal scale, String precisionTail) {
        // A null value yields a null string, and precisionTail is then never read.
        if (value == null) {
            return null;
        }
        // Any tail other than "2" or "3" rounds half up; precisionTail must be non-null when value
        // is non-null, because a switch on a String dereferences it.
        int precision = BigDecimal.ROUND_HALF_UP;
        switch (precisionTail) {
            case "2":
                precision = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                precision = BigDecimal.ROUND_UP;
                break;
            default:
                break;
        }
        // Dividing with dataaccuracy decimal places rounds to that many places; stripTrailingZeros
        // drops zeros and toPlainString avoids exponent form, e.g. 2.50 at accuracy 2 gives "2.5",
        // and 100 at accuracy 0 gives "100", not "1E+2".
        return value.divide(scale, dataaccuracy, precision).stripTrailingZeros().toPlainString();
    }

    /**
     * 设置记录值，并合并节点的关联父节点
     */
    private void setRecordModelValue(QuotaDataNodeStd nodeStd, QuotaAttItemValue attItemValue, AttItemSpec attItemSpec,
        QuotaAttRecordModel model) {
        // The record value comes from the handled value's own item instance, not from the instance
        // found on the node.
        BigDecimal value = attItemValue.getAttItemInstance().getItemValue();
        model.setValue(value);
        long[] parentIds = attItemValue.getParentIds();
        // With parent ids on the handled value, the node's link parent set becomes those ids minus
        // the node itself plus the node's own parents, e.g. value parents {3, 7, 9}, node 7 with
        // parents {2} gives {2, 3, 9}; transformerJsonDto writes a non-empty link parent set as
        // the bucket's parents.
        if (parentIds != null && parentIds.length > 0) {
            Set<Long> set = Arrays.stream(attItemValue.getParentIds()).boxed().collect(Collectors.toSet());
            set.remove(nodeStd.getId());
            set.addAll(Arrays.stream(nodeStd.getParentIds()).boxed().collect(Collectors.toSet()));
            nodeStd.getDataNodeCore().setLinkParentIdSet(set);
        }
    }

    private QuotaDataPackageInfo makePackInfoByOriPackage(QuotaDataPackageStd dataPackage) {
        QuotaRequestStd quotaRequestStd = this.getQuotaRequestStd();

        QuotaDataPackageInfo packageInfo = new QuotaDataPackageInfo();

        String version = quotaRequestStd.getVersion();
        packageInfo.setVersion(version);

        packageInfo.setInitParams(getInitParams());
        packageInfo.setCalculateDate(WTCDateUtils.toDate(quotaRequestStd.getCreateTime()));
        packageInfo.setCalculatorId(quotaRequestStd.getCreateUserId());
        packageInfo.setShardingIndex(quotaRequestStd.getShardingIndex());

        long attPersonId = dataPackage.getAttPersonId();
        packageInfo.setAttPersonId(attPersonId);
        LocalDate endDate = dataPackage.getChainDate();

        // The ATT_FILE init parameter is read as an AttFileCabinet; the file valid for the person
        // on the chain date supplies the organisation, company, position, job and employee data
        // for every record of this package.
        AttFileCabinet attFileTimeSeqBoMap = (AttFileCabinet)getInitParam("ATT_FILE");
        AttFileModel attFileModel = attFileTimeSeqBoMap.getByAttPersonIdAndDate(attPersonId, endDate);
        Long department = attFileModel.getAdminOrgId();
        long company = attFileModel.getCompanyId();
        Long position = attFileModel.getPositionId();
        Long job = attFileModel.getJobId();

        AdminOrg adminOrgByDate = attFileTimeSeqBoMap.getAdminOrgByDate(department, endDate);
        Company companyByDate = attFileTimeSeqBoMap.getCompanyByDate(company, endDate);
        Position positionByDate = attFileTimeSeqBoMap.getPositionByDate(position, endDate);
        Job jobByDate = attFileTimeSeqBoMap.getJobByDate(job, endDate);

        // A version missing on that date is stored as 0 rather than null.
        long departmentVid = adminOrgByDate == null ? 0 : adminOrgByDate.getId();
        long companyVid = companyByDate == null ? 0 : companyByDate.getId();
        long positionVid = positionByDate == null ? 0 : positionByDate.getId();
        long jobVid = jobByDate == null ? 0 : jobByDate.getId();

        packageInfo.setCompanyVid(companyVid);
        packageInfo.setDepartmentVid(departmentVid);
        packageInfo.setPositionVid(positionVid);
        packageInfo.setJobVid(jobVid);
        packageInfo.setAffiliateAdminOrgVid(attFileModel.getAffiliateAdminOrgVid(endDate));
        packageInfo.setAssignment(attFileModel.getAssignment());

        packageInfo.setEmpposorgrel(attFileModel.getEmpposorgrelId());
        packageInfo.setIsprimary(attFileModel.isEmpposorgrelPrimary());
        packageInfo.setEmployeeId(attFileModel.getEmployeeId());

        // The attendance file's bid and vid both come from its time sequence info.
        long attFileId = attFileModel.getTimeSeqInfo().getBid();
        packageInfo.setAttFileId(attFileId);

        long attFileVid = attFileModel.getTimeSeqInfo().getVid();
        packageInfo.setAttFileVid(attFileVid);

        packageInfo.setQtTypeId(dataPackage.getQuotaTypeId());

        CircleRestVo circleRestVo = dataPackage.getCircleRestVo();
        // Without a CircleRestVo the period number is 0, which getAttRecordModel reads as keeping
        // the item's own period number.
        packageInfo.setPeriodNum(circleRestVo != null ? circleRestVo.getIndex().intValue() : 0);
        packageInfo.setBitMap(dataPackage.getBitMap());

        // Extension attributes are copied last, after all the fields set above.
        packageInfo.copyAllExtAttribute(dataPackage);
        return packageInfo;
    }

    private QuotaAccountPlanJsonDto transformerJsonDto(QuotaDataPackageStd dataPackage,

        QuotaDataPackageInfo packageInfo) {
        // The skeleton of phases and steps comes first; the buckets built below are attached to
        // steps by mountBuckets at the end.
        QuotaAccountPlanJsonDto accountPlanJsonDto = transferAccountPlanJsonByPackage(dataPackage);
        List<QuotaDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        List<QuotaBucketJsonDto> bucketJsonDtoList = new ArrayList<>(dataNodes.size());
        for (QuotaDataNodeStd dataNode : dataNodes) {
            // Each data node becomes one bucket of type "1" carrying its id, its step id and
            // whether it is the leaf in its phase.
            boolean lastInPhase = dataNode.isLeafInPhase();
            QuotaBucketJsonDto bucketJsonDto = new QuotaBucketJsonDto();
            bucketJsonDto.setBucketId(dataNode.getId());
            bucketJsonDto.setStepId(dataNode.getStepIdentity().getId());
            List<EvaluationRuleModel> evaluationRules = dataNode.getEvaluationRule();
            // Rule entries keep the rules' order, and entityName joins their source numbers with
            // commas, e.g. rules A and B give "A,B"; with no rules neither is set.
            if (!CollectionUtils.isEmpty(evaluationRules)) {
                List<QuotaRuleJsonDto> quotaRuleJsonDtoList = Lists.newArrayListWithExpectedSize(16);
                for (EvaluationRuleModel evaluationRuleModel : evaluationRules) {
                    QuotaRuleJsonDto quotaRuleJsonDto = new QuotaRuleJsonDto();
                    quotaRuleJsonDto.setEntityName(evaluationRuleModel.getRuleSourceNumber());
                    quotaRuleJsonDto.setParamId(evaluationRuleModel.getId());
                    quotaRuleJsonDtoList.add(quotaRuleJsonDto);
                }
                bucketJsonDto.setQuotaRuleJsonDtoList(quotaRuleJsonDtoList);
                bucketJsonDto.setEntityName(StringUtils.join(
                    evaluationRules.stream().map(EvaluationRuleModel::getRuleSourceNumber).collect(Collectors.toList()),
                    ","));
            }
            long[] parentIds = dataNode.getParentIds();
            List<Long> parentBucketIds = new ArrayList<>(parentIds.length);
            for (int i = 0; i < parentIds.length; i++) {
                parentBucketIds.add(parentIds[i]);
            }
            Set<Long> linkParentIdSet = dataNode.getDataNodeCore().getLinkParentIdSet();
            // A non-empty link parent set takes the place of the node's parent ids as the bucket's
            // parents.
            if (!CollectionUtils.isEmpty(linkParentIdSet)) {
                bucketJsonDto.setParentBucketId(new ArrayList<>(linkParentIdSet));
            } else {
                bucketJsonDto.setParentBucketId(parentBucketIds);
            }
            bucketJsonDto.setLastInPhase(lastInPhase);
            bucketJsonDto.setType("1");
            List<QuotaAttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            List<QuotaAttitemJsonDto> attitemJsonDtos = new ArrayList<>(attItemInstances.size());
            for (QuotaAttItemInstance itemInstance : attItemInstances) {
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                QuotaAttitemJsonDto attitemJsonDto = new QuotaAttitemJsonDto();
                // Unlike records, attitems here always take the package's quota type, even when it
                // is null or 0.
                attitemJsonDto.setQtTypeId(packageInfo.getQtTypeId());
                attitemJsonDto.setPeriodNum(itemInstance.getPeriodNum());
                attitemJsonDto.setAttitemId(attItemSpec.getId());
                attitemJsonDto.setNumber(attItemSpec.getNumber());
                attitemJsonDto.setDataType(attItemSpec.getDataType().code);
                attitemJsonDto.setItemType(attItemSpec.getItemType());
                int dataAccuracy = attItemSpec.getDataAccuracy();
                String precisionTail = attItemSpec.getPrecisionTail();
                // itemValueStr uses the same scale rule as a record's attitemValueStr and sits
                // next to the unrounded itemValue.
                attitemJsonDto
                    .setItemValueStr(scale(itemInstance.getItemValue(), dataAccuracy, BigDecimal.ONE, precisionTail));
                attitemJsonDto.setItemValue(itemInstance.getItemValue());
                attitemJsonDto.setOriginalItem(attItemSpec.isOriginalItem());
                attitemJsonDto.setUnit(attItemSpec.getUnit());
                attitemJsonDto.setGenStartDate(itemInstance.getGenStartDate());
                attitemJsonDto.setGenEndDate(itemInstance.getGenEndDate());
                attitemJsonDto.setUseStartDate(itemInstance.getUseStartDate());
                attitemJsonDto.setUseEndDate(itemInstance.getUseEndDate());
                attitemJsonDtos.add(attitemJsonDto);
            }
            bucketJsonDto.setQuotaAttitemList(attitemJsonDtos);
            bucketJsonDtoList.add(bucketJsonDto);
        }
        mountBuckets(accountPlanJsonDto, bucketJsonDtoList);
        return accountPlanJsonDto;
    }

    private void mountBuckets(QuotaAccountPlanJsonDto accountPlanJsonDto, List<QuotaBucketJsonDto> bucketJsonDtoList) {
        // Each step receives every bucket whose stepId equals its own; a bucket whose step id
        // matches no step is left out of the tree.
        List<QuotaPhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            steps.forEach(stepJsonDto -> {
                Long stepId = stepJsonDto.getStepId();
                List<QuotaBucketJsonDto> filterBucketList = bucketJsonDtoList.stream()
                    .filter(bucketJsonDto -> bucketJsonDto.getStepId().equals(stepId)).collect(Collectors.toList());
                stepJsonDto.setBucketDto(filterBucketList);
            });
        }
    }

    /**
     * Phases and steps follow the package's result order; only names and ids are copied, and
     * bucketDto stays unset until mountBuckets fills it.
     */
    private QuotaAccountPlanJsonDto transferAccountPlanJsonByPackage(QuotaDataPackageStd dataPackage) {
        QuotaAccountPlanJsonDto accountPlanJsonDto = new QuotaAccountPlanJsonDto();
        List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResultList = dataPackage.getPhaseDataResults();
        List<QuotaPhaseJsonDto> phaseJsonDtoList = new ArrayList<>(phaseDataResultList.size());
        for (QuotaPhaseDataResult<QuotaDataNodeStd> phase : phaseDataResultList) {
            QuotaPhaseJsonDto phaseJsonDto = new QuotaPhaseJsonDto();
            phaseJsonDto.setName(phase.getName());
            List<QuotaStepDataResult<QuotaDataNodeStd>> steps = phase.getStepDataResults();
            List<QuotaStepJsonDto> stepJsonDtoList = new ArrayList<>(steps.size());
            for (QuotaStepDataResult<QuotaDataNodeStd> step : steps) {
                QuotaStepJsonDto stepJsonDto = new QuotaStepJsonDto();
                stepJsonDto.setStepId(step.getId());
                stepJsonDto.setName(step.getName());
                stepJsonDtoList.add(stepJsonDto);
            }
            phaseJsonDto.setSteps(stepJsonDtoList);
            phaseJsonDtoList.add(phaseJsonDto);
        }
        accountPlanJsonDto.setPhaseList(phaseJsonDtoList);
        return accountPlanJsonDto;
    }

}
