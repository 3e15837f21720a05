/*
 * What a parameter initializer is asked to load: the attendance persons and files, the date range
 * and the originating request, plus the parameters other initializers already loaded.
 */
package kd.wtc.wtes.business.core.init;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

public interface InitParam {

    List<Long> getAttPersonIds();

    LocalDate getStartDate();

    LocalDate getEndDate();

    DisRequest getRequest();

    Map<String, Object> getInitParams();

    List<Long> getAttFileBoIdList();

    long getNationalityId();
}
