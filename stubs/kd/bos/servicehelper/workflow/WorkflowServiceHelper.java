// Stand-in of the host platform (kd.bos): a bill is in process while the host
// side has started a workflow for its id.
package kd.bos.servicehelper.workflow;

import java.util.HashSet;
import java.util.Set;

public class WorkflowServiceHelper {

    private static final Set<String> RUNNING = new HashSet<>();

    /** Host side: a workflow starts on a bill. */
    public static void start(Object billId) {
        RUNNING.add(billId.toString());
    }

    public static boolean inProcess(String billId) {
        return RUNNING.contains(billId);
    }
}
