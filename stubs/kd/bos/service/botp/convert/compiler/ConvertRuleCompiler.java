/* Host stand-in: compiles the parts of a conversion rule; here its run condition, on the source bill's fields. */
package kd.bos.service.botp.convert.compiler;

import kd.bos.service.botp.convert.SingleRuleContext;

public class ConvertRuleCompiler {
    private final SingleRuleContext ruleContext;

    public ConvertRuleCompiler(SingleRuleContext ruleContext) {
        this.ruleContext = ruleContext;
    }

    public CRConditionCompiler compileRunCondition() {
        return new CRConditionCompiler(ruleContext.getContext().getSourceMainType(), ruleContext.getRule().getRunCondition());
    }
}
