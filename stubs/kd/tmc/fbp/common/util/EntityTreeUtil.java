/*
 * Framework replacement: field trees of an entity, read from its metadata. A header field is a node
 * under the entity (its key and caption); a basedata field has the id, number and name of the entity
 * it refers to below it ("org.number"); with entries read, an entry has its fields below it ("entry.field").
 * Nodes that stand for no single value - the entity, an entry, a basedata field as a whole, a
 * multi-valued field, a field not of the asked type - are the non-fields: an expression may not use them.
 */
package kd.tmc.fbp.common.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.host.Meta;

public class EntityTreeUtil {
    public static EntityFieldTreeResult getEntityFieldNodes(EntityFieldTreeOption option) {
        DynamicObjectType type = option.getEntityType();
        Set<String> nonFields = new LinkedHashSet<>();
        nonFields.add(type.getName());
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicProperty p : type.getPropertyMap().values()) {
            if (p.isEntry() && option.isReadEntryEntity()) {
                TreeNode entry = new TreeNode(type.getName(), p.getName(), p.getDisplayNameText());
                nonFields.add(entry.getId());
                for (DynamicProperty f : p.getItemType().getPropertyMap().values()) {
                    if (!"id".equals(f.getName()) && !"seq".equals(f.getName())) {
                        entry.getChildren().add(fieldNode(entry, f, option, nonFields));
                    }
                }
                nodes.add(entry);
            } else if (!p.isEntry() && !"id".equals(p.getName())) {
                nodes.add(fieldNode(null, p, option, nonFields));
            }
        }
        return new EntityFieldTreeResult(nodes, nonFields);
    }

    private static TreeNode fieldNode(TreeNode parent, DynamicProperty p, EntityFieldTreeOption option, Set<String> nonFields) {
        String id = parent == null ? p.getName() : parent.getId() + "." + p.getName();
        String text = parent == null ? p.getDisplayNameText() : parent.getText() + "." + p.getDisplayNameText();
        TreeNode node = new TreeNode(parent == null ? p.getParent().getName() : parent.getId(), id, text);
        boolean ofType = option.getFieldType() == null || option.getFieldType().isInstance(p);
        if ("basedata".equals(p.getKind())) {
            nonFields.add(id);
            for (DynamicProperty r : EntityMetadataCache.getDataEntityType(p.getRefEntity()).getPropertyMap().values()) {
                if (List.of("id", "number", "name").contains(r.getName())) {
                    node.getChildren().add(new TreeNode(id, id + "." + r.getName(), text + "." + r.getDisplayNameText()));
                    if (!ofType) {
                        nonFields.add(id + "." + r.getName());
                    }
                }
            }
        } else if (p.isCollection() || !ofType) {
            nonFields.add(id);
        }
        return node;
    }

    /** The tree of a bill: its fields' nodes under one node for the entity. */
    public static TreeNode buildBillTree(List<TreeNode> nodes) {
        String entity = nodes.isEmpty() ? "" : nodes.get(0).getParentid();
        TreeNode root = new TreeNode(null, entity, Meta.exists(entity) ? Meta.spec(entity).getString("caption") : entity);
        root.getChildren().addAll(nodes);
        return root;
    }
}
