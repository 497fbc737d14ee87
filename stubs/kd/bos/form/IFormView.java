// Stand-in of the host platform's API: the view of a form, handed in by the host.
package kd.bos.form;

public interface IFormView {
    void setEnable(Boolean enable, int rowIndex, String... keys);
}
