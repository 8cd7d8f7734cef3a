/* Host stand-in: a tree control; the nodes the user selected are kept in its state (console: nodes TREE ID ...). */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class TreeView extends Control {
    @SuppressWarnings("unchecked")
    public TreeState getTreeState() {
        return new TreeState(new ArrayList<>((List<String>) host().state(getKey()).getOrDefault("selectednodes", List.of())));
    }

    /** Selects these nodes, as the user ticks them. */
    public void selectNodes(List<String> nodeIds) {
        host().state(getKey()).put("selectednodes", nodeIds);
    }
}
