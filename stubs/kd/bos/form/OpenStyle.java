/* Host stand-in: how a form is opened; its show type is the show parameter's. */
package kd.bos.form;

public class OpenStyle {
    private final FormShowParameter param;

    public OpenStyle(FormShowParameter param) {
        this.param = param;
    }

    public void setShowType(ShowType showType) {
        param.setShowType(showType);
    }
}
