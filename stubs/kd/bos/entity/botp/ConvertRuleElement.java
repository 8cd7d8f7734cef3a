/* Host stand-in: a conversion rule; here only its run condition, the condition a source bill must meet. */
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private CRCondition runCondition;

    public CRCondition getRunCondition() {
        return runCondition;
    }

    public void setRunCondition(CRCondition runCondition) {
        this.runCondition = runCondition;
    }
}
