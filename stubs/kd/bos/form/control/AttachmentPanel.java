/* Host stand-in: an attachment panel of a form: the attachments stored for the form's bill under the panel's key (bos_attachment). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentPanel extends Control {
    /** The panel's attachments: entityNum, billPkId, uid and name of each, less those removed from the panel. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        List<Object> removed = (List<Object>) host().state(getKey()).getOrDefault("removed", new ArrayList<>());
        QFilter filter = new QFilter("entitynum", "=", host().getEntity())
                .and(new QFilter("billpkid", "=", host().getModel().getDataEntity().getPkValue()))
                .and(new QFilter("attachmentpanel", "=", getKey()));
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject a : Store.get().query("bos_attachment", new QFilter[]{filter})) {
            if (!removed.contains(a.getString("uid"))) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("entityNum", a.getString("entitynum"));
                map.put("billPkId", a.get("billpkid"));
                map.put("uid", a.getString("uid"));
                map.put("name", a.getString("name"));
                data.add(map);
            }
        }
        return data;
    }

    /** Takes the attachment off the panel. */
    @SuppressWarnings("unchecked")
    public void remove(Map<String, Object> attachment) {
        ((List<Object>) host().state(getKey()).computeIfAbsent("removed", k -> new ArrayList<>())).add(attachment.get("uid"));
    }
}
