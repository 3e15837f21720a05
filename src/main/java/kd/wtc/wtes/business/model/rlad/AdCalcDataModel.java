/*
 * Loads attendance card records for a set of employees over a date range and groups them as
 * employee → belong date → list of AdCalcData. initOriginalCard is the entry point. It takes the
 * range from AdEntityUtils and then follows one of two paths. One path reads raw sign cards and
 * moves each sign time to its belong date by point tag. The other reads once cards and multi cards
 * by shift date and unions them. Both paths keep only rows whose source equals SOURCE_1010_S. Rows
 * are only ever appended to adCalcDataMap, so calling initOriginalCard twice records each card
 * twice.
 */
package kd.wtc.wtes.business.model.rlad;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtp.enums.supple.SignCardSourceEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.util.AdEntityUtils;

public class AdCalcDataModel {
  private static final Log LOG = LogFactory.getLog(AdCalcDataModel.class);

  // 按员工、归属日期分组的计算源数据
  private Map<Long, Map<LocalDate, List<AdCalcData>>> adCalcDataMap = new NullableConcurrentHashMap(16);


  /**
   * These field names are used both in query filters and when reading result rows, so they must
   * match the query strings' aliases.
   */
  private static final String SHIFTDATE = "shiftdate";
  private static final String SOURCE = "source";
  private static final String APPLYREASON = "applyreason";
  //单次卡查询字段串
  private static final String ONCECARD_QUERYFILED = "employee employee,shiftdate shiftdate,applyreason applyreason";
  //多次卡查询字段串
  private static final String MULICARD_QUERYFIELD = "employee employee,shiftdate shiftdate,entryentity.applyreason applyreason";


  /**
   * 初始化考勤卡计算数据
   *
   * @param initRequest init request
   */
  public void initOriginalCard(InitParam initRequest) {
    // 获取查询时间范围
    Tuple<LocalDate, LocalDate> timeScopeRange = AdEntityUtils.getDefaultMaxTimeScopeRange(initRequest);
    // With no range, nothing is queried and the map stays as it was.
    if (timeScopeRange == null) {
      return;
    }
    LocalDate startDate = timeScopeRange.getKey();
    LocalDate endDate = timeScopeRange.getValue();
    // rlad依据班次归属日取数
    Date startDateZero = WTCDateUtils.getZeroDate(WTCDateUtils.toDate(startDate));
    // Start and end are normalised by getZeroDate and getDayLastDate. The raw sign card path
    // compares a timestamp against these bounds, so their time parts decide which cards at the
    // range edges are included.
    Date endDateZero = WTCDateUtils.getDayLastDate(WTCDateUtils.toDate(endDate));
    if (LOG.isDebugEnabled()) {
      LOG.debug("AdCalcDataModel.initOriginalCard Max query date range :beginDate:{},endDate:{}",
          startDateZero, endDateZero);
    }
    List<Long> employeeIds = initRequest.getAttPersonIds();
    // The AdEntityUtils setting selects the source: raw sign cards, or the once and multi card
    // bills.
    if (AdEntityUtils.isCountByOriginalCard()) {
      // 从原始考勤卡计算
      initOriginalCardData(employeeIds, startDateZero, endDateZero);
      if (LOG.isDebugEnabled()) {
        LOG.debug("AdCalcDataModel.initOriginalCard initOriginalCardData");
      }
    } else {
      // 从有效考勤卡计算
      initEffCardData(employeeIds, startDateZero, endDateZero);
      if (LOG.isDebugEnabled()) {
        LOG.debug("AdCalcDataModel.initOriginalCard initEffCardData");
      }
    }

  }

  /**
   * 初始化单次卡与多次卡数据
   *
   * @param employeeIds 人员ID
   * @param startDate 开始时间
   * @param endDate 结束时间
   */
  private void initEffCardData(List<Long> employeeIds, Date startDate, Date endDate) {
    // The datasets are declared outside try so that finally can close whichever ones were opened,
    // even if a later query fails.
    DataSet onceDataSet = null;
    DataSet mulDataSet = null;
    DataSet unionDataSet = null;
    try {
      // The same employee and shift date filter is applied to both card tables.
      QFilter qFilter = getQFilter(employeeIds, startDate, endDate);
      String algoKey = this.getClass().getName();
      // 单次卡取数
      QFilter onceSourceFilter =
          new QFilter(SOURCE, "=", SignCardSourceEnum.SOURCE_1010_S.getId());
      // 调用QueryServiceHelper取数
      onceDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_oncecard",
          ONCECARD_QUERYFILED, new QFilter[] {qFilter, onceSourceFilter}, null);
      // 多次卡取数
      QFilter mulSourceFilter = new QFilter("entryentity.source", "=",
          SignCardSourceEnum.SOURCE_1010_S.getId());

      // The source filter and applyreason both come from entryentity, so a multi card can produce
      // one row per matching entry.
      mulDataSet = QueryServiceHelper.queryDataSet(algoKey, "wtpm_multicard",
          MULICARD_QUERYFIELD, new QFilter[] {qFilter, mulSourceFilter}, null);

      // The union relies on both query strings exposing the same three aliases: employee,
      // shiftdate and applyreason.
      unionDataSet = onceDataSet.union(mulDataSet);

      while (unionDataSet.hasNext()) {
        Row next = unionDataSet.next();
        Long employeeId = next.getLong("employee");
        LocalDate signDate = WTCDateUtils.toLocalDate(next.getDate(SHIFTDATE));
        Long applyReasonId = next.getLong(APPLYREASON);
        // Lists are created lazily per employee and per date, and duplicate rows are kept as
        // separate entries.
        Map<LocalDate, List<AdCalcData>> byDateMap = this.adCalcDataMap
            .computeIfAbsent(employeeId, key -> new HashMap<>(16));
        List<AdCalcData> adCalcDataList = byDateMap
            .computeIfAbsent(signDate, key -> new ArrayList<>(16));
        AdCalcData adCalcData = new AdCalcData(employeeId, signDate, applyReasonId);
        adCalcDataList.add(adCalcData);
      }

    } finally {
      // All three datasets are closed independently.
      if (null != onceDataSet) {
        onceDataSet.close();
      }

      if (null != mulDataSet) {
        mulDataSet.close();
      }

      if (null != unionDataSet) {
        unionDataSet.close();
      }

    }

  
  }

  /**
   * 初始化原始考勤卡数据
   *
   * @param employeeIds 人员ID
   * @param startDate 开始时间
   * @param endDate 结束时间
   */
  private void initOriginalCardData(List<Long> employeeIds, Date startDate, Date endDate) {
    // This path filters on the signpoint timestamp, not on the shift date, and also requires
    // status "1".
    QFilter qFilter = new QFilter("employee", "in", employeeIds);
    String signPoint = "signpoint";
    qFilter.and(signPoint, ">=", startDate);
    qFilter.and(signPoint, "<=", endDate);
    qFilter.and(SOURCE, "=", SignCardSourceEnum.SOURCE_1010_S.getId());
    qFilter.and("status", "=", "1");
    HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtpm_signcard");
    String queryProp = "employee,signpoint,source,applyreason,pointtag";
    DynamicObject[] originalCardArr = baseServiceHelper.queryOriginalArray(queryProp, qFilter.toArray());
    // Belong dates are computed from signpoint afterwards. A card near the range edge can
    // therefore be grouped under a date just outside the queried range.
    resolveData(originalCardArr);
  }

  /**
   * 解析动态数组数据
   *
   * @param originalCardArr 动态初始化数据
   */
  private void resolveData(DynamicObject[] originalCardArr) {
    for (DynamicObject originalCard : originalCardArr) {
      Long employeeId = originalCard.getLong("employee");
      Date signPoint = originalCard.getDate("signpoint");
      String pointTag = originalCard.getString("pointtag");
      // For example, a sign point on the 10th tagged "E" is grouped under the 9th, while an
      // untagged one stays on the 10th.
      LocalDate signDate = WTCDateUtils.toLocalDate(getShiftBelongDate(signPoint, pointTag));
      long applyReasonId = originalCard.getLong(APPLYREASON);
      Map<LocalDate, List<AdCalcData>> byDateMap = this.adCalcDataMap
          .computeIfAbsent(employeeId, key -> new HashMap<>(16));
      List<AdCalcData> adCalcDataList = byDateMap
          .computeIfAbsent(signDate, key -> new ArrayList<>(16));
      AdCalcData adCalcData = new AdCalcData(employeeId, signDate, applyReasonId);
      adCalcDataList.add(adCalcData);
    }
  }

  /**
   * 构建查询条件 
   *
   * @param employeeIds 人员ID
   * @param checkBeginDate 开始日期
   * @param checkEndDate 结束日期
   * @return 查询过滤条件
   */
  private QFilter getQFilter(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate) {
    QFilter employeeQFilter;
    QFilter shiftDateQFilter;
    // A single id uses "=", and any other list, including an empty or null one, goes through "in".
    if (null != employeeIds && employeeIds.size() == 1) {
      employeeQFilter = new QFilter("employee", "=", employeeIds.get(0));
    } else {
      employeeQFilter = new QFilter("employee", "in", employeeIds);
    }
    // "=" is used only when the two instants are identical. Otherwise an inclusive range is built.
    if (checkBeginDate.compareTo(checkEndDate) == 0) {
      shiftDateQFilter = new QFilter(SHIFTDATE, "=", checkBeginDate);
    } else {
      shiftDateQFilter = new QFilter(SHIFTDATE, ">=", checkBeginDate)
          .and(new QFilter(SHIFTDATE, "<=", checkEndDate));
    }
    // The date and employee conditions are combined with AND.
    return shiftDateQFilter.and(employeeQFilter);
  }

  /**
   * Tags other than "E" or "F", including null, leave the date unchanged.
   */
  public static Date getShiftBelongDate(Date signDate, String pointTag) {
    if (signDate == null) {
      return null;
    }
    // E标识考勤时点返回昨日,F 标识考勤时点返回明日
    if ("E".equals(pointTag)) {
      signDate = WTCDateUtils.getBeforeDate(signDate);
    } else if ("F".equals(pointTag)) {
      signDate = WTCDateUtils.getNextDate(signDate);
    }
    return signDate;
  }

  /**
   * Returns the live map that the init methods keep filling, not a copy.
   */
  public Map<Long, Map<LocalDate, List<AdCalcData>>> getAdCalcDataMap() {
    return adCalcDataMap;
  }



}
