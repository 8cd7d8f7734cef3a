/*
 * A business exception for account management whose text is the message of the given ErrorCode.
 */
package kd.tmc.am.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 账户管理业务异常，提示信息取自错误码
 */
public class AmException extends KDBizException {

    public AmException(ErrorCode errorCode) {
        // Only the message is passed to the parent, so the code string is not carried by the
        // exception.
        super(errorCode.getMessage());
    }
}
