// Stand-in of the host platform's API: copies a record with its own values and copied collection
// rows; references to other records stay shared.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.DynamicObjectType;

public class CloneUtils {
    private final boolean clearPrimaryKey;

    /** Every property is stored in this stand-in, so the first flag changes nothing. */
    public CloneUtils(boolean onlyStoredProperties, boolean clearPrimaryKey) {
        this.clearPrimaryKey = clearPrimaryKey;
    }

    /** With clearPrimaryKey the copy and its rows have no primary key, so a save gives them new ones. */
    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        source.values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add((DynamicObject) clone(row.getDataEntityType(), row));
                }
                value = rows;
            }
            copy.set(name, value);
        });
        if (clearPrimaryKey) {
            copy.values.remove("id");
        }
        return copy;
    }
}
