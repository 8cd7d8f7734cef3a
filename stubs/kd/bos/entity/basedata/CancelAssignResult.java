/* Host stand-in: the result of cancelling one base-data row's assignment: success, or the reason it failed. */
package kd.bos.entity.basedata;

public class CancelAssignResult {
    private final boolean success;
    private final String errorMsg;

    public CancelAssignResult(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
