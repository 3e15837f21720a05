/* Stand-in for the extension SDK (kd.sdk.wtc): the attendance-file query parameter a plugin may adjust before the query runs. */
package kd.sdk.wtc.wtes.business.tie.init.attfile;

import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public interface AttFileQueryParamExt {
    Date getStartDate();

    void setStartDate(Date startDate);

    Date getEndDate();

    void setEndDate(Date endDate);

    Set<Long> getAttPersonSetIds();

    void setAttPersonSetIds(Set<Long> personSetIds);

    void setQFilter(QFilter qFilter);

    <T> T getInstance();
}
