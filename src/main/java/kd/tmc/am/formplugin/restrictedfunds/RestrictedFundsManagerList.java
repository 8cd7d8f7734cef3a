package kd.tmc.am.formplugin.restrictedfunds;

import kd.tmc.fbp.formplugin.list.AbstractTmcDataBaseList;

/**
 * 受限资金管理列表
 */
public class RestrictedFundsManagerList extends AbstractTmcDataBaseList {
}
