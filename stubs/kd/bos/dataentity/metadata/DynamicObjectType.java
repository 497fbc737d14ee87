// Stand-in of the host platform's API: the type of an entity's records, one per entity name.
package kd.bos.dataentity.metadata;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private DynamicObjectType(String name) {
        this.name = name;
    }

    public static synchronized DynamicObjectType of(String entity) {
        return TYPES.computeIfAbsent(entity, DynamicObjectType::new);
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public synchronized void addProperty(String property) {
        if (properties.stream().noneMatch(p -> p.getName().equals(property))) {
            properties.add(() -> property);
        }
    }
}
