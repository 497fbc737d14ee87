// Stand-in of the host platform's API: one small form, model and view at once, kept in maps.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class MapFormView implements IDataModel, IFormView {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    public Object getValue(String name, int rowIndex) {
        return values.get(name + "#" + rowIndex);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        values.put(name + "#" + rowIndex, value);
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + rowIndex, enable);
        }
    }

    public Boolean isEnable(String key, int rowIndex) {
        return enabled.get(key + "#" + rowIndex);
    }
}
