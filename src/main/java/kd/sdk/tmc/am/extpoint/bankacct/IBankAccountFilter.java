package kd.sdk.tmc.am.extpoint.bankacct;

import kd.bos.form.IFormView;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;

/**
 * 银行账户列表过滤扩展点：二次开发可增加过滤字段与默认过滤条件
 */
public interface IBankAccountFilter {

    /**
     * 增加自定义过滤字段
     */
    default void addIFilterColumn(FilterContainerInitArgs args, IFormView formView) {
    }

    /**
     * 设置默认过滤条件
     */
    default void setIFilters(SetFilterEvent e, IFormView formView) {
    }
}
