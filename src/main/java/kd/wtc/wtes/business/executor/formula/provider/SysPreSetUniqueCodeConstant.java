package kd.wtc.wtes.business.executor.formula.provider;

/**
 * 系统预设公式唯一标识
 */
public class SysPreSetUniqueCodeConstant {
    /**
     * 前几天的日期属性
     */
    protected static final String UNIQUECODE_PREDATEATTRIBUTE="FM$A$A$2331_S$predateattribute";
    /**
     * 前几天的日期属性编号
     */
    protected static final String UNIQUECODE_PREDATEATTRIBUTENUMBER="FM$A$A$2332_S$predateattributenumber";
    /**
     * 前几天的日期类别
     */
    protected static final String UNIQUECODE_PREDATETYPE="FM$A$A$2333_S$predatetype";
    /**
     * 前几天的日期类别编号
     */
    protected static final String UNIQUECODE_PREDATETYPENUMBER="FM$A$A$2334_S$predatetypenumber";
    /**
     * 前几天的班次名称
     */
    protected static final String UNIQUECODE_PRESHIFTNAME="FM$A$A$2335_S$preshiftname";
    /**
     * 前几天的班次名称编号
     */
    protected static final String UNIQUECODE_PRESHIFTNAMENUMBER="FM$A$A$2336_S$preshiftnamenumber";
    /**
     * 前几天的班次类型名称
     */
    protected static final String UNIQUECODE_PRESHIFTTYPENAME="FM$A$A$2337_S$preshifttypename";
    /**
     * 前几天的休息日期
     */
    protected static final String UNIQUECODE_PREISOFF="FM$A$A$2338_S$preisoff";

    /**
     * 前几天的全天小时
     */
    protected static final String UNIQUECODE_PREALLDAYHOUR = "FM$A$A$2340_S$prealldayhour";
    /**
     * 前几天的分界点
     */
    protected static final String UNIQUECODE_PREMIDDLEPOINT = "FM$A$A$2339_S$premiddlepoint";
    /**
     * 前几天的上班时间1
     */
    protected static final String UNIQUECODE_PREFIRSTONCARD = "FM$A$A$2341_S$prefirstoncard";
    /**
     * 前几天的下班时间1
     */
    protected static final String UNIQUECODE_PREFIRSTOFFCARD = "FM$A$A$2342_S$prefirstoffcard";
    /**
     * 前几天的上班时间2
     */
    protected static final String UNIQUECODE_PRESECONDONCARD = "FM$A$A$2343_S$presecondoncard";
    /**
     * 前几天的下班时间2
     */
    protected static final String UNIQUECODE_PRESECONDOFFCARD = "FM$A$A$2344_S$presecondoffcard";
    /**
     * 前几天的上班时间3
     */
    protected static final String UNIQUECODE_PRETHIRDONCARD = "FM$A$A$2345_S$prethirdoncard";
    /**
     * 前几天的下班时间3
     */
    protected static final String UNIQUECODE_PRETHIRDOFFCARD = "FM$A$A$2346_S$prethirdoffcard";
    /**
     * 前几天的上班时间4
     */
    protected static final String UNIQUECODE_PREFOURTHONCARD = "FM$A$A$2347_S$prefourthoncard";
    /**
     * 前几天的下班时间4
     */
    protected static final String UNIQUECODE_PREFOURTHOFFCARD = "FM$A$A$2348_S$prefourthoffcard";
    /**
     * 前几天的最后一次应上班时间
     */
    protected static final String UNIQUECODE_PRELATESTSHOULDONCARD = "FM$A$A$2349_S$prelatestshouldoncard";
    /**
     * 前几天的最后一次应下班时间
     */
    protected static final String UNIQUECODE_PRELATESTSHOULDOFFCARD = "FM$A$A$2321_S$predatelatestshouldoffcard";
    /**
     * 前几天的休息时段1开始时间属性
     */
    protected static final String UNIQUECODE_PRERESTFIRSTSTARTTIME = "FM$A$A$2800_S$prerestfirststarttime";
    /**
     * 前几天的休息时段1结束时间属性
     */
    protected static final String UNIQUECODE_PRERESTFIRSTENDTIME = "FM$A$A$2801_S$prerestfirstendtime";
    /**
     * 前几天的休息时段2开始时间属性
     */
    protected static final String UNIQUECODE_PRERESTSECONDSTARTTIME = "FM$A$A$2802_S$prerestsecondstarttime";
    /**
     * 前几天的休息时段2结束时间属性
     */
    protected static final String UNIQUECODE_PRERESTSECONDENDTIME = "FM$A$A$2803_S$prerestsecondendtime";
    /**
     * 前几天的休息时段3开始时间属性
     */
    protected static final String UNIQUECODE_PRERESTTHIRDSTARTTIME = "FM$A$A$2804_S$prerestthirdstarttime";
    /**
     * 前几天的休息时段3结束时间属性
     */
    protected static final String UNIQUECODE_PRERESTTHIRDENDTIME = "FM$A$A$2805_S$prerestthirdendtime";
    /**
     * 前几天的最后一次休息开始时间
     */
    protected static final String UNIQUECODE_PRELASTRESTSTARTTIME = "FM$A$A$2806_S$prelastreststarttime";
    /**
     * 前几天的最后一次休息结束时间
     */
    protected static final String UNIQUECODE_PRELASTRESTENDTIME = "FM$A$A$2807_S$prelastrestendtime";
    /**
     * 前几天的不计薪开始时间
     */
    protected static final String UNIQUECODE_PREINOTSTARTTIME = "FM$A$A$2808_S$preinotstarttime";
    /**
     * 前几天的不计薪结束时间
     */
    protected static final String UNIQUECODE_PREINOTENDTIME = "FM$A$A$2809_S$preinotendtime";

    /**
     * 休息时段1开始时间属性
     */
    protected static final String UNIQUECODE_RESTFIRSTSTARTTIME = "FM$A$A$2810_S$restfirststarttime";
    /**
     * 休息时段1结束时间属性
     */
    protected static final String UNIQUECODE_RESTFIRSTENDTIME = "FM$A$A$2811_S$restfirstendtime";
    /**
     * 休息时段2开始时间属性
     */
    protected static final String UNIQUECODE_RESTSECONDSTARTTIME = "FM$A$A$2812_S$restsecondstarttime";
    /**
     * 休息时段2结束时间属性
     */
    protected static final String UNIQUECODE_RESTSECONDENDTIME = "FM$A$A$2813_S$restsecondendtime";
    /**
     * 休息时段3开始时间属性
     */
    protected static final String UNIQUECODE_RESTTHIRDSTARTTIME = "FM$A$A$2814_S$restthirdstarttime";
    /**
     * 休息时段3结束时间属性
     */
    protected static final String UNIQUECODE_RESTTHIRDENDTIME = "FM$A$A$2815_S$restthirdendtime";
    /**
     * 最后一次休息开始时间
     */
    protected static final String UNIQUECODE_LASTRESTSTARTTIME = "FM$A$A$2816_S$lastreststarttime";
    /**
     * 最后一次休息结束时间
     */
    protected static final String UNIQUECODE_LASTRESTENDTIME = "FM$A$A$2817_S$lastrestendtime";
    /**
     * 不计薪开始时间
     */
    protected static final String UNIQUECODE_INOTSTARTTIME = "FM$A$A$2818_S$inotstarttime";
    /**
     * 不计薪结束时间
     */
    protected static final String UNIQUECODE_INOTENDTIME = "FM$A$A$2819_S$inotendtime";

    /**
     * 周期班制
     */
    protected static final String UNIQUECODE_PERIOD_WORKSCHEDULE="FM$A$A$2830_S$periodWorkSchedule";


    /**
     *下几天的日期属性
     */
    protected static final String UNIQUECODE_AFTDATEATTRIBUTE="FM$A$A$2361_S$aftdateattribute";
    /**
     * 下几天的日期属性编号
     */
    protected static final String UNIQUECODE_AFTDATEATTRIBUTENUMBER="FM$A$A$2362_S$aftdateattributenumber";
    /**
     * 下几天的日期类别
     */
    protected static final String UNIQUECODE_AFTDATETYPE="FM$A$A$2363_S$aftdatetype";
    /**
     * 下几天的日期类别编号
     */
    protected static final String UNIQUECODE_AFTDATETYPENUMBER="FM$A$A$2364_S$aftdatetypenumber";
    /**
     * 下几天的班次名称
     */
    protected static final String UNIQUECODE_AFTSHIFTNAME="FM$A$A$2365_S$aftshiftname";
    /**
     * 下几天的班次名称编号
     */
    protected static final String UNIQUECODE_AFTSHIFTNAMENUMBER="FM$A$A$2366_S$aftshiftnamenumber";
    /**
     * 下几天的班次类型名称
     */
    protected static final String UNIQUECODE_AFTSHIFTTYPENAME="FM$A$A$2367_S$aftshifttypename";
    /**
     * 下几天的休息日期
     */
    protected static final String UNIQUECODE_AFTISOFF="FM$A$A$2368_S$aftisoff";

    /**
     * 下几天的全天小时
     */
    protected static final String UNIQUECODE_AFTALLDAYHOUR = "FM$A$A$2370_S$aftalldayhour";
    /**
     * 下几天的分界点
     */
    protected static final String UNIQUECODE_AFTMIDDLEPOINT = "FM$A$A$2369_S$aftmiddlepoint";
    /**
     * 下几天的上班时间1
     */
    protected static final String UNIQUECODE_AFTFIRSTONCARD = "FM$A$A$2371_S$aftfirstoncard";
    /**
     * 下几天的下班时间1
     */
    protected static final String UNIQUECODE_AFTFIRSTOFFCARD = "FM$A$A$2372_S$aftfirstoffcard";
    /**
     * 下几天的上班时间2
     */
    protected static final String UNIQUECODE_AFTSECONDONCARD = "FM$A$A$2373_S$aftsecondoncard";
    /**
     * 下几天的下班时间2
     */
    protected static final String UNIQUECODE_AFTSECONDOFFCARD = "FM$A$A$2374_S$aftsecondoffcard";
    /**
     * 下几天的上班时间3
     */
    protected static final String UNIQUECODE_AFTTHIRDONCARD = "FM$A$A$2375_S$aftthirdoncard";
    /**
     * 下几天的下班时间3
     */
    protected static final String UNIQUECODE_AFTTHIRDOFFCARD = "FM$A$A$2376_S$aftthirdoffcard";
    /**
     * 下几天的上班时间4
     */
    protected static final String UNIQUECODE_AFTFOURTHONCARD = "FM$A$A$2377_S$aftfourthoncard";
    /**
     * 下几天的下班时间4
     */
    protected static final String UNIQUECODE_AFTFOURTHOFFCARD = "FM$A$A$2378_S$aftfourthoffcard";
    /**
     * 下几天的最后一次应上班时间
     */
    protected static final String UNIQUECODE_AFTLATESTSHOULDONCARD = "FM$A$A$2379_S$aftlatestshouldoncard";
    /**
     * 下几天的最后一次应下班时间
     */
    protected static final String UNIQUECODE_AFTLATESTSHOULDOFFCARD = "FM$A$A$2380_S$aftlatestshouldoffcard";

    /**
     * 下几天的休息时段1开始时间属性
     */
    protected static final String UNIQUECODE_AFTRESTFIRSTSTARTTIME = "FM$A$A$2820_S$aftrestfirststarttime";
    /**
     * 下几天的休息时段1结束时间属性
     */
    protected static final String UNIQUECODE_AFTRESTFIRSTENDTIME = "FM$A$A$2821_S$aftrestfirstendtime";
    /**
     * 下几天的休息时段2开始时间属性
     */
    protected static final String UNIQUECODE_AFTRESTSECONDSTARTTIME = "FM$A$A$2822_S$aftrestsecondstarttime";
    /**
     * 下几天的休息时段2结束时间属性
     */
    protected static final String UNIQUECODE_AFTRESTSECONDENDTIME = "FM$A$A$2823_S$aftrestsecondendtime";
    /**
     * 下几天的休息时段3开始时间属性
     */
    protected static final String UNIQUECODE_AFTRESTTHIRDSTARTTIME = "FM$A$A$2824_S$aftrestthirdstarttime";
    /**
     * 下几天的休息时段3结束时间属性
     */
    protected static final String UNIQUECODE_AFTRESTTHIRDENDTIME = "FM$A$A$2825_S$aftrestthirdendtime";
    /**
     * 下几天的最后一次休息开始时间
     */
    protected static final String UNIQUECODE_AFTLASTRESTSTARTTIME = "FM$A$A$2826_S$aftlastreststarttime";
    /**
     * 下几天的最后一次休息结束时间
     */
    protected static final String UNIQUECODE_AFTLASTRESTENDTIME = "FM$A$A$2827_S$aftlastrestendtime";
    /**
     * 下几天的不计薪开始时间
     */
    protected static final String UNIQUECODE_AFTINOTSTARTTIME = "FM$A$A$2828_S$aftinotstarttime";
    /**
     * 下几天的不计薪结束时间
     */
    protected static final String UNIQUECODE_AFTINOTENDTIME = "FM$A$A$2829_S$aftinotendtime";
    /**
     * 前天最后一次上班是否有效打卡
     */
    protected static final String UNIQUECODE_PRELATESTONEFFECTCARD = "FM$A$A$2449_S$prelatestoneffectcard";
    /**
     * 前天第四次下班是否有效打卡
     */
    protected static final String UNIQUECODE_PREFOURTHOFFEFFECTCARD = "FM$A$A$2448_S$prefourthoffeffectcard";
    /**
     * 前天第四次上班是否有效打卡
     */
    protected static final String UNIQUECODE_PREFOURTHONEFFECTCARD = "FM$A$A$2447_S$prefourthoneffectcard";
    /**
     * 前天第三次下班是否有效打卡
     */
    protected static final String UNIQUECODE_PRETHIRDOFFEFFECTCARD = "FM$A$A$2446_S$prethirdoffeffectcard";
    /**
     * 前天第三次上班是否有效打卡
     */
    protected static final String UNIQUECODE_PRETHIRDONEFFECTCARD = "FM$A$A$2445_S$prethirdoneffectcard";
    /**
     * 前天第二次下班是否有效打卡
     */
    protected static final String UNIQUECODE_PRESECONDOFFEFFECTCARD = "FM$A$A$2444_S$presecondoffeffectcard";
    /**
     * 前天第二次上班是否有效打卡
     */
    protected static final String UNIQUECODE_PRESECONDONEFFECTCARD = "FM$A$A$2443_S$presecondoneffectcard";
    /**
     * 前天第一次下班是否有效打卡
     */
    protected static final String UNIQUECODE_PREFIRSTOFFEFFECTCARD = "FM$A$A$2442_S$prefirstoffeffectcard";
    /**
     * 前天第一次上班是否有效打卡
     */
    protected static final String UNIQUECODE_PREFIRSTONEFFECTCARD = "FM$A$A$2441_S$prefirstoneffectcard";
    /**
     * 前天最后一次下班是否有效打卡
     */
    protected static final String UNIQUECODE_PREDATELATESTOFFEFFECTCARD = "FM$A$A$2412_S$predatelatestoffeffectcard";
    /**
     * 下一天最后一次下班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTLATESTOFFEFFECTCARD = "FM$A$A$2490_S$aftlatestoffeffectcard";
    /**
     * 下一天最后一次上班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTLATESTONEFFECTCARD = "FM$A$A$2489_S$aftlatestoneffectcard";
    /**
     * 下一天第四次下班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTFOURTHOFFEFFECTCARD = "FM$A$A$2488_S$aftfourthoffeffectcard";
    /**
     * 下一天第四次上班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTFOURTHONEFFECTCARD = "FM$A$A$2487_S$aftfourthoneffectcard";
    /**
     * 下一天第三次下班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTTHIRDOFFEFFECTCARD = "FM$A$A$2486_S$aftthirdoffeffectcard";
    /**
     * 下一天第三次上班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTTHIRDONEFFECTCARD = "FM$A$A$2485_S$aftthirdoneffectcard";
    /**
     * 下一天第二次下班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTSECONDOFFEFFECTCARD = "FM$A$A$2484_S$aftsecondoffeffectcard";
    /**
     * 下一天第二次上班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTSECONDONEFFECTCARD = "FM$A$A$2483_S$aftsecondoneffectcard";
    /**
     * 下一天第一次下班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTFIRSTOFFEFFECTCARD = "FM$A$A$2482_S$aftfirstoffeffectcard";
    /**
     * 下一天第一次上班是否有效打卡
     */
    protected static final String UNIQUECODE_AFTFIRSTONEFFECTCARD = "FM$A$A$2481_S$aftfirstoneffectcard";
    /**
     * 所有时长项
     */
    protected static final String UNIQUECODE_ALL_TIEM_BUCKET = "FM$A$A$1351_S$alltimebucket";
    /**
     * 请假时长项
     */
    protected static final String UNIQUECODE_VA_TIEM_BUCKET = "FM$A$A$1352_S$vatimebucket";
    /**
     * 加班时长项
     */
    protected static final String UNIQUECODE_OT_TIEM_BUCKET = "FM$A$A$1353_S$ottimebucket";
    /**
     * 迟到早退时长项
     */
    protected static final String UNIQUECODE_TL_TIEM_BUCKET = "FM$A$A$1354_S$tltimebucket";
    /**
     * 迟到时长项
     */
    protected static final String UNIQUECODE_LATE_TIEM_BUCKET = "FM$A$A$1355_S$latetimebucket";
    /**
     * 早退时长项
     */
    protected static final String UNIQUECODE_EARLY_TIEM_BUCKET = "FM$A$A$1356_S$earlytimebucket";
    /**
     * 出勤时长项
     */
    protected static final String UNIQUECODE_ATT_TIEM_BUCKET = "FM$A$A$1357_S$atttimebucket";
    /**
     * 迟到早退单实体
     */
    protected static final String UNIQUECODE_TL_BILL_BUCKET = "FM$A$A$1363_S$tlbillinfo";
    /**
     * 加班单实体
     */
    protected static final String UNIQUECODE_OT_BILL_BUCKET = "FM$A$A$1361_S$otbillinfo";
    /**
     * 请假单实体
     */
    protected static final String UNIQUECODE_VA_BILL_BUCKET = "FM$A$A$1362_S$vabillinfo";
}
