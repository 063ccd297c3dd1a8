/*
 * Stand-in for the cluster management library's tracing (oracle.ops.mgmt.trace), which no registry
 * serves. Writes to stderr when the environment setting TRACE_LEVEL is a number above 0; silent by
 * default.
 */
package oracle.ops.mgmt.trace;

public class Trace
{
    private static final int s_level = readLevel();

    private static int readLevel()
    {
        try
        {
            return Integer.parseInt(System.getenv("TRACE_LEVEL"));
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static boolean isTraceEnabled()
    {
        return s_level > 0;
    }

    public static boolean isLevelEnabled(int level)
    {
        return s_level >= level;
    }

    public static void out(String message)
    {
        if (isTraceEnabled())
        {
            System.err.println("[" + Thread.currentThread().getName() + "] " + message);
        }
    }

    public static void out(Throwable t)
    {
        if (isTraceEnabled())
        {
            t.printStackTrace();
        }
    }
}
