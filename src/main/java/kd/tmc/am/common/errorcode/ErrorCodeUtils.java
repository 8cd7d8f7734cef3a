/*
 * Wraps the ErrorCode constructor so callers can create an error from a code and a message in one
 * call.
 */
package kd.tmc.am.common.errorcode;

import kd.bos.exception.ErrorCode;

/**
 * 错误码工具
 */
public class ErrorCodeUtils {

    /**
     * 以错误码和提示信息生成错误
     */
    public static ErrorCode create(String code, String message) {
        return new ErrorCode(code, message);
    }
}
