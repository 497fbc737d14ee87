// Stand-in of the host platform's API: the record store, kept in memory by entity name and primary key.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

    /** The stored records of an entity, by primary key in save order. */
    public static synchronized Map<Long, DynamicObject> records(String entity) {
        return STORE.computeIfAbsent(entity, e -> new LinkedHashMap<>());
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        records(entity).forEach((pk, record) -> {
            if (Arrays.stream(filters).allMatch(filter -> filter.matches(record))) {
                result.put(pk, record);
            }
        });
        return result;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return records(entity).get(Long.valueOf(String.valueOf(pk)));
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, filters).values().stream().findFirst().orElse(null);
    }

    /** The records come back whole, whatever properties are selected. */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return loadFromCache(entity, filters).values().toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(DynamicObjectType.of(entity));
    }
}
