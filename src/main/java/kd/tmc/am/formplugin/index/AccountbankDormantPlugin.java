/*
 * A home-page widget for dormant accounts. It registers the labelap label for clicks and, when the
 * form's data is created, sets the label text to 10; the click handler reads the key of the
 * clicked control.
 */
package kd.tmc.am.formplugin.index;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 睡眠账户图标统计
 */
public class AccountbankDormantPlugin extends AbstractFormPlugin {

    /**标签控件 */
    private static final String LABELAP = "labelap";

    /**
     * 注册监听
     * @param e 事件对象.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 标签
        this.addClickListeners(LABELAP);
    }

    /**
     * 标签点击事件
     * @param evt 点击事件. {@link EventObject}.
     */
    @Override
    public void click(EventObject evt){
        super.click(evt);
    }

    /**
     * 创建数据监听
     * @param e 事件对象.
     */
    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);

        // 休眠账户
        Label label = this.getView().getControl(LABELAP);
        // The label always shows the fixed text "10"; nothing here reads account data.
        label.setText("10");
    }

}
