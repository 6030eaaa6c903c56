// Stand-in of the host platform (kd.bos): an operation run by its key.
package kd.bos.entity.operate;

public class Donothing {

    private final String operateKey;

    public Donothing(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
