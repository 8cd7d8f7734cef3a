/*
 * Maps the entry key of each policy entry (use, limit, keep) to the policy model type that entry
 * selects and to the field keys the entry uses for its policy, check operation and check operation
 * name. Callers pass an entry key to the static getters, which resolve it through of.
 */
package kd.tmc.am.common.enums;

/**
 * 账户管理策略的策略分录：使用（entry）、限额（limitentry）、留存（keepentry）。
 * 每个分录选取的策略设置的模型类型（modeltype.type），以及分录中策略、检查操作、检查操作名称的字段标识。
 */
public enum BillStrategyEnum {

    ENTRY("entry", "use", "e_billstrategy", "e_checkop", "e_checkopname"),
    LIMIT_ENTRY("limitentry", "limit", "l_billstrategy", "l_checkop", "l_checkopname"),
    KEEP_ENTRY("keepentry", "keep", "k_billstrategy", "k_checkop", "k_checkopname");

    private final String entry;
    private final String modelType;
    private final String billStrategyProp;
    private final String checkOpProp;
    private final String checkOpNameProp;

    BillStrategyEnum(String entry, String modelType, String billStrategyProp, String checkOpProp, String checkOpNameProp) {
        this.entry = entry;
        this.modelType = modelType;
        this.billStrategyProp = billStrategyProp;
        this.checkOpProp = checkOpProp;
        this.checkOpNameProp = checkOpNameProp;
    }

    /**
     * Linear lookup by entry key over the three constants; an unknown key, or null, throws
     * IllegalArgumentException carrying that key, because e.entry.equals(null) is false for every
     * constant.
     */
    private static BillStrategyEnum of(String entry) {
        for (BillStrategyEnum e : values()) {
            if (e.entry.equals(entry)) {
                return e;
            }
        }
        throw new IllegalArgumentException(entry);
    }

    /**
     * Example: getModelType("limitentry") resolves to LIMIT_ENTRY and returns "limit";
     * getCheckOpProp("keepentry") returns "k_checkop".
     */
    public static String getModelType(String entry) {
        return of(entry).modelType;
    }

    public static String getBillStrategyProp(String entry) {
        return of(entry).billStrategyProp;
    }

    public static String getCheckOpProp(String entry) {
        return of(entry).checkOpProp;
    }

    public static String getCheckOpNameProp(String entry) {
        return of(entry).checkOpNameProp;
    }
}
