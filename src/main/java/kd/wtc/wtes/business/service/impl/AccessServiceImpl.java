/*
 * Applies a business data source's condition (wtbd_dasoconf) to time buckets. Each condition of
 * the AccessDto reads one bucket property named by the last segment of its param (date attribute,
 * date type, shift, rest flag, bucket property and position, bill tags, punch-card tag, attendance
 * status) and becomes a named boolean; retrieval-way "1" conditions are decided by the
 * rule-condition service.
 * The condition expression is then evaluated by DateRangeServiceImpl.getResult. A time-sequenced
 * condition applies the version valid on each bucket's shift date.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;

public class AccessServiceImpl implements IAccessService {

    private static final Map<String, Function<ITimeBucket, Object>> PROPERTY_READERS = new HashMap<>(16);

    static {
        PROPERTY_READERS.put("dateattribute", tb -> tb.getDateAttribute() == null ? "" : tb.getDateAttribute().code);
        PROPERTY_READERS.put("datetype", tb -> tb.getDateType() == null ? "" : String.valueOf(tb.getDateType().getId()));
        PROPERTY_READERS.put("shifttimebucketproperty",
                tb -> tb.getShiftTimeBucketProperty() == null ? "" : tb.getShiftTimeBucketProperty().code);
        PROPERTY_READERS.put("timebucketposition",
                tb -> tb.getTimeBucketPosition() == null ? "" : tb.getTimeBucketPosition().code);
        PROPERTY_READERS.put("off", tb -> tb.getShiftSpec() == null ? "" : String.valueOf(tb.getShiftSpec().isOff()));
        PROPERTY_READERS.put("shiftspec", tb -> tb.getShiftSpec() == null ? "" : String.valueOf(tb.getShiftSpec().getBid()));
        PROPERTY_READERS.put("attendancebilltag",
                tb -> tb.getAttendanceBillTag() == null ? new ArrayList<String>(0) : tb.getAttendanceBillTag().toNumberList());
        PROPERTY_READERS.put("punchcardtag", tb -> tb.getPunchCardTag() == null ? "" : tb.getPunchCardTag());
        PROPERTY_READERS.put("attendancestatus", AccessServiceImpl::attendanceStatusOf);
    }

    /**
     * No condition versions at all means no restriction. Otherwise a node is kept only when a
     * version is valid on its date and the node satisfies that version's condition.
     */
    @Override
    public <T> List<T> accessFilterByCondition(List<T> dataNodes, TimeSeqBo<DasoConf> condition) {
        if (dataNodes == null || dataNodes.isEmpty()) {
            return new ArrayList<>(0);
        }
        if (condition == null || condition.isEmpty()) {
            return new ArrayList<>(dataNodes);
        }
        List<T> result = new ArrayList<>(dataNodes.size());
        for (T node : dataNodes) {
            LocalDate date = getShiftDate(node);
            DasoConf dasoConf = date == null ? null : condition.getVersionByDate(date);
            if (dasoConf != null && matches(node, dasoConf.getCondition())) {
                result.add(node);
            }
        }
        return result;
    }

    @Override
    public <T> List<T> accessFilterByConditionI(List<T> dataNodes, AccessDto accessDto) {
        List<T> result = new ArrayList<>(dataNodes == null ? 0 : dataNodes.size());
        if (dataNodes != null) {
            for (T node : dataNodes) {
                if (matches(node, accessDto)) {
                    result.add(node);
                }
            }
        }
        return result;
    }

    /**
     * A missing or empty condition accepts every time bucket; nodes that are not time buckets
     * never match. A property this service cannot read counts as satisfied.
     */
    private boolean matches(Object node, AccessDto accessDto) {
        if (!(node instanceof ITimeBucket)) {
            return false;
        }
        if (accessDto == null || accessDto.getConditionList() == null || accessDto.getConditionList().isEmpty()) {
            return true;
        }
        ITimeBucket timeBucket = (ITimeBucket) node;
        Map<String, Boolean> values = new HashMap<>(16);
        for (ConditionDto dto : accessDto.getConditionList()) {
            if ("1".equals(dto.getRetrievalWay())) {
                RuleConditionCommonService.configItemRetrieval(BillTieRetrievalUtil.wtesDtoToWtbsDto(dto), values, null);
                continue;
            }
            String param = Objects.toString(dto.getParam(), "");
            if (HRStringUtils.equals(dto.getParamType(), "dynamicObject")) {
                param = param.replace(".id", "");
            }
            Function<ITimeBucket, Object> reader = PROPERTY_READERS.get(param.substring(param.lastIndexOf('.') + 1));
            if (reader == null) {
                values.put(dto.getName(), Boolean.TRUE);
                continue;
            }
            Object value = reader.apply(timeBucket);
            if (value instanceof List) {
                List<?> items = (List<?>) value;
                if (items.isEmpty()) {
                    DateRangeServiceImpl.putMap(dto, "", values);
                }
                // Any one matching item satisfies a positive operator, and any one excluded item
                // fails a negative one.
                Boolean settled = !"!=".equals(dto.getOperators()) && !"not_in".equals(dto.getOperators());
                for (Object item : items) {
                    DateRangeServiceImpl.putMap(dto, String.valueOf(item), values);
                    if (settled.equals(values.get(dto.getName()))) {
                        break;
                    }
                }
            } else {
                DateRangeServiceImpl.putMap(dto, String.valueOf(value), values);
            }
        }
        String express = accessDto.getConditionExpressStr();
        return DateRangeServiceImpl.getResult(express == null ? "" : express, values);
    }

    /**
     * The bucket's relation to the punches (its code, e.g. "2" on duty), "" when unknown.
     */
    private static String attendanceStatusOf(ITimeBucket timeBucket) {
        String status = null;
        if (timeBucket instanceof TimeBucketStd) {
            status = ((TimeBucketStd) timeBucket).getAttendanceStatuses();
        } else if (timeBucket instanceof TimeBucket) {
            status = ((TimeBucket) timeBucket).getAttendanceStatuses();
        }
        return status == null ? "" : status;
    }

    private static LocalDate getShiftDate(Object node) {
        if (node instanceof TimeBucketStd) {
            return ((TimeBucketStd) node).getShiftDate();
        }
        if (node instanceof TimeBucket) {
            return ((TimeBucket) node).getShiftDate();
        }
        return null;
    }
}
