/*
 * Collects what one command produced: the command appends trace, error and result entries as it
 * runs and sets one status, which GlobalHandler later files under the command's node in a
 * ResultSet.
 */
package oracle.ops.verification.framework.engine;

import java.util.Vector;

/**
 * The outcome of one command: its status (1 passed, 2 could not be done, 3 check failed, 4
 * warning), trace and error texts, and what the command found.
 */
public class Result
{
    /**
     * 0 until setStatus is called; ResultSet ranks 0 lowest, so an unset status never outweighs a
     * real one.
     */
    private int m_status;
    private Vector m_traceInfo = new Vector();
    private Vector m_errorInfo = new Vector();
    private Vector m_resultInfo = new Vector();

    public void addTraceInfo(String traceInfo)
    {
        m_traceInfo.add(traceInfo);
    }

    public void addErrorInfo(String errorInfo)
    {
        m_errorInfo.add(errorInfo);
    }

    public void addResultInfo(Object resultInfo)
    {
        m_resultInfo.add(resultInfo);
    }

    public Vector getResultInfo()
    {
        // Returns the live vector, not a copy; callers such as the tests read entries by index in
        // the order they were added.
        return m_resultInfo;
    }

    public void setStatus(int status)
    {
        m_status = status;
    }

    public int getStatus()
    {
        return m_status;
    }
}
