/*
 * Stand-in for the wtbd module: retrieval for rule-match dimensions. A dimension of type entry with a context row
 * takes its values from that row: the item's field on the entry row (entryKey, index), else on the header; other
 * dimensions are served from the store like RetrievalService.
 */
package kd.wtc.wtbd.business.retrieval.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class RetrievalRuleMatchService extends RetrievalService<RetrievalRuleMatchDimension> {

    @Override
    protected void retrieveItem(DynamicObject item) {
        String code = item.getString("uniquecode");
        String field = WTCDynamicObjectUtils.getString(item, "field");
        List<RetrievalRuleMatchDimension> fromStore = new ArrayList<>(dimensions.size());
        for (RetrievalRuleMatchDimension dim : dimensions) {
            DynamicObject context = dim.getContext();
            if (dim.getType() != RetrievalRuleMatchType.entry || context == null || field == null) {
                fromStore.add(dim);
                continue;
            }
            DynamicObject entryRow = null;
            if (dim.getEntryKey() != null && dim.getIndex() != null && context.containsProperty(dim.getEntryKey())) {
                DynamicObjectCollection entries = context.getDynamicObjectCollection(dim.getEntryKey());
                if (entries != null && dim.getIndex() >= 0 && dim.getIndex() < entries.size()) {
                    entryRow = entries.get(dim.getIndex());
                }
            }
            Object value = entryRow != null && entryRow.containsProperty(field) ? value(entryRow, field) : value(context, field);
            dim.putValue(code, value);
        }
        if (!fromStore.isEmpty()) {
            List<RetrievalRuleMatchDimension> all = new ArrayList<>(dimensions);
            dimensions.clear();
            dimensions.addAll(fromStore);
            try {
                super.retrieveItem(item);
            } finally {
                dimensions.clear();
                dimensions.addAll(all);
            }
        }
    }
}
