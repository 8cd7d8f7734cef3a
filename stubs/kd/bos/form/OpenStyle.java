/* Host stand-in: how a form opens; its show type is that of the show parameter it belongs to. */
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
