/* Host stand-in: the view of an open form, as plug-ins see it. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    <T extends FormShowParameter> T getFormShowParameter();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void showErrorNotification(String message);
}
