// Stand-in of the host platform's API: a filter on one property of a record, "=" or "in".
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A dotted property walks through referenced records; values compare by their text. */
    public boolean matches(DynamicObject record) {
        Object actual = record;
        for (String name : property.split("\\.")) {
            actual = actual instanceof DynamicObject ? ((DynamicObject) actual).get(name) : null;
        }
        String text = text(actual);
        // Any operator but "in" acts as "=" here; the host also handles ">", "like" and others.
        if (!"in".equalsIgnoreCase(cp)) {
            return Objects.equals(text, text(value));
        }
        Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
        return values.stream().anyMatch(v -> Objects.equals(text, text(v)));
    }

    /** A referenced record counts as its primary key, true and false as "1" and "0". */
    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }
}
