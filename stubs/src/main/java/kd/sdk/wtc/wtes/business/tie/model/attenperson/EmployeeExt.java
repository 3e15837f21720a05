/* Stand-in for the extension SDK (kd.sdk.wtc): read-only view of an employee's personal data version. */
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;

public interface EmployeeExt {
    String getEmpNumber();

    String getName();

    Long getMarriageStatus();

    Long getNationality();

    Long getGender();

    Date getMarryDate();

    String getHeadSculpture();

    String getIsPrimary();

    Date getBirthDay();

    String getOldEmpNumber();
}
