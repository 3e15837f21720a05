/*
 * Reads the configuration mix (combination of data sources and configs) valid for a country and
 * a date range, and turns stored data-source condition rows into time-sequenced conditions.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConfData;

public interface IConfigMixService {

    ConfigMix queryByCountry(LocalDate fromDate, LocalDate toDate, Long nationalityId);

    DasoConfData dasoConfData(Collection<DynamicObject> dynamicObjects, List<Long> warnInfoList);
}
