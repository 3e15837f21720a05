/*
 * Customer plug-in point of the exception calculation: when an exception config is marked custom,
 * the plug-in named by its period filter chooses which raw time buckets the config applies to.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public interface ICusPlugFilterService {

    List<TieDataNodeStd> filterDate(List<TieDataNodeStd> dataNodes);
}
