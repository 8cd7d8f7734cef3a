/* Framework replacement: the base of the suite's import plug-ins. The import host hands each imported row to validate; a row passes unless it throws. */
package kd.tmc.fbp.opplugin.sysimport;

import java.util.Map;

public abstract class AbstractTmcImportPlugin {
    /** Checks one imported row (field name to value; a basedata field as {"number": ...}). */
    public void validate(Map<String, Object> data) {
    }
}
