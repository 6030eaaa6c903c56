// Stand-in of the host platform (kd.bos): a field of an entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
