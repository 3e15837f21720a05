/* Stand-in for the host platform (kd.bos): the ordered properties of an entity type, looked up by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {

    private final Map<String, IDataEntityProperty> byName = new LinkedHashMap<>();

    public synchronized IDataEntityProperty get(String name) {
        return byName.get(name);
    }

    public synchronized void add(IDataEntityProperty property) {
        byName.put(property.getName(), property);
    }

    public synchronized int size() {
        return byName.size();
    }

    /** Iterates over a snapshot, so properties may be registered while iterating. */
    @Override
    public synchronized Iterator<IDataEntityProperty> iterator() {
        List<IDataEntityProperty> copy = new ArrayList<>(byName.values());
        return copy.iterator();
    }
}
