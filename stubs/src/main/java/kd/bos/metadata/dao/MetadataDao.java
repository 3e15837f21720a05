/* Stand-in for the host platform (kd.bos): tells whether an entity number is known (has metadata or a store table). */
package kd.bos.metadata.dao;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.InMemoryStore;

public class MetadataDao {

    public static boolean checkNumber(String number) {
        return number != null && (EntityMetadataCache.isKnown(number) || InMemoryStore.tableNames().contains(number));
    }
}
