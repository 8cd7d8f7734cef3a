/* Host stand-in: the state of a tree control: the ids of its selected nodes. */
package kd.bos.form.control;

import java.util.List;

public class TreeState {
    private final List<String> selectedNodeId;

    public TreeState(List<String> selectedNodeId) {
        this.selectedNodeId = selectedNodeId;
    }

    public List<String> getSelectedNodeId() {
        return selectedNodeId;
    }
}
