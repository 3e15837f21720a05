/*
 * Holds the string keys for the quota detail fields. They cover attendance file and item ids,
 * quota type, period data, generation and usage dates, crossing dates and versions. They also
 * cover employment data: vest day and type, adjustment type, employee, the organisation, company,
 * position and job version ids, and the assignment and primary flags. The interface declares only
 * constants, so implementing it just brings these names into scope.
 */
package kd.wtc.wtes.business.quota.constants;

public interface IQuotaDetailConstants {
    String KEY_ATTFILE_ID = "attfileid";
    /**
     * KEY_ATTFILE_BID and KEY_ATTFILE_DOT_ID are dotted keys that begin with the attfileid key,
     * unlike the plain KEY_ATTFILE_ID above.
     */
    String KEY_ATTFILE_BID = "attfileid.boid";
    String KEY_ATTFILE_DOT_ID = "attfileid.id";
    String KEY_QTTYPE_ID = "qttypeid";
    String KEY_PERIODCIRCLE_ID = "periodcircleid";
    String KEY_PERIODNUM = "periodnum";
    String KEY_SOURCE = "source";
    String KEY_BOID = "bid";
    String KEY_TYPE = "type";
    String KEY_GENSTARTDATE = "genstartdate";
    String KEY_GENENDDATE = "genenddate";
    String KEY_USESTARTDATE = "usestartdate";
    String KEY_USEENDDATE = "useenddate";
    String KEY_ATTITEMVALUE = "attitemvalue";
    String KEY_VERSION = "version";
    String KEY_GENTIME = "gentime";

    String KEY_ASSIGNDATE = "assigndate";
    String KEY_CROSS_START_DATE = "crossstartdate";
    String KEY_CROSS_END_DATE = "crossenddate";

    String KEY_ATTITEM_VID = "attitemvid";
    String KEY_ATTFILE_VID = "attfilevid";
    String KEY_SOURCE_ATTITEM_ID = "sourceattitemid";

    /**
     * SPLITE_STR is a two-character separator rather than a field key.
     */
    String SPLITE_STR = "&&";
    String KEY_ATTITEM_VALUE_STR = "attitemvaluestr";

    //--归属日
    String KEY_DEPART_VESTDATE = "vestday";

    //--归属类型
    String KEY_DEPART_VESTTYPE = "vesttype";

    //--调整方式
    String KEY_AJTYPE = "ajtype";

    //--雇员
    String KEY_EMPLOYEE = "employee";

    //--行政组织版本id
    String KEY_DEPARTMENTVID = "departmentvid";

    //--所在行政组织版本
    String KEY_AFFILIATEADMINORGVID = "affiliateadminorgvid";

    //--所在公司版本id
    String KEY_COMPANYVID = "companyvid";

    //职位版本id
    String KEY_POSITIONVID = "positionvid";

    //职务版本id
    String KEY_JOBVID = "jobvid";

    //--是否在岗
    String KEY_ASSIGNMENT = "assignment";

    //--任职记录id
    String KEY_EMPPOSORGREL = "empposorgrel";

    //--是否主任职
    String KEY_ISPRIMARY = "isprimary";
}
