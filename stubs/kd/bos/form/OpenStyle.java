/* Host stand-in: how a form is opened: its show type (the show parameter's) and the container it opens in. */
package kd.bos.form;

public class OpenStyle {
    private final FormShowParameter param;
    private String targetKey;

    public OpenStyle(FormShowParameter param) {
        this.param = param;
    }

    public void setShowType(ShowType showType) {
        param.setShowType(showType);
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
