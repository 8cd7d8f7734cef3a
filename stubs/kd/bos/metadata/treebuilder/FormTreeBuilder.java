/* Host stand-in: builds, from an entity's metadata, the field tree of a field picker and the columns of a filter grid. */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Meta;

public class FormTreeBuilder {
    /** The entity (root) with its offered header fields, then each entry with its offered fields. */
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        String rootId = option.getCurrentEntity() == null ? type.getName() : option.getCurrentEntity();
        TreeNode root = new TreeNode(null, rootId, Meta.spec(type.getName()).getString("caption"));
        List<Object> virtual = Meta.spec(type.getName()).getJSONArray("virtual");
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (option.isOnlyPhysicsField() && virtual != null && virtual.contains(p.getName())) {
                continue;
            }
            if (!p.isEntry()) {
                addField(root, p, "", option);
            } else if (option.isIncludeChildEntity()) {
                TreeNode entry = new TreeNode(rootId, p.getName(), p.getDisplayNameText());
                String prefix = option.isIncludeEntryEntityAsKeyPrefix() ? p.getName() + "." : "";
                p.getItemType().getPropertyMap().values().forEach(f -> addField(entry, f, prefix, option));
                if (!entry.getChildren().isEmpty()) {
                    root.getChildren().add(entry);
                }
            }
        }
        return root;
    }

    private static void addField(TreeNode parent, DynamicProperty p, String prefix, PropTreeBuildOption option) {
        if (option.offers(p.getName(), kind(p))) {
            parent.getChildren().add(new TreeNode(parent.getId(), prefix + p.getName(), p.getDisplayNameText()));
        }
    }

    /** The field kind a metadata field stands for: amount, currency (basedata of bd_currency), basedata, else none. */
    private static Class<?> kind(DynamicProperty p) {
        if ("amount".equals(p.getKind())) {
            return AmountProp.class;
        }
        if ("basedata".equals(p.getKind())) {
            return "bd_currency".equals(p.getRefEntity()) ? CurrencyProp.class : BasedataProp.class;
        }
        return null;
    }

    /** One column (fieldName, caption) a header field, and one an entry field as entry.field. */
    public static List<Map<String, Object>> buildFilterColumns(MainEntityType type, FilterFieldBuildOption option) {
        List<Map<String, Object>> columns = new ArrayList<>();
        addColumns(type, "", columns);
        return columns;
    }

    private static void addColumns(DynamicObjectType type, String prefix, List<Map<String, Object>> columns) {
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (p.isEntry()) {
                addColumns(p.getItemType(), p.getName() + ".", columns);
            } else if (!"id".equals(p.getName()) && !"seq".equals(p.getName())) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", prefix + p.getName());
                column.put("caption", p.getDisplayNameText());
                columns.add(column);
            }
        }
    }
}
