/* Host stand-in: the configuration of forms, read from their metadata. */
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.host.Meta;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(new LocaleString(Meta.spec(formId).getString("caption")));
    }
}
