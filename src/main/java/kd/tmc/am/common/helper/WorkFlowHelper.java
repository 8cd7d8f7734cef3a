/*
 * Resolves the next approvers of bills in workflow into display names.
 */
package kd.tmc.am.common.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * 工作流帮助类
 */
public class WorkFlowHelper {

    /**
     * 下一处理人：单据id -> 流程中待处理任务的处理人名称（多人以逗号分隔），无待处理任务的单据不在其中
     * @param billIds 单据id
     * @return Map<String, String>
     */
    public static Map<String, String> getNextAuditors(List<String> billIds) {
        Map<String, List<Long>> assignees = WorkflowServiceHelper.getNextAssignees(billIds);
        // User ids from all bills are collected first, so every name is fetched in one bos_user
        // query instead of one query per bill.
        Set<Long> userIds = assignees.values().stream().flatMap(List::stream).collect(Collectors.toSet());
        Map<Long, String> names = new HashMap<>(userIds.size());
        // Users missing from bos_user are absent from the name map.
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,name", new QFilter("id", "in", userIds).toArray())) {
            names.put(user.getLong("id"), user.getString("name"));
        }
        Map<String, String> auditors = new HashMap<>(assignees.size());
        assignees.forEach((billId, ids) -> auditors.put(billId,
                ids.stream().map(names::get).filter(Objects::nonNull).distinct().collect(Collectors.joining(","))));
        return auditors;
    }
}
