/*
 * Merges per-node statuses so that each node, and the set as a whole, shows the worst outcome
 * reported for it. addResult ranks statuses through severity and keeps the higher one, and
 * uploadResultSet folds another set in by the same rule. getSuccNodes, allSuccess and anySuccess
 * then split the nodes by whether their kept status counts as success. Every update goes through
 * the synchronized single-node addResult, so several command threads may report at once.
 */
package oracle.ops.verification.framework.engine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A status per node. A node keeps its worst status (2 over 3 over 4 over 1); the set's status is
 * its worst node's. Statuses 1 and 4 count as success.
 */
public class ResultSet
{
    /**
     * Insertion-ordered, so getSuccNodes lists nodes in the order their first result arrived; a
     * later, worse result replaces the value without moving the node.
     */
    private Map m_nodeStatus = new LinkedHashMap();

    /**
     * Ranks statuses 1 -> 1, 4 -> 2, 3 -> 3, 2 -> 4; any other value, including the initial 0,
     * ranks 0 and therefore never replaces a status already kept.
     */
    private static int severity(int status)
    {
        switch (status)
        {
        case 1:
            return 1;
        case 4:
            return 2;
        case 3:
            return 3;
        case 2:
            return 4;
        default:
            return 0;
        }
    }

    private static boolean isSuccess(int status)
    {
        return status == 1 || status == 4;
    }

    public synchronized void addResult(String node, int status)
    {
        Integer old = (Integer) m_nodeStatus.get(node);
        // A node's first result is always stored; later ones only when strictly more severe. E.g.
        // results 4, then 1, then 3 leave 3, since 1 ranks below 4 and 3 above it. A repeated
        // status changes nothing.
        if (old == null || severity(status) > severity(old.intValue()))
        {
            m_nodeStatus.put(node, Integer.valueOf(status));
        }
    }

    public void addResult(String[] nodes, int status)
    {
        for (int i = 0; i < nodes.length; i++)
        {
            addResult(nodes[i], status);
        }
    }

    public void uploadResultSet(ResultSet resultSet)
    {
        // Works from a copy taken under the other set's lock, so the two sets' locks are never
        // held together and the other set may keep changing while this one is updated.
        Map statuses = resultSet.snapshot();
        for (Iterator it = statuses.keySet().iterator(); it.hasNext();)
        {
            String node = (String) it.next();
            addResult(node, ((Integer) statuses.get(node)).intValue());
        }
    }

    private synchronized Map snapshot()
    {
        return new LinkedHashMap(m_nodeStatus);
    }

    /**
     * Adds the nodes that succeeded to succNodes and the others to failNodes.
     */
    public synchronized void getSuccNodes(Vector succNodes, Vector failNodes)
    {
        // Both vectors are appended to, not cleared, so callers pass empty ones to get only this
        // set's nodes.
        for (Iterator it = m_nodeStatus.keySet().iterator(); it.hasNext();)
        {
            String node = (String) it.next();
            if (isSuccess(((Integer) m_nodeStatus.get(node)).intValue()))
            {
                succNodes.add(node);
            }
            else
            {
                failNodes.add(node);
            }
        }
    }

    /**
     * The worst status of any node; 0 when no node has a result.
     */
    public synchronized int getStatus()
    {
        // Starts at 0, which ranks lowest, so an empty set returns 0 and any recorded status
        // replaces it; e.g. nodes at 1, 4 and 1 give 4.
        int status = 0;
        for (Iterator it = m_nodeStatus.values().iterator(); it.hasNext();)
        {
            int nodeStatus = ((Integer) it.next()).intValue();
            if (severity(nodeStatus) > severity(status))
            {
                status = nodeStatus;
            }
        }
        return status;
    }

    /**
     * True for an empty set, since no node lands in failNodes.
     */
    public synchronized boolean allSuccess()
    {
        Vector succNodes = new Vector();
        Vector failNodes = new Vector();
        getSuccNodes(succNodes, failNodes);
        return failNodes.isEmpty();
    }

    /**
     * False for an empty set, since no node lands in succNodes.
     */
    public synchronized boolean anySuccess()
    {
        Vector succNodes = new Vector();
        getSuccNodes(succNodes, new Vector());
        return !succNodes.isEmpty();
    }
}
