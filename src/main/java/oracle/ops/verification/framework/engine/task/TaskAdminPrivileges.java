/*
 * Verifies a node privilege in two steps: an optional reachability pass narrows the node list,
 * then for "user_equiv" one CheckUserEquivCommand per remaining node runs through GlobalHandler.
 * Both steps write into the same result set, so an unreachable node keeps its failure and the task
 * passes only when every node passed both.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Vector;

import oracle.ops.verification.framework.command.CheckUserEquivCommand;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.global.GlobalHandler;

/**
 * Checks an administrative privilege on nodes. Privilege "user_equiv" checks user equivalence with
 * one CheckUserEquivCommand per node.
 */
public class TaskAdminPrivileges extends Task
{
    private String[] m_nodeList;
    private String m_privilege;
    private boolean m_checkNodeReach = true;

    public TaskAdminPrivileges(String[] nodeList, String privilege)
    {
        super(null, 1);
        m_nodeList = nodeList;
        m_privilege = privilege;
    }

    /**
     * When true (the default) the nodes' reachability is checked first, and the privilege only on
     * the reachable nodes.
     */
    public void setCheckNodeReach(boolean checkNodeReach)
    {
        m_checkNodeReach = checkNodeReach;
    }

    public boolean performTask()
    {
        String[] nodeList = m_nodeList;
        if (m_checkNodeReach)
        {
            // A separate connectivity task is run and its per-node results merged here, so a node
            // that cannot be reached is already recorded as 2 in this task's set.
            TaskNodeConnectivity taskNodeReach = new TaskNodeConnectivity(m_nodeList);
            taskNodeReach.setTaskType(1);
            taskNodeReach.perform();
            m_resultSet.uploadResultSet(taskNodeReach.getResultSet());
            Vector succNodes = new Vector();
            taskNodeReach.getResultSet().getSuccNodes(succNodes, new Vector());
            // Only reachable nodes go on; e.g. nodes a, b, c with b unreachable leave {a, c} for
            // the privilege check.
            nodeList = (String[]) succNodes.toArray(new String[succNodes.size()]);
        }
        // Any other privilege runs no command, so the result rests on reachability alone, or is
        // true from the empty set when the reachability check was switched off.
        if ("user_equiv".equals(m_privilege))
        {
            VerificationCommand[] userEquivCmds = new VerificationCommand[nodeList.length];
            for (int i = 0; i < nodeList.length; i++)
            {
                userEquivCmds[i] = new CheckUserEquivCommand(nodeList[i]);
            }
            // 0 gives one thread per command; submit waits for the commands and then records each
            // status under its node in m_resultSet.
            new GlobalHandler().submit(userEquivCmds, 0, m_resultSet);
        }
        // A node keeps its worst status across both steps, so a single failure on any node makes
        // this false.
        return m_resultSet.allSuccess();
    }
}
