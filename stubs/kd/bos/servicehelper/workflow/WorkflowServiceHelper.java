/*
 * Host stand-in: the workflow engine's service. Its facts are the rows of wf_task in the store: the
 * tasks of a bill's process (businesskey = the bill's pk) in process order, each with its activity,
 * its assignee (bos_user) and whether it is handled.
 */
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {
    /** Per bill: the assignees of its tasks not yet handled, those who act on it next. */
    public static Map<String, List<Long>> getNextAssignees(List<String> businessKeys) {
        Map<String, List<Long>> out = new LinkedHashMap<>();
        QFilter pending = new QFilter("businesskey", "in", businessKeys).and(new QFilter("handled", "=", false));
        for (DynamicObject task : Store.get().query("wf_task", pending.toArray())) {
            out.computeIfAbsent(task.getString("businesskey"), k -> new ArrayList<>()).add(task.getLong("assignee"));
        }
        return out;
    }

    /** Shows the flowchart of the bill's process in the page: each activity with its assignee and state. */
    public static void viewFlowchart(String pageId, Object businessKey) {
        List<String> nodes = new ArrayList<>();
        for (DynamicObject task : Store.get().query("wf_task", new QFilter("businesskey", "=", String.valueOf(businessKey)).toArray())) {
            nodes.add(task.getString("activity") + " " + task.getString("assignee.name") + (task.getBoolean("handled") ? " handled" : " pending"));
        }
        Host.show("flowchart of bill " + businessKey + " in page " + pageId + ": " + (nodes.isEmpty() ? "no process" : String.join("; ", nodes)));
    }
}
