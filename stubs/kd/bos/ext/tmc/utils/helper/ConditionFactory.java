/*
 * Framework replacement: prepares a conversion-rule context before its conditions are compiled. The
 * host's condition compiler needs nothing beyond the source type and the rule that the caller sets,
 * so there is nothing to prepare here.
 */
package kd.bos.ext.tmc.utils.helper;

import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.SingleRuleContext;

public class ConditionFactory {
    public void init(ConvertContext context, SingleRuleContext ruleContext) {
    }
}
