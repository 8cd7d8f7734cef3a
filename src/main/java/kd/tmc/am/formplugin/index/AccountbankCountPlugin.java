/*
 * A home-page card that lists bank accounts opened within the last N months, where N is the
 * paymode field. Only accounts of companies the user is authorised for are listed. fetchData runs
 * when the form is created and whenever paymode changes. It replaces the list's filters, installs
 * a package-data listener that turns each row's bank.logo cell into a card background image URL,
 * and refreshes the list. Clicking an account number opens that account in view mode in a new tab.
 */
package kd.tmc.am.formplugin.index;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账号总数插件
 */
public class AccountbankCountPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    /**
     * 监听
     * @param e 事件对象.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BillList billList = (BillList) this.getControl("billlistap");
        // 增加超链接监听
        billList.addHyperClickListener(this);
    }

    /**
     * 属性值改变监听
     * @param e 结果事件参数对象{@link PropertyChangedArgs}.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Only a change to paymode reloads the list; other fields do not affect the query.
        if ("paymode".equals(key)){
            // 过滤数据
            this.fetchData();
        }

    }

    /**
     * 新建事件监听
     * @param e 事件对象.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 初始化加载
        fetchData();
    }

    /**
     * 数据过滤
     */
    private void fetchData() {
        // 当前时间
        Date today = new Date();
        // 按月查询
        String paymode = (String)this.getModel().getValue("paymode");

        // 减去paymode月份的日期
        Date lastDay = DateUtils.getLastMonth(today, Integer.parseInt(paymode));

        // 打开日期范围
        QFilter todayQFilter = new QFilter("opendate", "<=", today);
        // Both bounds are inclusive. For example, paymode "3" keeps accounts opened between three
        // months ago and now.
        QFilter lastDayQFilter = new QFilter("opendate", ">=", lastDay);
        QFilter dateQFilter = todayQFilter.and(lastDayQFilter);
        String appId = this.getView().getFormShowParameter().getAppId();

        RequestContext context = RequestContext.get();
        // 查询有数据权限的组织
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(context.getUserId()), appId, "am_accountbank", "47150e89000000ac");
        BillList billList = (BillList) this.getControl("billlistap");
        List<QFilter> filters = new ArrayList<>();
        filters.add(dateQFilter);
        filters.add(new QFilter("company.id", "in", comIdList));

        FilterParameter filterParameter = billList.getFilterParameter();
        // Setting the filters replaces the earlier list rather than adding to it, so repeated
        // paymode changes do not stack date ranges.
        filterParameter.setQFilters(filters);

        // 设置卡片背景图
        setCardBackground(billList);

        // Redraws the list so the new filters and the background listener take effect.
        this.getView().updateView("billlistap");
    }

    /**
     *  设置卡片背景图
     * @param billList 账户列表
     */
    private void setCardBackground(BillList billList){
        // 银行编码与图片编号对应关系
        Map<String, String> bankImgMap = this.getBankImgMap();
        // 银行类别编码与图片编号对应关系，轮询使用
        Map<String, String> otherBankMap = new HashMap<>(8);
        // 银行类别编码，机构类型
        String[] bankInfo = new String[]{null, null};
        // 轮询数
        int[] turnNum = new int[1];
        // The state is held in arrays because the lambda can capture only effectively final
        // locals. The arrays are shared by every cell callback.
        turnNum[0] = 1;
        // Within a row, bank.bank_cate.number and finorgtype must be packaged before bank.logo,
        // since the logo cell reads what those cells stored.
        billList.addPackageDataListener(evt -> {
            if(evt.getSource() instanceof ColumnDesc){
                ColumnDesc columnDesc = (ColumnDesc) evt.getSource();
                if("bank.bank_cate.number".equals(columnDesc.getKey())){
                    bankInfo[0] = (String) evt.getFormatValue();
                }
                if("finorgtype".equals(columnDesc.getKey())){
                    bankInfo[1] = (String) evt.getFormatValue();
                }
                if("bank.logo".equals(columnDesc.getKey())){
                    String path = null;
                    // With no bank category the institution type picks the image. If both are
                    // empty, path stays null and the default image is used.
                    if(EmptyUtil.isEmpty(bankInfo[0])){
                        if(EmptyUtil.isNoEmpty(bankInfo[1])){
                            int finOrgTypeValue = Integer.parseInt(bankInfo[1]);
                            // 机构类型超出1~7时换算图片编号
                            if(finOrgTypeValue < 1 || finOrgTypeValue > 7 ){
                                finOrgTypeValue = Math.abs(finOrgTypeValue - 7);
                            }
                            path = finOrgTypeValue + "_";
                        }
                    } else {
                        if(bankImgMap.containsKey(bankInfo[0])){
                            path = bankImgMap.get(bankInfo[0]);
                        } else {
                            if(otherBankMap.containsKey(bankInfo[0])){
                                path = otherBankMap.get(bankInfo[0]);
                            } else {
                                // 轮询数，取余数（1~7）
                                path = (turnNum[0]++) + "_";
                                otherBankMap.put(bankInfo[0], path);
                                if (turnNum[0] > 7) {
                                    turnNum[0] = 1;
                                }
                            }
                        }
                    }
                    // 获取完整路径
                    String realPath = getRealPath(path);
                    evt.setFormatValue(realPath);
                    // Both values are reset after each logo cell so the next row does not inherit
                    // this row's bank data.
                    bankInfo[0] = null;
                    bankInfo[1] = null;
                }
            }
        });
    }

    /**
     * Reads the finorgimg rows of cas_settingmapper as a key-to-value map. A duplicate key keeps
     * the later row.
     */
    private Map<String, String> getBankImgMap() {
        // 银行编码与图片编号对应关系
        DynamicObjectCollection settings = QueryServiceHelper.query("cas_settingmapper", "type,key,value",
                new QFilter("type", "=", "finorgimg").toArray());
        Map<String, String> bankImgMap = settings.stream().collect(Collectors.toMap(setting -> setting.getString("key"), setting -> setting.getString("value"), (o1, o2) -> o2));
        return bankImgMap;
    }

    /**
     * 超链接点击监听
     * @param evt 点击事件. {@link HyperLinkClickEvent}.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        // Only the account number column opens a form; links in other columns are ignored.
        if(StringUtils.equals("bankaccountnumber", evt.getFieldName())){
            BillList billList = (BillList) this.getControl("billlistap");
            ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId("am_accountbank");
            showParameter.setCaption(ResManager.loadKDString("银行账户", "AccountbankCountPlugin_0", "tmc-am-formplugin", new Object[0]));
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.getOpenStyle().setTargetKey("_submaintab_");
            showParameter.setParentPageId(this.getView().getPageId());
            showParameter.setPkId(currentSelectedRowInfo.getPrimaryKeyValue());
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 获取背景图完整路径
     * @param relativePath 相对路径
     * @return 完整路径
     */
    private String getRealPath(String relativePath) {
        String defaultPath = "/images/pc/cardbackgroundv2/bankcard_international_01_390_202.png";
        // A null path gives the default image. A value that is not two characters long is used as
        // a full relative path. A two-character code such as "3_" replaces "1_" in the default
        // name, giving bankcard_international_03_390_202.png.
        String bkImg = relativePath == null ? defaultPath
                : relativePath.length() != 2 ? relativePath
                : defaultPath.replace("1_", relativePath);
        String rootUrl = UrlService.getDomainContextUrl();
        // The trailing slash is removed because the image path already starts with one.
        if (rootUrl.endsWith("/")) {
            rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
        }
        return rootUrl + bkImg;
    }
}
