// Stand-in of the host platform (kd.bos): calls to the client's controls.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
