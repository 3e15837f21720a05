/*
 * Keeps the data nodes that satisfy a business data source's condition. The condition is either
 * time-sequenced (the version valid on each node's date applies) or a single parsed AccessDto.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.model.access.AccessDto;

public interface IAccessService {

    <T> List<T> accessFilterByCondition(List<T> dataNodes, TimeSeqBo<DasoConf> condition);

    <T> List<T> accessFilterByConditionI(List<T> dataNodes, AccessDto accessDto);
}
