/* Framework replacement: the fee-detail entry's constants: the forms whose fee rows carry an exchange rate. */
package kd.tmc.fbp.common.property;

import java.util.List;

public class FeeDetailEntryProp {
    public static final List<String> FEENUMER_LIST = List.of("am_businessapply", "am_holdgoodsinfos");
}
