/*
 * Loads the effective logical punch cards of employees in a date window: the multi-card records
 * (several punches a day) and the once-card records, with any extra fields plugins asked for.
 */
package kd.wtc.wtes.business.service;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public interface ILogicCardQueryService {

    DynamicObject[] queryEffectiveMutiCard(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys);

    DynamicObject[] queryEffectiveOnceCard(List<Long> employeeIds, Date checkBeginDate, Date checkEndDate, Set<String> extKeys);
}
