/*
 * Framework replacement: the field picker tmc_selectfield. It offers the leaf nodes of the field tree
 * it is given (custom param "treenodes", JSON) as the items of combo "field"; btnok hands the chosen
 * field back to the opener as "value,caption" and closes.
 */
package kd.tmc.fbp.formplugin.selectfield;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SelectFieldPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        TreeNode root = JSON.parseObject((String) getView().getFormShowParameter().getCustomParam("treenodes"), TreeNode.class);
        Map<String, String> fields = new LinkedHashMap<>();
        leaves(root.getChildren(), fields);
        List<ComboItem> items = new ArrayList<>();
        fields.forEach((value, caption) -> items.add(new ComboItem(new LocaleString(caption), value)));
        ComboEdit combo = getControl("field");
        combo.setComboItems(items);
        getPageCache().put("fields", JSON.toJSONString(fields));
    }

    private static void leaves(List<TreeNode> nodes, Map<String, String> out) {
        for (TreeNode node : nodes) {
            if (node.getChildren().isEmpty()) {
                out.put(node.getId(), node.getText());
            } else {
                leaves(node.getChildren(), out);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            String value = (String) getModel().getValue("field");
            getView().returnDataToParent(value + "," + JSON.parseObject(getPageCache().get("fields")).getString(value));
            getView().close();
        }
    }
}
