/*
 * Loads employee information for the requested attendance people and period and returns it wrapped
 * as AttendPersonData under ATT_PERINFO. init calls doInit with an empty control map. doInit takes
 * the extra query-field modes from the attendance file cabinet already in the init parameters,
 * queries the employees through the service bean and indexes them by employee id. Unless told to
 * skip, it also records all employee ids as an extension attribute.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.attendperson.EmployeeInfo;
import kd.wtc.wtbs.business.ruleengine.SceneQueryPropMode;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.service.impl.AttPersonInfoServiceImpl;

/**
 * {@link EmployeeInfo }的初始化
 *
 */
public class TieInitializerAttPersonInfo implements TieParamInitializer {

    private static final Log LOG = LogFactory.getLog(TieInitializerAttPersonInfo.class);

    /**
     * Control key for doInit: if ctrlArgs contains this key at all, whatever its value, the
     * AllEmployeeIDS attribute is left unset.
     */
    public static final String ctrl_skipGenEmployeeDate = "skipGenEmployeeDate";

    public TieInitializerAttPersonInfo(){

    }


    @Override
    public InitParamResult init(InitParam initRequest) {
        return doInit(initRequest, Collections.emptyMap());
    }

    public InitParamResult doInit(InitParam initRequest, Map<String, Object> ctrlArgs) {

        LOG.info("TieInitializerAttPersonInfo_version_{}", initRequest.getRequest().getVersion());

        IAttPersonInfoService attPersonInfoService = WTCAppContextHelper.getBean(AttPersonInfoServiceImpl.class);
        // The service is given the day after the requested end date, so an end date of the 30th is
        // passed as the 31st.
        LocalDate endDay = initRequest.getEndDate().plusDays(1);
        // Precondition: the init parameters must already hold an AttFileCabinet under ATT_FILE. A
        // missing entry fails with a NullPointerException on the next line, and another type fails
        // with a ClassCastException.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        Map<String, SceneQueryPropMode> extraQueryFieldModeMap = attFileCabinet.getQueryFieldModeMap();


        List<EmployeeInfo> employeeInfos = attPersonInfoService.getAttendPersonModelResultNew(initRequest.getAttPersonIds(), initRequest.getStartDate(), endDay, extraQueryFieldModeMap);

        AttendPersonData attendPersonData = AttendPersonData.of(employeeInfos);

        Map<Long, EmployeeInfo> employeeInfoMap = attendPersonData.getEmployeeInfoMap();

        Set<Long> employeeIds = employeeInfoMap.keySet();


        // Added only when the skip key is absent and at least one employee was found, so an empty
        // result carries no AllEmployeeIDS attribute.
        if(!ctrlArgs.containsKey(ctrl_skipGenEmployeeDate) && WTCCollections.isNotEmpty(employeeIds)) {

            // 所有员工ID集合
            attendPersonData.setExtAttribute("AllEmployeeIDS", employeeIds);
        }


        return InitParamResult.success(attendPersonData);
    }
    
    

    @Override
    public String category() {
        return "ATT_PERINFO";
    }
}
