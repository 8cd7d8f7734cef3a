/*
 * Holds the fields for one bank account log record, which AcctBankLogHelper uses to add or delete
 * a log row.
 */
package kd.tmc.am.common.model;

/**
 * 银行账户日志：组织、账户、币种、日志类型、账户名称
 */
public class AcctBankLogModel {

    private final Long orgId;

    private final Long accountId;

    private final Long currencyId;

    private final String logType;

    private final String accountName;

    /**
     * All fields are set once here and never change; boxed ids may be null, since nothing checks
     * them.
     */
    public AcctBankLogModel(Long orgId, Long accountId, Long currencyId, String logType, String accountName) {
        this.orgId = orgId;
        this.accountId = accountId;
        this.currencyId = currencyId;
        this.logType = logType;
        this.accountName = accountName;
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public String getLogType() {
        return logType;
    }

    public String getAccountName() {
        return accountName;
    }
}
