// Stand-in of the host platform's API: the data model of a form, handed in by the host.
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value, int rowIndex);
}
