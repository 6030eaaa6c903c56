// Stand-in of the host platform (kd.bos): an F7 list is about to be shown.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {

    private final String name;
    private final FormShowParameter formShowParameter;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, String name, FormShowParameter formShowParameter) {
        super(source);
        this.name = name;
        this.formShowParameter = formShowParameter;
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
