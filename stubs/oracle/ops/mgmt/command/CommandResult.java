/*
 * Stand-in for the cluster management library's command result (oracle.ops.mgmt.command), which no
 * registry serves. It parses the result text that NativeSystem returns: the exit code on the first
 * line, then the output lines (on failure, the error lines after them).
 */
package oracle.ops.mgmt.command;

import java.util.Arrays;

public class CommandResult
{
    private boolean m_status;
    private String[] m_resultString = new String[0];

    public CommandResult(String resultText)
    {
        if (resultText != null)
        {
            String[] lines = resultText.split("\n");
            m_status = lines[0].equals("0");
            m_resultString = Arrays.copyOfRange(lines, 1, lines.length);
        }
    }

    /**
     * True when the command exited with 0.
     */
    public boolean getStatus()
    {
        return m_status;
    }

    /**
     * The output lines; an empty array when there were none.
     */
    public String[] getResultString()
    {
        return m_resultString;
    }
}
