/*
 * Casts the given object to AddItem, overwrites its daily add item and daily item with the fixed
 * values 1 and 3, and returns that same instance.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.math.BigDecimal;

import kd.wtc.wtes.business.executor.formula.provider.service.AddItem;

public class ObjectModifyUtils {
    public static Object modifyObject(Object object) {
        AddItem addItem = (AddItem)object;
        addItem.setDailyAddItem(new BigDecimal(1));
        addItem.setDailyItem(new BigDecimal(3));
        return addItem;
    }
}
