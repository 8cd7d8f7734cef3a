package kd.tmc.am.formplugin.goods;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 持有物品信息 单据列表插件
 */
public class HoldGoodsInfoList extends AbstractListPlugin{
}
