// Stand-in of the host platform (kd.bos): the view of an open form.
package kd.bos.form;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    <T> T getService(Class<T> type);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    /** Row -1 stands for the whole control. */
    void setEnable(Boolean enabled, int row, String... keys);

    void invokeOperation(String operateKey, OperateOption option);

    void updateView();

    void updateView(String key);

    void close();
}
