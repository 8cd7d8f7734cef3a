/* Host stand-in: an operation being run on a form. */
package kd.bos.form.operate;

public abstract class AbstractOperate {
    private final String operateKey;

    protected AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The options the operation runs with. */
    public abstract kd.bos.dataentity.OperateOption getOption();
}
