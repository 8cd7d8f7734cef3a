/*
 * Lists the bank account log types; getValue gives the string stored as a log's type and carried
 * by AcctBankLogModel.
 */
package kd.tmc.am.common.enums;

/**
 * 银行账户日志类型（am_acctbanklog.logtype 的取值）
 */
public enum AccountBankLogEnum {

    /** 账户分配 */
    ACCOUNT_ALLOCATION("allocation");

    private final String value;

    AccountBankLogEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
