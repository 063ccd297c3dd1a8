/*
 * Probes nodes for reachability with InetAddress.isReachable and records 1 or 2 per node in the
 * task's result set. setTaskType(1) must come before perform; with any other type the loop records
 * nothing and the empty set makes the task return true.
 */
package oracle.ops.verification.framework.engine.task;

import java.io.IOException;
import java.net.InetAddress;

import oracle.ops.mgmt.trace.Trace;

/**
 * Checks the connectivity of nodes. Task type 1 checks that each node is reachable.
 */
public class TaskNodeConnectivity extends Task
{
    /**
     * Per-node wait in milliseconds; nodes are probed one after another, so ten unreachable nodes
     * can take about 30 seconds.
     */
    private static final int REACH_TIMEOUT_MS = 3000;

    private String[] m_nodeList;
    private int m_taskType;

    public TaskNodeConnectivity(String[] nodeList)
    {
        super(null, 1);
        m_nodeList = nodeList;
    }

    public void setTaskType(int taskType)
    {
        m_taskType = taskType;
    }

    /**
     * For type 1 each node gets 1 when it is reachable, else 2. True when every node passed.
     */
    public boolean performTask()
    {
        for (int i = 0; m_taskType == 1 && i < m_nodeList.length; i++)
        {
            boolean reachable = false;
            try
            {
                // A name that does not resolve throws UnknownHostException, an IOException, which
                // is caught below and leaves reachable false, so that node gets 2 and the loop
                // goes on.
                reachable = InetAddress.getByName(m_nodeList[i]).isReachable(REACH_TIMEOUT_MS);
            }
            catch (IOException e)
            {
                Trace.out(e);
            }
            Trace.out("Node " + m_nodeList[i] + " reachable: " + reachable);
            m_resultSet.addResult(m_nodeList[i], reachable ? 1 : 2);
        }
        return m_resultSet.allSuccess();
    }
}
