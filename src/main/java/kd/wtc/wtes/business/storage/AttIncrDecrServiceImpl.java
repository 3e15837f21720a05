/*
 * Turns each package's increase/decrease item instances into wtte_attincrdecr rows and saves the
 * whole batch in one call. storeBatch sends every package to buildInfo, which drops all-zero
 * instances and groups the rest by item bid. For each group it builds one row whose totals come
 * from setRecordModelValue, with rounding by getValueLong and scale. The other methods delete rows
 * by attfileid and owndate so a range can be recalculated.
 */
package kd.wtc.wtes.business.storage;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * <p>
 * 考勤记录-计算日志存储（时间种子：增减项）存储服务
 * </p>
 */
public class AttIncrDecrServiceImpl implements IDataPackageStoreService {

	/**
	 * One static helper is shared by all instances for saving to and deleting from
	 * wtte_attincrdecr, and it is created once when the class loads.
	 */
	private static HRBaseServiceHelper SERVICE_HELPER = WtesHRBaseTimeWatchUtil
			.create(AttIncrDecrServiceImpl.class.getName() + "." + "wtte_attincrdecr", "wtte_attincrdecr");

	@Override
	public void storeBatch(List<RecordAndPackageWrapper> recordAndPackageWrapperList) {
		DynamicObjectCollection recordList = new DynamicObjectCollection();
		for(RecordAndPackageWrapper packageWrapper : recordAndPackageWrapperList) {
			DataPackageInfo packageInfo = packageWrapper.getPackageInfo();
			buildInfo(packageInfo, recordList);
		}
		// Packages that yield no rows add nothing, and the save call is skipped entirely when no
		// package produced a row.
		if (WTCCollections.isNotEmpty(recordList)) {
			SERVICE_HELPER.save(recordList);
		}
	}

	private void buildInfo(DataPackageInfo packageInfo, DynamicObjectCollection recordList) {
		List<AttItemInstance> incrDecrList = packageInfo.getIncrDecrItem();
		if (WTCCollections.isEmpty(incrDecrList)) {
			return;
		}
		// 过滤值为0的记录
		List<AttItemInstance> filterZeroList = incrDecrList.stream()
				.filter(this::filterZero)
				.collect(Collectors.toList());
		// If every instance of this package was zero, the package writes no row at all.
		if (WTCCollections.isEmpty(filterZeroList)) {
			return;
		}
		// 按照增减项ID进行分组
		Map<Long, List<AttItemInstance>> itemMap = filterZeroList.stream()
				.collect(Collectors.groupingBy(instance -> instance.getAttItemSpec().getBid()));
		// Each map entry becomes exactly one row. For example, instances with bids 10, 10 and 20
		// give two rows: one summing the two bid-10 instances and one for bid 20. Row order
		// follows map iteration and is not fixed.
		for(Map.Entry<Long, List<AttItemInstance>> entry : itemMap.entrySet()){
			Long attItemId = entry.getKey();
			List<AttItemInstance> attItem = entry.getValue();
			if (WTCCollections.isEmpty(attItem)){
				continue;
			}
			DynamicObject attIncrDecr = BusinessDataServiceHelper.newDynamicObject("wtte_attincrdecr");
			// 设置考勤档案信息
			attIncrDecr.set("attfileid", packageInfo.getAttFileid());
			attIncrDecr.set("attfilevid", packageInfo.getAttFileVid());
			attIncrDecr.set("employeeid", packageInfo.getAttPersonId());
			attIncrDecr.set("owndate", packageInfo.getOwnDate());
			// 设置增减项信息
			attIncrDecr.set("attitemid", attItemId);
			// Only the first instance's time-sequence vid is stored, and the other instances in
			// the group are not read for it.
			attIncrDecr.set("attitemvid", attItem.get(0).getAttItemSpec().getTimeSeqInfo().getVid());
			// 设置创造人 创造时间
			attIncrDecr.set("creator", packageInfo.getCalculatorId());
			attIncrDecr.set("createtime", packageInfo.getCalculateDate());
			// 设置模型值的数据
			setRecordModelValue(attItem, attIncrDecr);

			recordList.add(attIncrDecr);
		}
	}


	/**
	 * 过滤值为0的记录
	 */
	private boolean filterZero(AttItemInstance attItemInstance) {
		// An instance is kept when its seconds are non-zero, or when its item value is present and
		// non-zero. For example, seconds 0 with a null value is dropped, while seconds 0 with a
		// value of 2 is kept.
		return BigDecimal.ZERO.compareTo(attItemInstance.getSecondDecimal()) != 0
				|| (null != attItemInstance.getItemValue() && BigDecimal.ZERO.compareTo(attItemInstance.getItemValue()) != 0);
	}

	@Override
	public void deleteRecordByAttFileBoIdAfterErrorDate(Long attFileBoId, Date errorDate) {
		// StorageUtil builds the condition from the file id and the error date on attfileid and
		// owndate. A null filter means nothing is deleted.
		QFilter qFilter = StorageUtil.generalErrorDateSql(attFileBoId, errorDate, "attfileid", "owndate");
		if (qFilter != null){
			SERVICE_HELPER.deleteByFilter(new QFilter[]{qFilter});
		}
	}

	@Override
	public String getServiceReportNodeName() {
		return "AttIncrDecrServiceImpl";
	}

	@Override
	public void doCalDataClean(List<AttSubject> attSubjects, String version) {
	}

	@Override
	public void doCalDataClean(List<AttSubject> attSubjects, Map<Long, Tuples.Tuple2<LocalDate, LocalDate>> actualCalScopeMap) {
		QFilter[] filters = StorageUtil.transferClearQFilter(attSubjects,  "attfileid", "owndate",
				actualCalScopeMap);
		if (null != filters) {
			// The filters are deleted one at a time inside one required transaction. An exception
			// marks it for rollback so the deletes already done in this loop are undone, and close
			// in finally always ends the handle.
			TXHandle txHandle = TX.required();
			try {
				for(QFilter filter : filters){
					SERVICE_HELPER.deleteByFilter(new QFilter[]{filter});
				}
			} catch (Exception e){
				txHandle.markRollback();
				throw e;
			} finally {
				txHandle.close();
			}
		}
	}

	/**
	 * 设置模型值的数据
	 */
	private void setRecordModelValue(List<AttItemInstance> instances, DynamicObject attIncrDecr) {
		if (WTCCollections.isEmpty(instances)){
			return;
		}
		// Spec and data type are read from the first instance, since every instance in the group
		// shares one bid.
		AttItemSpec attItemSpec = instances.get(0).getAttItemSpec();
		DataType dataType = attItemSpec.getDataType();
		BigDecimal value = BigDecimal.ZERO, valueSecond = BigDecimal.ZERO;
		switch (dataType) {
			// For DURATION, days and seconds are summed separately. For example, instances of 0.5
			// day/14400 s and 0.25 day/7200 s give value 0.75 and valueSecond 21600.
			case DURATION: // 时长类型
				value = instances.stream().map(AttItemInstance::getDay)
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				// 秒数
				valueSecond = instances.stream().map(AttItemInstance::getSecondDecimal)
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				break;
			// For TIMES, item values are summed and valueSecond stays 0. Any other type leaves
			// both at zero.
			case TIMES: // 次数类型
				value = instances.stream().map(AttItemInstance::getItemValue)
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				break;
			default:;
		}
		attIncrDecr.set("value", value);
		attIncrDecr.set("valuesecond", valueSecond);
		// 最终值 and 最终值-字符串
		BigDecimal valueLong = getValueLong(value, valueSecond, attItemSpec);
		attIncrDecr.set("valuelong", valueLong);
		attIncrDecr.set("valuestring", valueLong.toPlainString());
	}

	/**
	 * 获取最终结果值
	 */
	private BigDecimal getValueLong(BigDecimal value, BigDecimal valueSecond, AttItemSpec attItemSpec) {
		// The code "1" takes the duration path and "0" with unit "time" takes the count path. A
		// day unit rounds the summed days, hour and minute divide the seconds by 3600 or 60, and
		// second returns the raw seconds without rounding. For example, 21600 s with unit hour and
		// accuracy 2 gives 6.00. Any other unit or type returns zero.
		String dataType = attItemSpec.getDataType().code;
		String unit = attItemSpec.getUnit();
		int dataAccuracy =  attItemSpec.getDataAccuracy();
		String precisionTail = attItemSpec.getPrecisionTail();
		BigDecimal valueLong = BigDecimal.ZERO;
		if (HRStringUtils.equals(dataType, "1")){ // 时长类型
			switch (unit) {
				case "day":
					valueLong = scale(value, dataAccuracy, 1, precisionTail);
					break;
				case "hour":
					valueLong = scale(valueSecond, dataAccuracy, 3600, precisionTail);
					break;
				case "minute":
					valueLong = scale(valueSecond, dataAccuracy, 60, precisionTail);
					break;
				case "second":
					valueLong = valueSecond;
					break;
				default:;
			}
		} else if (HRStringUtils.equals(dataType, "0")
				&& HRStringUtils.equals(unit, "time")){ // 次数类型，计量单位为次
			// A null count value returns zero instead of being passed to scale.
			if (null == value){
				return valueLong;
			}
			valueLong = scale(value, dataAccuracy, 1, precisionTail);
		}
		return valueLong;
	}

	/**
	 * 处理精度
	 */
	private BigDecimal scale(BigDecimal value, int dataAccuracy, int scale, String precisionTail) {
		// The value is divided by the divisor and rounded to dataAccuracy decimal places.
		// precisionTail "2" truncates, "3" rounds away from zero, and anything else rounds
		// half-up. For example, 5000 s at the hour divisor with accuracy 1 is 1.388…, which gives
		// 1.4 half-up, 1.3 with "2" and 1.4 with "3".
		int precision = BigDecimal.ROUND_HALF_UP;
		switch (precisionTail){
			case "2": precision = BigDecimal.ROUND_DOWN;
				break;
			case "3": precision = BigDecimal.ROUND_UP;
				break;
			default:;
		}
		return value.divide(new BigDecimal(scale), dataAccuracy, precision);
	}
}
