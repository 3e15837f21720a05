/*
 * Evaluates date-range access conditions against attendance time buckets and returns the buckets,
 * or clipped copies of them, that pass. A condition set is either loaded as JSON from the
 * date-range records or passed in as an AccessDto. Each condition becomes a named boolean in a
 * map, by reading a bucket property through FUNCTION_MAPPING, by delegating to the rule-condition
 * retrieval service, or by intersecting the bucket's time span with a date-type pattern. The
 * condition expression is then rewritten into 0/1 with & and | and evaluated by a small recursive
 * parser. A separate path checks one day's roster alone when no condition depends on clock time.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class DateRangeServiceImpl implements IDateRangeService {

    private static final Log LOG = LogFactory.getLog(DateRangeServiceImpl.class);

    /**
     * Maps the last segment of a condition's param to a reader of the matching bucket property.
     * Every reader except timebucketposition yields "" when its source is null, so an is_null
     * condition then matches. timebucketposition has no such guard, so its position must be set.
     */
    private static final Map<String, Function<ITimeBucket, Object>> FUNCTION_MAPPING =
            ImmutableMapUtil
                    .of("dateattribute"
                            , (Function<ITimeBucket, Object>) tb -> Objects
                                    .isNull(tb.getDateAttribute()) ?
                                    "" :
                                    tb.getDateAttribute().code
                            , "datetype"
                            , (Function<ITimeBucket, Object>) tb -> Objects
                                    .isNull(tb.getDateType()) ?
                                    "" :
                                    String.valueOf(tb.getDateType().getId())
                            , "shifttimebucketproperty"
                            , (Function<ITimeBucket, Object>) tb -> Objects
                                    .isNull(tb.getShiftTimeBucketProperty()) ?
                                    "" :
                                    tb.getShiftTimeBucketProperty().code
                            , "timebucketposition"
                            , (Function<ITimeBucket, Object>) tb -> tb.getTimeBucketPosition().code

                            , "off"
                            , (Function<ITimeBucket, Object>) tb -> Objects
                                    .isNull(tb.getShiftSpec()) ?
                                    "" :
                                    String.valueOf(tb.getShiftSpec().isOff())
                            , "shiftspec"
                            , (Function<ITimeBucket, Object>) tb -> Objects
                                    .isNull(tb.getShiftSpec()) ?
                                    "" :
                                    String.valueOf(tb.getShiftSpec().getBid())
                    );

    /**
     * Reads the stored condition JSON of a date range, looked up by metanumber and basedataid.
     */
    private static final HRBaseServiceHelper serviceHelper =
            new HRBaseServiceHelper("wtbd_daterange");

    /**
     * Loads a date-type pattern record by id, with its fixed-time and weekday entries, for
     * datetypepattern conditions.
     */
    private static final HRBaseServiceHelper service =
            new HRBaseServiceHelper("wtbd_datetypeper");

    /**
     * Condition keys that need only the day's roster, not clock times. withoutTimeArr accepts a
     * condition set only when every key is in this set.
     */
    private static final Set<String> WITH_TIME_RESERVED_ACCESSDTO = ImmutableSetUtil
            .of("dateattribute", "datetype", "shiftspec", "off");

    /**
     * Stores the outcome of one condition under the condition's name, comparing the condition
     * value with one bucket property string. For an unknown operator the map is left unchanged, so
     * the name stays as text in the expression and is ignored by the parser. A later call for the
     * same name replaces the earlier entry.
     */
    static void putMap(ConditionDto dto, String bucketProp,
                       Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        switch (operators) {
            case "==":
                map.put(name,
                        HRStringUtils.equals(value, bucketProp));
                break;
            case "!=":
                map.put(name,
                        !HRStringUtils.equals(value, bucketProp));
                break;
            case "in":
                // Membership is an exact string match on comma-separated parts, e.g. value "1,2"
                // with property "2" gives true.
                List<String> list = transformer2List(value);
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                list = transformer2List(value);
                map.put(name, !list.contains(bucketProp));
                break;
            case "is_null":
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
            default:
        }
    }

    private static List<String> transformer2List(String value) {
        // No trimming is done, so "1, 2" yields "1" and " 2". An empty value yields a single empty
        // element.
        String[] split = value.split(",");
        return Arrays.stream(split).collect(Collectors.toList());
    }

    /**
     * Rewrites the expression into the parser's alphabet and evaluates it. Spaces are dropped,
     * "and" becomes '&', "or" becomes '|', and each condition name becomes '1' or '0' from params.
     * For example, "c1 and (c2 or c3)" with c1=true, c2=false, c3=true becomes "1&(0|1)", which
     * evaluates to true. str must not be null, since replaceAll is called on it directly.
     */
    public static boolean getResult(String str, Map<String, Boolean> params) {
        str = str.replaceAll(" +", "").replaceAll("and", "&")
                .replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            str =
                    str.replace(entry.getKey(), entry.getValue() ? "1" : "0");
        }
        // pro packs two values into one int: bit 0x08000000 carries the boolean, and the lower
        // bits carry the index where parsing stopped.
        int pro = pro(str.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * Evaluates an expression that already contains only 0, 1, &, | and parentheses. An empty
     * string evaluates to true, because the parser starts from true.
     */
    public static boolean get(String str) {
        int pro = pro(str.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * Evaluates left to right from beginIdx, keeping a running value (0x08000000 for true, 0 for
     * false) and the last operator seen. A '1' after '|' sets the value true, and a '0' after '&'
     * sets it false. Any other character is ignored. The method returns the stop index ORed with
     * the value, so indexes must stay below 0x08000000 or they would collide with the flag bit.
     */
    private static int pro(char[] arr, int beginIdx) {
        int culResult = 0x08000000;
        char preSign = '&';
        int len = arr.length;
        int idx;
        for (idx = beginIdx; idx < len; ++idx) {
            char character = arr[idx];
            // This closes the level opened by the caller's '(' and hands back its index, so the
            // caller can resume after it.
            if (character == ')') {
                return idx | culResult;
            }
            // Recursively evaluates the parenthesised group and then treats it as a single '1' or
            // '0' literal. idx jumps to the group's ')' so the loop continues after it. Tracing
            // "1&(0|1)": the group returns index 6 with true, and the outer value stays true.
            if (character == '(') {
                int pro = pro(arr, idx + 1);
                int subAns = pro & 0x08000000;
                int newIdx = pro & 0xf7ffffff;
                character = subAns == 0 ? '0' : '1';
                idx = newIdx;
            }
            if (character == '|') {
                preSign = character;
                // Once the value is true at an '|', the rest of the current level is skipped. The
                // -1 offsets the loop's ++, so the next character read is the level's ')' or the
                // end. For example, "1|0&0" stops at the '|' and gives true.
                if (culResult != 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (character == '&') {
                preSign = character;
                // Once the value is false at an '&', the rest of the current and-term is skipped
                // up to the next '|' of this level. For example, "0&1|1" skips the '1' and gives
                // true.
                if (culResult == 0) {
                    idx = getIdx4NextOr(arr, idx + 1) - 1;
                }
            } else if (character == '1') {
                if (preSign == '|') {
                    culResult = 0x08000000;
                }
            } else if (character == '0' && preSign == '&') {
                culResult = 0;
            }
        }
        return idx | culResult;
    }

    /**
     * Returns the index of the ')' that closes the current nesting level, skipping over inner
     * balanced groups, or arr.length if no such ')' exists.
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx) {
        int len = arr.length;
        int count = 0;
        int idx;
        for (idx = beginIdx; idx < len; ++idx) {
            char character = arr[idx];
            if (character == '(') {
                ++count;
            } else if (character == ')') {
                if (count == 0) {
                    return idx;
                }
                --count;
            }
        }
        return idx;
    }

    /**
     * Returns the index of the next '|' or closing ')' on the current nesting level, or
     * arr.length if neither exists.
     */
    private static int getIdx4NextOr(char[] arr, int beginIdx) {
        int count = 0;
        int idx;
        for (idx = beginIdx; idx < arr.length; ++idx) {
            char character = arr[idx];
            if (character == '(') {
                ++count;
            } else if (character == ')') {
                if (count == 0) {
                    return idx;
                }
                --count;
            } else if (character == '|' && count == 0) {
                return idx;
            }
        }
        return idx;
    }


    /**
     * Loads the condition JSON for the given meta number and base data id and evaluates it against
     * one bucket. Empty JSON leaves accessDto null, which the delegated overload rejects with a
     * parameter-validation WtesException. Malformed JSON is logged and raised as the same error
     * code.
     */
    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource,
                                           TieContextStd context, TimeBucketStd std,
                                           final String metaNumber, final Long pk) {
        DynamicObject dynamicObject = serviceHelper.queryOne("conditions", new QFilter[]{
                new QFilter("metanumber", "=", metaNumber),
                new QFilter("basedataid", "=", pk),
        });

        String conditionJson = dynamicObject.getString("conditions");
        AccessDto accessDto = null;
        if (HRStringUtils.isNotEmpty(conditionJson)) {
            try {
                accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(),
                        "JsonProcessingException");
            }
        }
        return filterDataNode(wtcDateRangeSource, context, std, accessDto);
    }

    /**
     * 主要是用于求合集
     */
    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource,
                                            TieContextStd context, List<TimeBucketStd> list,
                                            final String metaNumber, final Long pk) {
        // Same loading and parsing as the single-bucket variant, then applies the conditions to
        // every bucket in list.
        DynamicObject dynamicObject = serviceHelper.queryOne("conditions", new QFilter[]{
                new QFilter("metanumber", "=", metaNumber),
                new QFilter("basedataid", "=", pk),
        });

        String conditionJson = dynamicObject.getString("conditions");
        AccessDto accessDto = null;
        if (HRStringUtils.isNotEmpty(conditionJson)) {
            try {
                accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            } catch (Exception e) {
                LOG.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(),
                        "JsonProcessingException");
            }
        }
        return filterDataNodes(wtcDateRangeSource, context, list, accessDto);
    }


    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource,
                                           TieContextStd context, TimeBucketStd std, AccessDto accessDto) {
        // No retrieval dimension is supplied, so retrieval-way conditions are evaluated with null.
        return filterDataNode(wtcDateRangeSource, context, std, accessDto, null);

    }

    /**
     * Builds the name-to-boolean map condition by condition, evaluates the expression, and on
     * success returns copies of std whose parent node is std. When a date-type pattern matched, it
     * returns one copy per overlapping time section, clipped to that section. Otherwise it returns
     * a single unclipped copy. A false expression yields an empty list. A condition key with no
     * reader ends evaluation early: an OTP source counts the condition as true, and any other
     * source returns the whole bucket unfiltered.
     */
    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource,
                                           TieContextStd context, TimeBucketStd std, AccessDto accessDto, RuleConditionValues retrievalDimension) {
        if (accessDto == null) {
            String tip = ResManager
                    .loadKDString("核算中匹配的日期范围数据不能为空。", "DateRangeServiceImpl_0",
                            "wtc-wtes-business");
            LOG.warn("accessDto can not be null");
            throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), tip);
        }


        List<TimeBucket> resultList = new ArrayList<>();
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();
        Map<String, Boolean> map = new HashMap<>(16);
        boolean continsInternal = false;
        // Detects up front whether any condition is a date-type pattern. Only then are the
        // collected sections used to clip the output.
        for (ConditionDto conditionDto : conditionList) {
            String param = conditionDto.getParam();
            if (param.contains("datetypepattern")) {
                continsInternal = true;
                break;
            }
        }
        boolean flag = false;
        List<TimeSection> sectionList = new ArrayList<>();
        for (ConditionDto dto : conditionList) {
            String retrievalWay = dto.getRetrievalWay();
            // Retrieval-way "1" conditions are converted to the wtbs DTO and resolved by the
            // rule-condition service, which writes their outcome into map.
            if (HRStringUtils.isNotEmpty(retrievalWay) && "1".equals(retrievalWay)) {
                kd.wtc.wtbs.business.daterange.access.ConditionDto conditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(dto);
                RuleConditionCommonService.configItemRetrieval(conditionDto, map, retrievalDimension);
                continue;
            }
            String param = dto.getParam();
            String paramType = dto.getParamType();
            // Reduces the param to its last segment, e.g. "entry.datetype.id" of type
            // dynamicObject becomes "datetype", which is the key used in FUNCTION_MAPPING.
            if (HRStringUtils.equals(paramType,"dynamicObject")) {
                param = param.replace(".id", "");
            }
            String substring = param.substring(param.lastIndexOf('.') + 1);
            if (HRStringUtils.equals(substring, "datetypepattern")) {
                // flag is threaded through each pattern condition, and matching overlaps
                // accumulate in sectionList.
                flag = partternDatetype(map, dto, std, flag, sectionList);
                continue;
            }
            Function<ITimeBucket, Object> fo = FUNCTION_MAPPING.get(substring);
            if (fo == null) {
                // An OTP source treats unsupported keys as satisfied. Any other source stops here
                // and passes the bucket through as a full copy, without evaluating the remaining
                // conditions or the expression.
                if (WTCDateRangeSource.OTP.equals(wtcDateRangeSource)) {
                    map.put(dto.getName(), true);
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("wtes.DateRangeServiceImpl not support,{}", substring);
                    }
                    TimeBucket timeBucket = std.unwrapAndCopy();
                    timeBucket.setParentDataNodes(Collections.singletonList(std));
                    resultList.add(timeBucket);
                    return resultList;
                }
            } else {
                Object invoke = fo.apply(std);
                // Readers may return a list of values. An empty list is compared as "", and each
                // element is checked in turn under the same name.
                if (invoke instanceof List) {
                    List<String> bucketProps = (List<String>) invoke;
                    if (CollectionUtils.isEmpty(bucketProps)) {
                        putMap(dto, "", map);
                    } else {
                        for (String bucketProp : bucketProps) {
                            putMap(dto, bucketProp, map);
                        }
                    }
                } else if (invoke instanceof String) {
                    String bucketProp = (String) invoke;
                    putMap(dto, bucketProp, map);
                }
            }
        }

        boolean conditionResult = getResult(conditionExpressStr, map);

        if (conditionResult) {
            // If the expression passes only through other conditions (for example an OR) while no
            // pattern overlapped, flag is false and the whole bucket is returned instead.
            if (continsInternal && flag) {
                for (TimeSection timeSection : sectionList) {
                    LocalDateTime startDate = timeSection.getStartDate();
                    LocalDateTime endDate = timeSection.getEndDate();
                    if (startDate != null && endDate != null) {
                        TimeBucket timeBucket = std.unwrapAndCopy();
                        timeBucket.setParentDataNodes(Collections.singletonList(std));
                        timeBucket.setStartTime(startDate);
                        timeBucket.setEndTime(endDate);
                        resultList.add(timeBucket);
                    }
                }
            } else {
                TimeBucket timeBucket = std.unwrapAndCopy();
                timeBucket.setParentDataNodes(Collections.singletonList(std));
                resultList.add(timeBucket);
            }
        }
        return resultList;
    }

    /**
     * Decides a datetypepattern condition by intersecting the bucket's start/end with the enabled
     * windows of the pattern record named by the condition value. The value must parse as a long
     * id. The condition's entry is first set to false, so any early return leaves it false. Each
     * non-empty overlap is added to sectionList and sets the entry to true. Returns false on a
     * missing time or record, and otherwise returns the incoming flag, set to true if any overlap
     * was found.
     */
    private Boolean partternDatetype(Map<String, Boolean> map, ConditionDto dto, TimeBucketStd std, boolean flag, List<TimeSection> sectionList) {
        map.put(dto.getName(), Boolean.FALSE);
        // 班次日期区间
        LocalDateTime startTime = std.getStartTime();
        LocalDateTime endTime = std.getEndTime();
        if (startTime == null || endTime == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("DateRangeServiceImpl_partternDatetype  startTime = {},endTime = {}",startTime,endTime);
            }
            return false;
        }
        LocalDate shiftDate = std.getShiftDate();
        String value = dto.getValue();
        DynamicObject dynamicObject = service.loadDynamicObject(new QFilter("id", "=", Long.parseLong(value)));
        if (dynamicObject == null) {
            return false;
        }
        String datatype = dynamicObject.getString("datatype");
        if (HRStringUtils.equals(datatype, "2")) {
            // 特定日期
            DynamicObjectCollection fixtimeentity = dynamicObject.getDynamicObjectCollection("fixtimeentity");
            for (DynamicObject fixtime : fixtimeentity) {
                String stagdate = fixtime.getString("stagdate");
                int begintime = fixtime.getInt("begintime");
                String etagdate = fixtime.getString("etagdate");
                int endtime = fixtime.getInt("endtime");
                // begintime and endtime are seconds of the day, converted to hour, minute and
                // second, e.g. 30600 gives 08:30:00. Values of 86400 or more make atTime throw.
                LocalDateTime enableStart = shiftDate.atTime(begintime / 3600, begintime % 3600 / 60, begintime % 3600 % 60);
                LocalDateTime enableEnd = shiftDate.atTime(endtime / 3600, endtime % 3600 / 60, endtime % 3600 % 60);
                // The "C" tag moves the boundary to the next day and "Q" to the previous day
                // relative to the shift date. Any other tag keeps it on the shift date.
                if ("C".equals(stagdate)) {
                    enableStart = enableStart.plusDays(1);
                } else if ("Q".equals(stagdate)) {
                    enableStart = enableStart.minusDays(1);
                }
                if ("C".equals(etagdate)) {
                    enableEnd = enableEnd.plusDays(1);
                } else if ("Q".equals(etagdate)) {
                    enableEnd = enableEnd.minusDays(1);
                }
                TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                if (Objects.nonNull(section)) {
                    sectionList.add(section);
                    flag = true;
                    map.put(dto.getName(), Boolean.TRUE);
                }
            }
        } else if (HRStringUtils.equals(datatype, "3")) {
            // 固定星期
            DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
            DynamicObjectCollection weekentry = dynamicObject.getDynamicObjectCollection("weekentry");
            List<DynamicObject> dayenable = weekentry.stream().filter(f -> f.getBoolean("dayenable") && f.getString("weekday").equals(String.valueOf(dayOfWeek.getValue()))).collect(Collectors.toList());
            if (dayenable.size() > 0) {
                DynamicObject currentWeekDay = dayenable.get(0);
                String timetype = currentWeekDay.getString("timetype");
                if ("1".equals(timetype)) {
                    // 全天
                    LocalDateTime enableStart = shiftDate.atTime(0, 0, 0);
                    LocalDateTime enableEnd = shiftDate.atTime(23, 59, 59);
                    TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                    if (Objects.nonNull(section)) {
                        sectionList.add(section);
                        flag = true;
                        map.put(dto.getName(), Boolean.TRUE);
                    }
                } else {
                    // Up to five start/end slots in seconds of the day. A slot where both values
                    // are zero is treated as unset and skipped.
                    for (int i = 1; i <= 5; i++) {
                        int startSecond = currentWeekDay.getInt("start" + i);
                        int endSecond = currentWeekDay.getInt("end" + i);
                        if (startSecond > 0 || endSecond > 0) {
                            LocalDateTime enableStart = shiftDate.atTime(startSecond / 3600, startSecond % 3600 / 60, startSecond % 3600 % 60);
                            LocalDateTime enableEnd = shiftDate.atTime(endSecond / 3600, endSecond % 3600 / 60, endSecond % 3600 % 60);
                            TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                            if (Objects.nonNull(section)) {
                                sectionList.add(section);
                                flag = true;
                                map.put(dto.getName(), Boolean.TRUE);
                            }
                        }
                    }
                }

            }
        }
        return flag;
    }

    /**
     * Returns the intersection of two spans: the later start and the earlier end. Shift
     * 08:00–17:00 with window 12:00–20:00 gives 12:00–17:00. Null is returned unless the
     * intersection has positive length, so spans that only touch at 17:00 produce nothing.
     */
    private TimeSection generateSection(TimeSection sectionA, TimeSection sectionB) {
        LocalDateTime startDate = sectionA.getStartDate();
        LocalDateTime endDate = sectionA.getEndDate();
        if (startDate.isBefore(sectionB.getStartDate())) {
            startDate = sectionB.getStartDate();
        }
        if (endDate.isAfter(sectionB.getEndDate())) {
            endDate = sectionB.getEndDate();
        }
        if (startDate.isBefore(endDate)) {
            return new TimeSection(startDate, endDate);
        }
        return null;
    }

    /**
     * Concatenates the per-bucket results in input order, with no retrieval dimension.
     */
    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource,
                                            TieContextStd context, List<TimeBucketStd> stds,
                                            AccessDto accessDto) {
        List<TimeBucket> timeBuckets = new ArrayList<>();
        for (TimeBucketStd timeBucketStd : stds) {
            List<TimeBucket> oneList =
                    filterDataNode(wtcDateRangeSource, context, timeBucketStd, accessDto);
            timeBuckets.addAll(oneList);

        }
        return timeBuckets;
    }

    /**
     * Answers whether a day's roster alone satisfies the conditions. A null accessDto imposes no
     * restriction and gives true. When every condition is roster-only, a bucket carrying just the
     * roster, date type and date attribute is built and the expression is evaluated against it. If
     * any condition needs clock times, the result is false.
     */
    @Override
    public boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource wtcDateRangeSource
            , TieContextStd context
            , AccessDto accessDto, ShiftTableSingle shiftTableSingle, LocalDate chainLocalDate) {
        if (accessDto == null) {
            return true;
        }

        // 条件均不涉及时间字段时，按当天排班匹配
        if (withoutTimeArr(accessDto)) {
            // Without a shift table or a date there is no roster to match, so the day is rejected.
            if (shiftTableSingle == null || chainLocalDate == null) {
                return false;
            }
            // The roster for chainLocalDate must be present, since its date type and attribute are
            // read directly.
            Roster roster = shiftTableSingle.getRoster(chainLocalDate);
            TimeBucket timeBucket = TimeBucket.builder().roster(roster)
                    .dateType(roster.getDateType()).dateAttribute(roster.getDateAttribute())
                    .build();

            List<ConditionDto> conditionList = accessDto.getConditionList();
            String conditionExpressStr = accessDto.getConditionExpressStr();
            Map<String, Boolean> map = new HashMap<>(16);
            for (ConditionDto dto : conditionList) {
                String name = getDateMatchKey(dto);
                Function<ITimeBucket, Object> fo = FUNCTION_MAPPING.get(name);
                if (fo == null) {
                    if (WTCDateRangeSource.OTP.equals(wtcDateRangeSource)) {
                        map.put(dto.getName(), true);
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("DateRangeServiceImpl_DateRangeServiceImpl not support,{}",
                                    name);
                        }
                        return false;
                    }
                } else {
                    Object invoke = fo.apply(timeBucket);
                    if (invoke instanceof List) {
                        List<String> bucketProps = (List<String>) invoke;
                        if (CollectionUtils.isEmpty(bucketProps)) {
                            putMap(dto, "", map);
                        } else {
                            for (String bucketProp : bucketProps) {
                                putMap(dto, bucketProp, map);
                            }
                        }
                    } else if (invoke instanceof String) {
                        String bucketProp = (String) invoke;
                        putMap(dto, bucketProp, map);
                    }
                }
            }

            boolean matchResult = getResult(conditionExpressStr, map);
            if (LOG.isDebugEnabled()) {
                LOG.debug("DateRangeServiceImpl_filterDataNodesWithoutTimeArr matchResult = {},condtion={}",matchResult,accessDto.toString());
            }
            return matchResult;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("DateRangeServiceImpl_filterDataNodesWithoutTimeArr withoutTimeArr");
        }
        // Reached only when some condition needs clock times, which this roster-only check cannot
        // decide.
        return false;
    }

    /**
     * 不是时间相关的条件才返回true 公休日、日期类型、日期属性、班次
     */
    private boolean withoutTimeArr(AccessDto accessDto) {
        // A null or empty condition list is treated as having no time-dependent condition.
        if (accessDto == null) {
            return true;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        if (CollectionUtils.isEmpty(conditionList)) {
            return true;
        }
        for (ConditionDto conditionDto : conditionList) {
            String name = getDateMatchKey(conditionDto);
            if (!WITH_TIME_RESERVED_ACCESSDTO.contains(name)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("DateRangeServiceImpl_withoutTimeArr not contains :{}",name);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 根据 paramType 适配不同的数据,获取属性的key
     */
    private String getDateMatchKey(ConditionDto dto) {
        String param = dto.getParam();
        String paramType = dto.getParamType();
        if (HRStringUtils.equals(paramType,"dynamicObject")) {
            param = param.replace(".id", "");
        }
        return param.substring(param.lastIndexOf('.') + 1);
    }

    /**
     * A start/end pair used both for the bucket span and for a pattern window, and also as the
     * clipped overlap that is returned.
     */
    private static class TimeSection {
        private LocalDateTime startDate;
        private LocalDateTime endDate;

        public TimeSection(LocalDateTime startDate, LocalDateTime endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public LocalDateTime getStartDate() {
            return startDate;
        }

        public void setStartDate(LocalDateTime startDate) {
            this.startDate = startDate;
        }

        public LocalDateTime getEndDate() {
            return endDate;
        }

        public void setEndDate(LocalDateTime endDate) {
            this.endDate = endDate;
        }
    }


}
