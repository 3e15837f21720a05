/*
 * Reads all rounding rules (wtbd_roundrule) keyed by rule id.
 */
package kd.wtc.wtes.business.service;

import java.util.Map;

import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;

public interface IRoundService {

    Map<Long, RoundWrapper> queryAllRoundRule();
}
