/* Framework replacement: the bank-enterprise interfaces (bank versions) on offer: id to name, and per version its account types (code to name). */
package kd.tmc.fbp.service.ebservice.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class EBGetLoginListResult {
    private Map<String, String> loginMap = new LinkedHashMap<>();
    private Map<String, Map<String, String>> bankAccTypeMap = new LinkedHashMap<>();

    public Map<String, String> getLoginMap() {
        return loginMap;
    }

    public void setLoginMap(Map<String, String> loginMap) {
        this.loginMap = loginMap;
    }

    public Map<String, Map<String, String>> getBankAccTypeMap() {
        return bankAccTypeMap;
    }

    public void setBankAccTypeMap(Map<String, Map<String, String>> bankAccTypeMap) {
        this.bankAccTypeMap = bankAccTypeMap;
    }
}
