/* Host stand-in: how a form is opened; its show type is kept by the form's show parameter. */
package kd.bos.form;

public class OpenStyle {
    private final FormShowParameter parameter;

    public OpenStyle(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    public void setShowType(ShowType showType) {
        parameter.setShowType(showType);
    }
}
