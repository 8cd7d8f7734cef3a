/* Framework replacement: the nodes of an entity's field tree, and the ids of those that are no usable field. */
package kd.tmc.fbp.common.util;

import java.util.List;
import java.util.Set;

import kd.bos.entity.tree.TreeNode;

public class EntityFieldTreeResult {
    private final List<TreeNode> nodes;
    private final Set<String> nonFields;

    public EntityFieldTreeResult(List<TreeNode> nodes, Set<String> nonFields) {
        this.nodes = nodes;
        this.nonFields = nonFields;
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public Set<String> getNonFields() {
        return nonFields;
    }
}
