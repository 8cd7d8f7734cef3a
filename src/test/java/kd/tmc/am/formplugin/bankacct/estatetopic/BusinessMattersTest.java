/*
 * Checks the change-field combo of the business-matters form on the change example data. Each
 * ComboItem's string form is "key=caption". A set is compared, so the order of the items does not
 * matter, but every configured account field must appear with exactly this caption.
 */
package kd.tmc.am.formplugin.bankacct.estatetopic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.field.ComboItem;
import kd.tmc.am.formplugin.HostTest;

class BusinessMattersTest extends HostTest {
    @Test
    @SuppressWarnings("unchecked")
    void changeFieldOffersTheConfiguredAccountFieldsWithTheirCaptions() {
        data("examples/change.json");
        run("open am_businessmatters new");
        Set<String> items = ((List<ComboItem>) view().state("changefield").get("comboitems")).stream().map(String::valueOf).collect(Collectors.toSet());
        assertEquals(Set.of("acctname=账户名称", "acctstyle=账户类别", "opendate=开户日期", "isdefaultpay=默认付款户", "acctproperty=账户用途",
                "currency=币别", "acctmanageamt=账户管理费金额", "bankinterface=银企接口", "relatedsettleacct=关联结算账户",
                "settlementtype=结算方式", "managecurrency=账户管理费币种"), items);
    }
}
