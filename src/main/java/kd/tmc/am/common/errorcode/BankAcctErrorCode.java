/*
 * Builds the bank account error code for an operation that rejects batch handling; each call
 * creates a new ErrorCode with its message localized at that moment.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 银行账户错误码
 */
public class BankAcctErrorCode {

    public ErrorCode BATCH_OP_ERROR() {
        return new ErrorCode("BATCH_OP_ERROR", ResManager.loadKDString("该操作不支持批量处理，请选择一条数据。", "BankAcctErrorCode_0", "tmc-am-common"));
    }
}
