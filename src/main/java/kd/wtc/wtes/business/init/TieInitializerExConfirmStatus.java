/*
 * Fetches the latest exception-confirmation records from wtte_exrecordconfirm for the requested
 * people and dates and groups them for lookup. Each group key is a plain string joining employee
 * id, record date, punch-card pair id and attendance item id. Each value is a list of
 * ExConfirmInfo objects holding the record id, item value and operate type. The query helper is
 * static, so it is created once and shared by all instances.
 */
package kd.wtc.wtes.business.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.ExConfirmOperateTypeEnum;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.ExConfirmInfo;
import kd.wtc.wtes.business.service.impl.ExRecordServiceImpl;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;

/**
 * 异常确认信息的获取
 */
public class TieInitializerExConfirmStatus implements TieParamInitializer {
    private static final String WTTE_EXRECORDCONFIRM = "wtte_exrecordconfirm";
    private static final String EMPLOYEE = "employee";
    private static final String RECORD_DATE = "recorddate";
    private static final String FIELD_ISLATEST = "islatest";
    private static final String FIELD_OPERATE_TYPE ="operatetype";
    private static final String CONFIRM_PEOPLE = "confirmpeople";
    private static final String CONFIRM_TIME = "confirmtime";
    private static final String ATT_ITEM_VALUE = "attitemvalue";



    private static final HRBaseServiceHelper CONFIRM_HELPER = WtesHRBaseTimeWatchUtil.create(ExRecordServiceImpl.class.getName() + "."
            + WTTE_EXRECORDCONFIRM, WTTE_EXRECORDCONFIRM);
    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        // 人员id、时间范围内的最新确认记录

        List<Long> employeeIds = initRequest.getAttPersonIds();
        // Both ends of the range are inclusive, because the filters below use >= on the start date
        // and <= on the end date.
        Date startDate = WTCDateUtils.toDate(initRequest.getStartDate());
        Date endDate = WTCDateUtils.toDate(initRequest.getEndDate());
        QFilter personQf = new QFilter(EMPLOYEE, "in", employeeIds);
        QFilter startDateQf = new QFilter(RECORD_DATE, ">=", startDate);
        QFilter endDateQf = new QFilter(RECORD_DATE, "<=", endDate);
        // Only rows flagged as latest are read, so older confirmations for the same record are not
        // returned.
        QFilter isNew = new QFilter(FIELD_ISLATEST,"=", Boolean.TRUE);

        String   join= String.join(",",
                RECORD_DATE,
                CONFIRM_PEOPLE,
                CONFIRM_TIME,
                ATT_ITEM_VALUE,
                FIELD_ISLATEST,
                FIELD_OPERATE_TYPE);
        String select="employee.id  ,punchcardpair.id ,attitemid.id ,"+join;
        DynamicObject[] oldRecords = CONFIRM_HELPER
                .query(select,new QFilter[]{personQf, startDateQf, endDateQf,isNew});
        // With no matches the result is still a Map, just an empty one.
        if (null == oldRecords || oldRecords.length == 0){
            return InitParamResult.success(Collections.emptyMap());
        }

        // Keys join the four values with no separator, each in its toString form. For example,
        // employee 12, punch pair 5 and item 3 give "12" + the date text + "5" + "3". Lookups must
        // rebuild the key the same way, including the date's text form, or they will miss. Rows
        // sharing a key land in one list in query order.
        Map<String, List<ExConfirmInfo>> exConfirmInfoMap = Arrays.stream(oldRecords).collect(Collectors.groupingBy(dyn->{

            return dyn.get(EMPLOYEE+".id").toString()+dyn.get(RECORD_DATE)+dyn.get("punchcardpair.id")+dyn.get("attitemid.id");

        }, Collectors.mapping(this::getConfirmInfo, Collectors.toList())));

        return InitParamResult.success(exConfirmInfoMap);
    }


    @Override
    public String category() {
        return "EX_CONFIG_STATUS";
    }


    /**
     * Copies only the id, attitemvalue and operate type; the operate type code string is mapped to
     * ExConfirmOperateTypeEnum by getEnumByCode.
     */
    private ExConfirmInfo getConfirmInfo(DynamicObject dynamicObject){
        ExConfirmInfo exConfirmInfo = new ExConfirmInfo();
        exConfirmInfo.setId(dynamicObject.getLong("id"));
        exConfirmInfo.setAttItemValue(dynamicObject.getBigDecimal( ATT_ITEM_VALUE));
        exConfirmInfo.setExConfirmOperateTypeEnum(ExConfirmOperateTypeEnum.getEnumByCode( dynamicObject.getString(FIELD_OPERATE_TYPE)));
        return exConfirmInfo;
    }
}
