/*
 * Host stand-in: a base-data control plug-in, named by an entity's metadata ("ctrlplugins"). The
 * host asks it before the managing org of a row changes; a refusal comes back per target org.
 */
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBaseDataCtrlPlugin {
    Map<Long, String> orgPermChangeCheck(List<Long> orgIds, DynamicObject dataEntity);
}
