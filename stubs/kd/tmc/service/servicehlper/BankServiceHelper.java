/*
 * Framework replacement: the bank-enterprise service. It offers the bank versions configured in the
 * store (bei_bankversion: number = version id, name, entry accttypes of typecode/typename).
 */
package kd.tmc.service.servicehlper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.tmc.fbp.service.ebservice.data.EBGetLoginListResult;

public class BankServiceHelper {
    /** The bank versions that the account may be connected through, with their account types. */
    public static EBGetLoginListResult getLoginListResult(DynamicObject bankAcct) {
        EBGetLoginListResult result = new EBGetLoginListResult();
        for (DynamicObject version : Store.get().query("bei_bankversion", null)) {
            result.getLoginMap().put(version.getString("number"), version.getString("name"));
            Map<String, String> types = new LinkedHashMap<>();
            for (DynamicObject type : version.getDynamicObjectCollection("accttypes")) {
                types.put(type.getString("typecode"), type.getString("typename"));
            }
            result.getBankAccTypeMap().put(version.getString("number"), types);
        }
        return result;
    }
}
