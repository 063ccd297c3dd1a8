/*
 * Base for verification work over nodes: perform runs the subclass's performTask, then takes the
 * task out of its handler's active set. The outcome stays readable per node through getResultSet,
 * and the completion action is only stored here for the handler to read.
 */
package oracle.ops.verification.framework.engine.task;

import oracle.ops.verification.framework.engine.ResultSet;

/**
 * A unit of verification work over nodes. Its results are recorded per node in m_resultSet.
 */
public abstract class Task
{
    private MultiTaskHandler m_multiTaskHandler;
    private int m_actionOnCompletion;
    /**
     * Each task starts with its own empty set; subclasses add node results to it.
     */
    protected ResultSet m_resultSet = new ResultSet();

    /**
     * @param actionOnCompletion what the handler does after the task: 2 aborts on a failed task,
     *        3 asks actionOnTaskError, 4 asks actionOnTaskCompletion
     */
    public Task(MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        m_multiTaskHandler = multiTaskHandler;
        m_actionOnCompletion = actionOnCompletion;
    }

    /**
     * Performs the task, then removes it from its handler's current task set.
     */
    public boolean perform()
    {
        // Removal follows only a normal return; if performTask throws, the task stays in the
        // handler's set.
        boolean result = performTask();
        // A null handler, as TaskAdminPrivileges and TaskNodeConnectivity pass, simply skips the
        // removal.
        if (m_multiTaskHandler != null)
        {
            m_multiTaskHandler.removeFromCurrentTaskSet(this);
        }
        return result;
    }

    public abstract boolean performTask();

    public ResultSet getResultSet()
    {
        return m_resultSet;
    }

    public int getActionOnCompletion()
    {
        return m_actionOnCompletion;
    }
}
