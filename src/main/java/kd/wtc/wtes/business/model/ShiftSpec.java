/*
 * Describes one parsed shift rule, which may be versioned over time through
 * AbstractTimeSeqVersion: work and break sessions, the earliest start and latest end with their
 * reference days, the flexible and overtime windows, and conversion between seconds and days based
 * on hours per day. Instances are made only through the nested Builder, started by withTimeSeq,
 * withNonTimeSeq or withCopy. The Builder's methods write straight into the wrapped spec, and the
 * spec has no setters of its own. Time helpers combine a LocalDate with a RefDateType: LASTDAY,
 * NEXTDAY, or otherwise the same day, to get absolute date-times.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.builder.DetectableAndCleanableBuilder;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.common.enums.RefDateType;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 班次规则解析结果（时间序）
 */
public class ShiftSpec extends AbstractTimeSeqVersion implements TypeCloneable<ShiftSpec> {

	/** 班别类型 */
	private ShiftType shiftType;

	/** 班次时段列表 */
	private List<ShiftSession> shiftSessions;
	/**
	 * 休息时段
	 */
	private List<ShiftSession> breakSessions;
	/** 班次名称*/
	private String name;
	//多语言班次名称
	private OrmLocaleValue ormLocaleName;
	//班次中文名
	private String chineseName;
	/** 是否休息班 */
	private boolean off;
	/**
	 * 考勤规则
	 */
	private long clockruleId;
	/** 非计划人员休息 */
	private boolean offNonPlan;

	/** 首个节点按照工作日参照时的参照时间 */
	private RefDateType firstRefDateType;
	/** 按照工作日参照时，结束参照时的参照时间 */
	private RefDateType lastRefDateType;
	/**
	 * 必须与{@link #firstRefDateType}类型一致，代表参照此数值上最早可上班时间
	 */
	private LocalTime earliestShiftTime;
	/**
	 * 必须与{@link #lastRefDateType}类型一致,代表参照此数值上最晚可下班的时间
	 */
	private LocalTime lastShiftTime;
	/**
	 * 弹性工作时段
	 */
	private List<ShiftSession> workSession;

	/**
	 * 最小工作时长 单位（秒）
	 */
	private int workTime;
	/**
	 * 休息时长 单位（秒）
	 */
	private int breakTime;
	/**
	 * 加班时间 单位（秒）
	 */
	private int otTime;
	/**
	 * 可加班开始参照日期
	 */
	private RefDateType inOtStartRefDateType;
	/**
	 * 可加班开始时间
	 */
	private LocalTime inOtStartTime;
	/**
	 * 可加班结束参照日期
	 */
	private RefDateType inOtEndRefDateType;
	/**
	 * 可加班结束时间
	 */
	private LocalTime inOtEndTime;
	/**
	 * 工作时长总计 单位（秒）
	 */
	private int shiftTime;
	/**
	 * 天数转换时长总计 单位（秒）
	 */
	private int effectTimeOfAllDayFlex;
	/**
	 * 多少小时算1天
	 */
	private BigDecimal alldayhour;
	/**
	 * 天数转换工作时长（天）
	 */
	private BigDecimal allday;
	/**
	 * 当日课程安排的标准工时
	 */
	private Integer standardTime;
	//午休中间率规则
	private ShiftMiddleRule shiftMiddleRule;

	public OrmLocaleValue getOrmLocaleName() {
		return ormLocaleName;
	}

	/**
	 * The constructors are protected, so outside code gets a spec only through the static builder
	 * factories.
	 */
	protected ShiftSpec(TimeSeqInfo timeSeqInfo) {
		super(timeSeqInfo);
	}

	protected ShiftSpec(long id, String number) {
		super(id, number);
	}

	/**
	 * Starts a builder over a new spec whose version data comes from timeSeqInfo.
	 */
	public static Builder<?, ?> withTimeSeq(TimeSeqInfo timeSeqInfo) {
		return new ShiftSpec.BuilderImpl(new ShiftSpec(timeSeqInfo));
	}

	/**
	 * Starts a builder for a spec known only by id and number, with no time-sequence data.
	 */
	public static Builder<?, ?> withNonTimeSeq(long id, String number) {
		return new ShiftSpec.BuilderImpl(new ShiftSpec(id, number));
	}

	/**
	 * The copy comes from clone(), which does not copy the session lists itself. Give the builder
	 * new lists rather than editing the shared ones.
	 */
	public Builder<?, ?> withCopy() {
		return new ShiftSpec.BuilderImpl(clone());
	}

	/**
	 * 秒转天
	 * @param seconds
	 * @return
	 */
	public BigDecimal secondsToDays(int seconds) {
		// 全天工时
		if(alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0 || seconds == 0){
			// With no hours per day there is no day length, so zero is returned instead of
			// dividing by zero. Zero seconds also returns zero at once.
			return BigDecimal.ZERO;
		}
		BigDecimal second = BigDecimal.valueOf(seconds);
		// 全天的秒
		BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600));
		// Example: alldayhour 8 gives 28800 seconds per day, and 14400 seconds gives 14400 / 28800
		// = 0.5000000000, kept to 10 decimal places with half-up rounding.
		return second.divide(allDaySecond, 10, BigDecimal.ROUND_HALF_UP);
	}
	/**
	*秒转天
	 * @param seconds
	 * @return
	 */
	public BigDecimal secondsToDays(BigDecimal seconds) {
		// 全天工时
		if(alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0 || seconds.compareTo(BigDecimal.ZERO) == 0){
			// Same rule as the int overload; a null seconds value throws NullPointerException at
			// compareTo.
			return BigDecimal.ZERO;
		}
		BigDecimal second = seconds;
		// 全天的秒
		BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600));
		return second.divide(allDaySecond, 10, BigDecimal.ROUND_HALF_UP);
	}
	/**
	 * 天转秒
	 * @param days
	 * @return
	 */
	public int daysToSeconds(BigDecimal days) {
		// intValue drops the fraction. For example, 0.3333 day at 8 hours is 9599.04 seconds and
		// becomes 9599.
		BigDecimal result = daysToSecondDecimal(days);
		return result.intValue();
	}

	/**
	 * 天转秒
	 * @param days
	 * @return
	 */
	public BigDecimal daysToSecondDecimal(BigDecimal days) {
		// 全天工时
		if(days == null || alldayhour == null || alldayhour.compareTo(BigDecimal.ZERO) == 0 || days.compareTo(BigDecimal.ZERO) == 0){
			// Null or zero days, or missing or zero hours per day, give zero.
			return BigDecimal.ZERO;
		}
		//全天的秒
		BigDecimal allDaySecond = alldayhour.multiply(BigDecimal.valueOf(3600));
		// Exactly one day returns the per-day seconds as they are, without the scale that
		// multiplying by days would add. Otherwise the two multiply, for example 1.5 days at 8
		// hours is 1.5 × 28800 = 43200.
		if(days.compareTo(BigDecimal.ONE) == 0){
			return allDaySecond;
		}
		// 天转秒
		return days.multiply(allDaySecond);
	}

	/**
	 * A rest shift counts as zero. Otherwise the result is the sum of the spans of all sessions
	 * whose outWorkType is not BREAK, and an empty session list gives 0.
	 */
	public int getStandardTimeSeconds() {
		if (isOff()) {
			return 0;
		}

		return shiftSessions.stream()
				.filter(duration -> OutWorkType.BREAK != duration.getOutWorkType())
				.map(ShiftSpec::durationBetweenRefTimePoints).reduce(Integer::sum).orElse(0);
	}

	private static int durationBetweenRefTimePoints(ShiftSession shiftSession) {
		LocalTime startTime = shiftSession.getStartTime();
		LocalTime endTime = shiftSession.getEndTime();
		// Only hours and minutes are used, so seconds in session times are ignored. An end earlier
		// in the day gives a negative gap, which the reference-day term below makes up.
		int gap = (endTime.getHour() - startTime.getHour()) * 3600 + (endTime.getMinute()-startTime.getMinute()) * 60;
		if (shiftSession.getStartRefDateType() == shiftSession.getEndRefDateType()) {
			return gap;
		} else {
			// Example: 22:00 on one reference day to 06:30 on a reference day whose refIndex is
			// one higher gives (6-22)*3600 + 30*60 = -55800, plus 86400 = 30600 seconds (8.5
			// hours).
			return gap + 86400 * (shiftSession.getEndRefDateType().refIndex - shiftSession.getStartRefDateType().refIndex);
		}

	}

	/**
	 * 按照考勤日期生成上班时间
	 *
	 * @param shiftDate
	 * @return
	 */
	public LocalDateTime generateShiftStartTime(LocalDate shiftDate) {
		// A non-plan rest shift or a shift with no sessions has no start, so callers get null
		// here.
		if (getOffNonPlan() || WTCCollections.isEmpty(shiftSessions)) {
			return null;
		}
		// Takes the first session as the start, so shiftSessions must be in time order.
		return shiftSessions.get(0).getAbsoluteShiftStartDate(shiftDate);
	}

	/**
	 * 按照考勤日期生成下班时间
	 *
	 * @param shiftDate
	 * @return
	 */
	public LocalDateTime generateShiftEndTime(LocalDate shiftDate) {
		if (getOffNonPlan() || WTCCollections.isEmpty(shiftSessions)) {
			return null;
		}
		// Uses the last session's end, which depends on the same ordering.
		return shiftSessions.get(shiftSessions.size() - 1).getAbsoluteShiftEndDate(shiftDate);
	}

	public String getName() {
		return name;
	}

	public String getChineseName() {
		return chineseName;
	}

	public boolean isOff() {
		return off;
	}

	public ShiftType getShiftType() {
		return shiftType;
	}

	/**
	 * 获取班次时段列表
	 *
	 * @return 班次时段列表
	 */
	public List<ShiftSession> getShiftSessions() {
		return shiftSessions;
	}

	/**
	 * 根据最早上班参照日期获得真实的最早上班参照时间
	 *
	 * @param localDate 当前班次日期
	 * @return 最早上班真实参照时间
	 */

	public LocalDateTime getRealEarliestShiftTime(LocalDate localDate) {
		// The assert runs only when assertions are enabled. Otherwise a null firstRefDateType
		// reaches the switch and throws NullPointerException, as does a null earliestShiftTime in
		// LocalDateTime.of.
		assert firstRefDateType != null;
		return getLocalDateTime(localDate, firstRefDateType, earliestShiftTime);
	}

	/**
	 * 根据最晚下班参照日期获得真实的最晚下班参照时间
	 *
	 * @param localDate
	 * @return
	 */
	public LocalDateTime getRealLastShiftTime(LocalDate localDate) {

		assert lastRefDateType != null;
		return getLocalDateTime(localDate, lastRefDateType, lastShiftTime);
	}

	/**
	 * Serves both the first and the last reference type whatever the parameter is called. For
	 * example, NEXTDAY with 02:00 gives 02:00 on the day after localDate, and any type other than
	 * LASTDAY or NEXTDAY keeps localDate.
	 */
	private LocalDateTime getLocalDateTime(LocalDate localDate, RefDateType lastRefDateType, LocalTime shiftTime) {
		switch (lastRefDateType) {
			case LASTDAY: {
				return LocalDateTime.of(localDate.plusDays(-1), shiftTime);
			}
			case NEXTDAY: {
				return LocalDateTime.of(localDate.plusDays(1), shiftTime);
			}
			default: {
				return LocalDateTime.of(localDate, shiftTime);
			}
		}
	}
	// 天数转换开始时间参照天数
	public RefDateType getFlexTimeRefDateTypeBegin(){
		// The four flex getters read only the first work session, and each returns null when
		// workSession is null or empty.
		return Objects.isNull(workSession) || workSession.isEmpty() ? null : workSession.get(0).getStartRefDateType();
	}
	// 天数转换结束时间参照天数
	public RefDateType getFlexTimeRefDateTypeEnd(){
		return Objects.isNull(workSession) || workSession.isEmpty() ? null : workSession.get(0).getEndRefDateType();
	}
	// 天数转换开始时间
	public LocalTime getFlexTimeBegin(){
		return Objects.isNull(workSession) || workSession.isEmpty() ? null : workSession.get(0).getStartTime();
	}
	// 天数转换结束时间
	public LocalTime getFlexTimeEnd(){
		return Objects.isNull(workSession) || workSession.isEmpty() ? null : workSession.get(0).getEndTime();
	}
	//午休中间率规则
	public ShiftMiddleRule getShiftMiddleRule(){
		return shiftMiddleRule;
	}

	public int getWorkTime() {
		return workTime;
	}

	public int getBreakTime() {
		return breakTime;
	}

	public int getOtTime() {
		return otTime;
	}

	public int getShiftTime() {
		return shiftTime;
	}

	public int getEffectTimeOfAllDayFlex() {
		return effectTimeOfAllDayFlex;
	}

	public BigDecimal getAlldayhour() {
		return alldayhour;
	}

	public BigDecimal getAllday() {
		return allday;
	}

	public Integer getStandardTime() {
		return standardTime;
	}

	public List<ShiftSession> getWorkSession() {
		return workSession;
	}

	public List<ShiftSession> getBreakSessions() {
		return breakSessions;
	}

	public RefDateType getInOtStartRefDateType() {
		return inOtStartRefDateType;
	}

	public LocalTime getInOtStartTime() {
		return inOtStartTime;
	}

	public RefDateType getInOtEndRefDateType() {
		return inOtEndRefDateType;
	}

	public LocalTime getInOtEndTime() {
		return inOtEndTime;
	}

	/**
	 * getOffNonPlan and isOffNonPlan return the same flag.
	 */
	public boolean getOffNonPlan() {
		return offNonPlan;
	}

	/**
	 * The value is 0 when the builder never set a clock rule.
	 */
	public long getClockruleId() {return clockruleId;}

	public boolean isOffNonPlan() {
		return offNonPlan;
	}

	public RefDateType getFirstRefDateType() {
		return firstRefDateType;
	}

	public RefDateType getLastRefDateType() {
		return lastRefDateType;
	}

	public LocalTime getEarliestShiftTime() {
		return earliestShiftTime;
	}

	public LocalTime getLastShiftTime() {
		return lastShiftTime;
	}

	@Override
	public ShiftSpec clone() {
		// CloneNotSupportedException is wrapped because clone() declares no checked exception.
		try {
			return (ShiftSpec) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new WtesException(e);
		}
	}

	@Override
	public String toString() {
		// Leaves out name, break sessions, the overtime window, clockruleId, offNonPlan,
		// standardTime and the middle rule.
		return "ShiftSpec{" +
				"shiftType=" + shiftType +
				", shiftSessions=" + shiftSessions +
				", off=" + off +
				", firstRefDateType=" + firstRefDateType +
				", lastRefDateType=" + lastRefDateType +
				", earliestShiftTime=" + earliestShiftTime +
				", lastShiftTime=" + lastShiftTime +
				", workSession=" + workSession +
				", workTime=" + workTime +
				", breakTime=" + breakTime +
				", otTime=" + otTime +
				", shiftTime=" + shiftTime +
				", effectTimeOfAllDayFlex=" + effectTimeOfAllDayFlex +
				", alldayhour=" + alldayhour +
				", allday=" + allday +
				", timeSeqInfo=" + getTimeSeqInfo() +
				'}';
	}

	/**
	 * Generic over the result type E and the self type B, so subclass builders keep fluent
	 * chaining. Every method sets one field on the wrapped spec and returns self(), so later calls
	 * win and unset fields keep Java defaults (null, 0, false).
	 */
	public abstract static class Builder<E extends ShiftSpec, B extends Builder<E, B>>
			extends DetectableAndCleanableBuilder<E, B> {
		/**
		 * The spec being filled; after clear() it is null, and any further setter call throws
		 * NullPointerException.
		 */
		protected ShiftSpec shiftSpec;

		protected Builder(ShiftSpec shiftSpec) {
			this.shiftSpec = shiftSpec;
		}

		public B shiftType(ShiftType shiftType) {
			shiftSpec.shiftType = shiftType;
			return self();
		}

		public B ormLocaleName(OrmLocaleValue ormLocaleName){
			shiftSpec.ormLocaleName = ormLocaleName;
			return self();
		}

		public B shiftSessions(List<ShiftSession> shiftSessions) {
			shiftSpec.shiftSessions = shiftSessions;
			return self();
		}

		public B breakSessions(List<ShiftSession> breakSessions) {
			shiftSpec.breakSessions = breakSessions;
			return self();
		}

		public B inOtStartRefDateType(RefDateType inOtStartRefDateType) {
			shiftSpec.inOtStartRefDateType = inOtStartRefDateType;
			return self();
		}

		public B inOtEndRefDateType(RefDateType inOtEndRefDateType) {
			shiftSpec.inOtEndRefDateType = inOtEndRefDateType;
			return self();
		}

		public B inOtStartTime(LocalTime inOtStartTime) {
			shiftSpec.inOtStartTime = inOtStartTime;
			return self();
		}

		public B inOtEndTime(LocalTime inOtEndTime) {
			shiftSpec.inOtEndTime = inOtEndTime;
			return self();
		}

		public B firstRefDateType(RefDateType firstRefDateType) {
			shiftSpec.firstRefDateType = firstRefDateType;
			return self();
		}

		/**
		 * Unboxes the Long, so a null clockruleId throws NullPointerException.
		 */
		public B clockruleId(Long clockruleId) {
			shiftSpec.clockruleId = clockruleId;
			return self();
		}

		public B lastRefDateType(RefDateType lastRefDateType) {
			shiftSpec.lastRefDateType = lastRefDateType;
			return self();
		}

		public B earliestShiftTime(LocalTime earliestShiftTime) {
			shiftSpec.earliestShiftTime = earliestShiftTime;
			return self();
		}

		public B lastShiftTime(LocalTime lastShiftTime) {
			shiftSpec.lastShiftTime = lastShiftTime;
			return self();
		}

		public B workTime(int workTime) {
			shiftSpec.workTime = workTime;
			return self();
		}

		public B breakTime(int breakTime) {
			shiftSpec.breakTime = breakTime;
			return self();
		}

		public B otTime(int otTime) {
			shiftSpec.otTime = otTime;
			return self();
		}

		public B shiftTime(int shiftTime) {
			shiftSpec.shiftTime = shiftTime;
			return self();
		}

		public B effectTimeOfAllDayFlex(int effectTimeOfAllDayFlex) {
			shiftSpec.effectTimeOfAllDayFlex = effectTimeOfAllDayFlex;
			return self();
		}

		public B alldayhour(BigDecimal alldayhour) {
			shiftSpec.alldayhour = alldayhour;
			return self();
		}

		public B allday(BigDecimal allday) {
			shiftSpec.allday = allday;
			return self();
		}

		public B standardTime(Integer standardTime) {
			shiftSpec.standardTime = standardTime;
			return self();
		}

		public B name(String name) {
			shiftSpec.name = name;
			return self();
		}

		public B chineseName(String chineseName){
			shiftSpec.chineseName = chineseName;
			return self();
		}

		public B off(boolean off) {
			shiftSpec.off = off;
			return self();
		}

		public B offNonPlan(boolean offNonPlan) {
			shiftSpec.offNonPlan = offNonPlan;
			return self();
		}

		public B setShiftMiddleRule(ShiftMiddleRule shiftMiddleRule) {
			shiftSpec.shiftMiddleRule = shiftMiddleRule;
			return self();
		}

		public B setWorkSession(List<ShiftSession> workSession) {
			shiftSpec.workSession = workSession;
			return self();
		}


	}

	/**
	 * The only concrete builder. building() returns the same instance the setters changed, not a
	 * copy, and clear() drops the builder's reference to it.
	 */
	private static class BuilderImpl extends Builder<ShiftSpec, BuilderImpl> {

		private BuilderImpl(ShiftSpec shiftSpec) {
			super(shiftSpec);
		}

		@Override
		protected void clear() {
			shiftSpec = null;
		}

		@Override
		protected ShiftSpec building() {
			return shiftSpec;
		}

		@Override
		protected BuilderImpl self() {
			return this;
		}
	}
}
