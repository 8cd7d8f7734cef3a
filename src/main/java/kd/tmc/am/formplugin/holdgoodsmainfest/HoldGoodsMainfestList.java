/*
 * Restricts the pledged-goods list to organisations the current user is authorised for, both in
 * the rows it shows and in the choices offered by its organisation filter columns. setFilter adds
 * an org.id condition to the list query. filterColumnSetFilter adds an id condition to any filter
 * column bound to an org field. Both get the organisation ids from getCompanyId, which queries the
 * permission helper again on every call.
 */
package kd.tmc.am.formplugin.holdgoodsmainfest;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;

/**
 * 抵质押物信息表插件
 */
public class HoldGoodsMainfestList extends AbstractListPlugin {

	@Override
	public void filterColumnSetFilter(SetFilterEvent args) {
		super.filterColumnSetFilter(args);
		CommonFilterColumn filterCol = (CommonFilterColumn) args.getSource();
		// Only columns on org.* fields are narrowed; the filter here limits the column's own
		// organisation choices, so it uses id rather than org.id.
		if (StringUtils.startsWith(filterCol.getFieldName(), "org.")) {
			QFilter companyOrgFilter = new QFilter("id", "in", getCompanyId());
			args.getQFilters().add(companyOrgFilter);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
	}

	/**
	 * Looks up the bank organisations authorised for the current user, using the app id of the
	 * opened list and the am_holdgoods_use entity.
	 */
	private List<Long> getCompanyId() {
		String appId = this.getView().getFormShowParameter().getAppId();
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, "am_holdgoods_use", "47150e89000000ac");
		return authOrgIds;
	}

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// Filters the list rows themselves by their org field, so records of unauthorised
		// organisations never appear.
		QFilter companyOrgFilter = new QFilter("org.id", "in", getCompanyId());
		e.getQFilters().add(companyOrgFilter);
	}
}
