// Stand-in of the host platform (kd.bos): a field's value changed.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropertyChangedArgs extends EventObject {

    private final String name;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(Object source, String name, ChangeData... changeSet) {
        super(source);
        this.name = name;
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return () -> name;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
