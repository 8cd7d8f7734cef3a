/*
 * Describes the payment limit ways (single, day, month) and the header fields that hold each way's
 * limit amount and limit count. Static getters resolve a stored limit-way string through of and
 * return the matching field key.
 */
package kd.tmc.am.common.enums;

/**
 * 付款限额方式：限定方式的值，以及保存其限额金额、限额次数的表头字段（单笔限额没有次数）
 */
public enum LimitWayEnum {

    /**
     * A single-payment limit has no count field, so its count property is null; callers of
     * getLimitCountProp must handle null.
     */
    SINGLE("single", "singlelimitamt", null),
    DAY("day", "daylimitamt", "daylimitcount"),
    MONTH("month", "monthlimitamt", "monthlimitcount");

    private final String value;
    private final String limitAmtProp;
    private final String limitCountProp;

    LimitWayEnum(String value, String limitAmtProp, String limitCountProp) {
        this.value = value;
        this.limitAmtProp = limitAmtProp;
        this.limitCountProp = limitCountProp;
    }

    public String getValue() {
        return value;
    }

    public String getLimitAmtProp() {
        return limitAmtProp;
    }

    public String getLimitCountProp() {
        return limitCountProp;
    }

    /**
     * An unknown or null limit way throws IllegalArgumentException rather than returning null.
     */
    private static LimitWayEnum of(String limitWay) {
        for (LimitWayEnum e : values()) {
            if (e.value.equals(limitWay)) {
                return e;
            }
        }
        throw new IllegalArgumentException(limitWay);
    }

    public static String getLimitAmtProp(String limitWay) {
        return of(limitWay).limitAmtProp;
    }

    /**
     * Example: "day" gives "daylimitcount", "single" gives null.
     */
    public static String getLimitCountProp(String limitWay) {
        return of(limitWay).limitCountProp;
    }
}
