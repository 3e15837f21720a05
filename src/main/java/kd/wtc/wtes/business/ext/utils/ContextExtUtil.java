/*
 * Static helpers that move data between the calculation engine's internal models and the Ext types
 * handed to extension rules. Most methods only wrap an internal object in its Ext implementation.
 * The others go the other way, rebuilding an internal AttItemValue or AttBillTimeBucket from
 * extension data so results can flow back into the engine. Two lookups fetch named plugins from
 * the EXT_PLUGIN map held in a context's init parameters, one for a day-level TieContext and one
 * for a period context.
 */
package kd.wtc.wtes.business.ext.utils;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.ext.core.chain.TieContextExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.card.LogicCardExtImpl;
import kd.wtc.wtes.business.ext.model.roster.ShiftSessionExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.AttBillTimeBucketExtImpl;
import kd.wtc.wtes.business.ext.model.timebucket.TimeBucketExtImpl;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

/**
 * @Description 扩展规则上下文工具类，用于提取上下文用户自定义参数，转换扩展上下文
 */
public final class ContextExtUtil {

    /**
     * default private constructor
     */
    private ContextExtUtil() {
    }

    /**
     * 转换tie上下文扩展包装类
     * @param tieContext tie上下文
     * @return 扩展类
     */
    public static TieContextExt getTieContextExt(TieContextStd tieContext){
        // Each call makes a new wrapper over the same context, and no instance is reused.
        return new TieContextExtImpl(tieContext);
    }

    /**
     * 转化时间桶
     * @param timeBucket 时间桶
     * @return 时间桶扩展类
     */
    public static TimeBucketExt covertTimeBucketExt(TimeBucketStd timeBucket) {
        return new TimeBucketExtImpl(timeBucket);
    }

    /**
     * 转化考勤项目值
     * @param attItemInstanceExt 考勤项目扩展类
     * @return 考勤项目值
     */
    public static AttItemValue covertAttItemValue(AttItemInstanceExt attItemInstanceExt) {
        BigDecimal seconds = attItemInstanceExt.getSecondDecimal();
        BigDecimal day = attItemInstanceExt.getDay();
        BigDecimal itemValue = attItemInstanceExt.getItemValue();
        // The spec Ext must expose an AttItemSpec as its instance, otherwise this cast throws
        // ClassCastException.
        AttItemSpec attItemSpec = (AttItemSpec) attItemInstanceExt.getAttItemSpecExt().getInstance();
        // Argument order is spec, value, day, seconds, and the fifth constructor argument is left
        // null.
        AttItemInstance attItemInstance = new AttItemInstance(attItemSpec,itemValue,day,seconds,null);
        // The rebuilt value starts with an empty linked list of parent data nodes, so it carries
        // no link to the nodes it was derived from.
        AttItemValue attItemValue = AttItemValue.builder()
                .parentDataNodes(Lists.newLinkedList())
                .attItemInstance(attItemInstance)
                .build();
        return attItemValue;
    }

    /**
     * 转化假勤时间桶
     * @param billTimeBucket 假勤时间桶
     * @return 假勤时间桶扩展类
     */
    public static AttBillTimeBucketExt covertBillTimeBucketExt(AttBillTimeBucket billTimeBucket){
        return new AttBillTimeBucketExtImpl(billTimeBucket);
    }

    /**
     * 获取逻辑卡扩展包装类
     * @param logicCard 逻辑卡
     * @return 扩展类
     */
	public static LogicCardExt covertLogicCardExt(LogicCard logicCard) {
        return new LogicCardExtImpl(logicCard);
    }

    /**
     * 获取排班班次节次扩展包装类
     * @param shiftSession 排班班次节次
     * @return 扩展类
     */
    public static ShiftSessionExt covertShiftSessionExt(ShiftSession shiftSession) {
		return new ShiftSessionExtImpl(shiftSession);
	}


	/**
     * 从上下文获取扩展类的引用，比如在扩展规则里面可通过这种方法使用这些服务
     * @param tieContext tie上下文
     * @param name 插件名称
     * @param <T> 插件类型
     * @return 插件
     */
    public static <T> T getExtPlugin(TieContext tieContext, String name){
        // The map must already be stored under EXT_PLUGIN, since it is dereferenced below without
        // a check. The cast is unchecked: T is whatever the caller assigns to, and a plugin of
        // another type surfaces as ClassCastException at the caller.
        Map<String, T> extPluginMap = (Map<String, T>)tieContext.getInitParam("EXT_PLUGIN");
        return extPluginMap.get(name);
    }

    /**
     * 从周期上下文获取插件信息
     * @param tieContext 周期上下文
     * @param name 插件名称
     * @param <T> 插件类型
     * @return 插件
     */
    public static <T> T getPeriodExtPlugin(TieAttPeriodContext tieContext, String name){
        // This is the same lookup as getExtPlugin, but the period context exposes the whole init
        // map, so the EXT_PLUGIN entry is read from it directly.
        Map<String, T> extPluginMap = (Map<String, T>)tieContext.getInitParams().get("EXT_PLUGIN");
        return extPluginMap.get(name);
    }

    /**
     * 考勤项目map转换
     * @param attItemValueMap 考勤项目
     * @return 考勤项目扩展类集合
     */
    public static Map<Long, AttItemInstanceExt> convertToAttItemInstanceMap(Map<Long, AttItemValue> attItemValueMap) {
        // The map is sized for the input, though the result can be smaller: entries with a null
        // value are skipped, so {1: v, 2: null} yields a map holding only key 1.
        Map<Long, AttItemInstanceExt> parsedAttItemInstanceExtMap = Maps.newHashMapWithExpectedSize(attItemValueMap.size());
         for (Map.Entry<Long, AttItemValue> entryValue : attItemValueMap.entrySet()) {
            AttItemValue value = entryValue.getValue();
            if(value == null){
                continue;
            }
            AttItemInstance attItemInstance = value.getAttItemInstance();
            AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
            // Item value, day and seconds are copied onto a new Ext instance whose spec is
            // wrapped, and the original key is kept.
            AttItemInstanceExt instanceExt = new AttItemInstanceExt(new AttItemSpecExtImpl(attItemSpec), attItemInstance.getItemValue(),attItemInstance.getDay(),attItemInstance.getSecondDecimal());
            parsedAttItemInstanceExtMap.put(entryValue.getKey(),instanceExt);
        }
        return parsedAttItemInstanceExtMap;
    }

    /**
     * 假勤时间桶扩展类转换为假勤时间桶
     * @param timeBucketExt 时间桶扩展类
     * @param vaDyMap 假勤单集合
     * @return 时间桶对象
     */
	public static AttBillTimeBucket convertAttBillTimeBucketExt(AttBillTimeBucketExt timeBucketExt, Map<Long, DynamicObject> vaDyMap) {
		// A bill id missing from vaDyMap leaves vaBillDyn null, and the bucket is still built.
		DynamicObject dynamicObject = vaDyMap.get(timeBucketExt.getBillId());
		AttBillTimeBucket.Builder builder = AttBillTimeBucket.with()
				.id(timeBucketExt.getId())
				.number(timeBucketExt.getNumber())
				.employeeId(timeBucketExt.getAttPersonId())
				.billId(timeBucketExt.getBillId())
				.billTypeBig(timeBucketExt.getBillTypeBig())
				.billType(timeBucketExt.getBillType())
				.billNonPlanEnum(BillNonPlanEnum.from(timeBucketExt.getBillNonPlan()))
				.compenType(timeBucketExt.getCompenType())
				.compenTypeId(timeBucketExt.getCompenTypeId())
				.rosterDate(timeBucketExt.getRosterDate())
				.startTime(timeBucketExt.getStartTime())
				.endTime(timeBucketExt.getEndTime())
				.entryRowDy(timeBucketExt.getEntryRowDy())
				.type(BillTimeBucketType.from(timeBucketExt.getType()))
				.vaBillDyn(dynamicObject);
		// Duration is set only when present, so a null duration leaves whatever the builder holds
		// by default instead of passing null in.
		Long duration = timeBucketExt.getDuration();
		if(duration != null){
			builder.duration(duration);
		}

		AttBillTimeBucket attBillTimeBucket = builder.build();
		return attBillTimeBucket;
	}
}
