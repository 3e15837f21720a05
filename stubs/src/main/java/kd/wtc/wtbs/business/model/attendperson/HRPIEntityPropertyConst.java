/* Stand-in for the wtbs base module: fields of the HR person entities the attendance engine always loads. */
package kd.wtc.wtbs.business.model.attendperson;

public class HRPIEntityPropertyConst {
    public static final String[] EMPLOYEE_FIELDS_NEW = {"id", "boid", "empnumber", "name", "marriagestatus",
        "nationality", "gender", "marrydate", "headsculpture", "isprimary", "birthday", "oldempnumber", "bsed", "bsled"};
    public static final String[] EMPENTREL_FIELDS_NEW = {"id", "employee", "candidate", "enterprise", "entrydate",
        "startdate", "enddate", "ishired", "laborrelstatus", "laborreltype", "oldempnumber"};
    public static final String[] EMPPOSORGREL_FIELDS_NEW = {"id", "employee", "assignment", "adminorg", "company",
        "contractworkplace", "job", "position", "workplace", "posstatus", "postype", "isprimary", "orgrelseq", "timeseq",
        "startdate", "enddate"};

    private HRPIEntityPropertyConst() {
    }
}
