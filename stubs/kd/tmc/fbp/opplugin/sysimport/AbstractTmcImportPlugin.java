/*
 * Framework replacement: the base of the suite's import plug-ins. The host's import (metadata
 * "importplugins") calls validate for each imported row; a row passes unless validate throws.
 */
package kd.tmc.fbp.opplugin.sysimport;

import java.util.Map;

public abstract class AbstractTmcImportPlugin {
    /** Checks one imported row, keyed by field name; throws KDBizException to refuse it. */
    public void validate(Map<String, Object> data) {
    }
}
