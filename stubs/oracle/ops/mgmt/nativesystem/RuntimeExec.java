/*
 * Stand-in for the cluster management library's process runner (oracle.ops.mgmt.nativesystem),
 * which no registry serves: runs a process and keeps its exit code, output and error lines.
 */
package oracle.ops.mgmt.nativesystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class RuntimeExec
{
    private String[] m_cmdArr;
    private String[] m_env;
    private File m_dir;
    private String[] m_output = new String[0];
    private String[] m_error = new String[0];

    /**
     * env holds NAME=value entries added to this process's environment; null adds none.
     */
    public RuntimeExec(String[] cmdArr, String[] env, File dir)
    {
        m_cmdArr = cmdArr;
        m_env = env;
        m_dir = dir;
    }

    /**
     * Runs the command and waits for it. Returns its exit code, or -1 when it could not be
     * started, with the reason as the error line.
     */
    public int runCommand()
    {
        ProcessBuilder builder = new ProcessBuilder(m_cmdArr).directory(m_dir);
        for (int i = 0; m_env != null && i < m_env.length; i++)
        {
            int eq = m_env[i].indexOf('=');
            builder.environment().put(m_env[i].substring(0, eq), m_env[i].substring(eq + 1));
        }
        try
        {
            final Process process = builder.start();
            process.getOutputStream().close();
            final String[][] error = new String[1][];
            Thread errorReader = new Thread()
            {
                public void run()
                {
                    error[0] = readLines(process.getErrorStream());
                }
            };
            errorReader.start();
            m_output = readLines(process.getInputStream());
            errorReader.join();
            m_error = error[0];
            return process.waitFor();
        }
        catch (IOException | InterruptedException e)
        {
            m_error = new String[] { e.toString() };
            return -1;
        }
    }

    public String[] getOutput()
    {
        return m_output;
    }

    public String[] getError()
    {
        return m_error;
    }

    private static String[] readLines(InputStream in)
    {
        List lines = new ArrayList();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                lines.add(line);
            }
        }
        catch (IOException e)
        {
            lines.add(e.toString());
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }
}
