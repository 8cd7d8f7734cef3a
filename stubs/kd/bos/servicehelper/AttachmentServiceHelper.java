/*
 * Host stand-in: the attachment service. The attachments of a bill are the rows of bos_attachment
 * in the store (entitynum, billpkid, attachmentpanel, uid, name).
 */
package kd.bos.servicehelper;

import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    /** Deletes the attachment uid of the bill. */
    public static void remove(String formId, Object pkId, Object uid) {
        QFilter filter = new QFilter("entitynum", "=", formId).and(new QFilter("billpkid", "=", pkId)).and(new QFilter("uid", "=", uid));
        Store.get().query("bos_attachment", new QFilter[]{filter}).forEach(a -> {
            Store.get().delete("bos_attachment", a.getPkValue());
            Host.show("attachment " + a.getString("name") + " deleted");
        });
    }
}
