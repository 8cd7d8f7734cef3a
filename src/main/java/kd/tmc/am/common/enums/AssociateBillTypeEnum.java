/*
 * The form of the bill that an associated-type code (A to K, as AssociatedTypeEnum names them)
 * stands for: a bank account, a financial institution, a cheque book, a deposit, a financial
 * product, a loan contract, a guarantee contract, a received letter or a letter of credit.
 */
package kd.tmc.am.common.enums;

/**
 * 关联单据类型对应的单据
 */
public enum AssociateBillTypeEnum {

    A("am_accountbank"),
    B("bd_finorginfo"),
    C("cdm_cheque_book"),
    D("cim_deposit"),
    E("cim_noticedeposit"),
    F("cim_finsubscribe"),
    G("cfm_loancontractbill"),
    H("cfm_loancontractbill"),
    I("gm_guaranteecontract"),
    J("gm_receiveletter"),
    K("lc_receipt");

    private String value;

    AssociateBillTypeEnum(String value) {
        this.value = value;
    }

    /** The form id, which is also the entity, of the associated bill. */
    public String getValue() {
        return value;
    }
}
