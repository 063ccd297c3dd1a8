/*
 * Gathers the static helpers that commands and stages share. A setting comes from an environment
 * variable or from a properties file on the class path, which is loaded once and cached, and the
 * node list comes from the -n parameter. The free-space check runs one command per node through
 * GlobalHandler and merges the results into the caller's set. The fetch methods pull single tagged
 * values such as VALUE, VRES and EXEC out of executable output through GenericUtil.
 */
package oracle.ops.verification.framework.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import oracle.ops.mgmt.nativesystem.RuntimeExec;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.command.GetSpaceCommand;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalHandler;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.util.GenericUtil;

/**
 * Helpers for the verification: settings, locations, the run's node list, and the tagged output of
 * the remote verification executable.
 */
public class VerificationUtil implements VerificationConstants
{
    /**
     * The settings file shipped with the program, on the class path.
     */
    private static final String CONFIG_FILE = "cvu_config.properties";
    /**
     * The one file for remote execution; getCmd4RemExec and getCmdFiles4RemExec both return this
     * name.
     */
    private static final String CMD_REMEXEC = "remexec";
    private static final String CVU_SUBDIR = "cvu";

    /**
     * Loaded lazily by getConfig and kept for the life of the process; edits to the file after the
     * first read are not seen.
     */
    private static Properties s_config;
    private static String s_currentGroup;

    public static String fetchVerificationValue(String output)
    {
        // null when the output has no VALUE tag or its closing tag is missing.
        return GenericUtil.getValueByKey(output, "VALUE");
    }

    public static String fetchVerificationResult(String output)
    {
        return GenericUtil.getValueByKey(output, "VRES");
    }

    /**
     * True when the output's EXEC is 0, i.e. the executable could do the operation.
     */
    public static boolean fetchExecResult(String output)
    {
        // Compares with "0", so a missing or unclosed EXEC tag, or any other code, gives false.
        return "0".equals(GenericUtil.getValueByKey(output, "EXEC"));
    }

    public static String strArr2List(String[] strArr, String separator)
    {
        // E.g. {a, b} with "," gives "a,b"; an empty array gives an empty string.
        return String.join(separator, strArr);
    }

    public static String strArr2List(String[] strArr)
    {
        return strArr2List(strArr, ",");
    }

    public static String strArr2String(String[] strArr)
    {
        // One element per line, with no separator after the last element.
        return strArr2List(strArr, LSEP);
    }

    public static String getEnv(String name)
    {
        return System.getenv(name);
    }

    /**
     * The value of key in the settings file; with envFirst an environment variable of that name
     * wins.
     */
    public static String getConfiguredValue(String key, boolean envFirst)
    {
        // Only an unset variable falls through to the file; one set to an empty value is returned
        // as it is.
        if (envFirst && getEnv(key) != null)
        {
            return getEnv(key);
        }
        // null when the key is in neither place.
        return getConfig().getProperty(key);
    }

    private static synchronized Properties getConfig()
    {
        // Being synchronized, concurrent first callers load the file once and share the same
        // Properties.
        if (s_config == null)
        {
            s_config = new Properties();
            try (InputStream in = VerificationUtil.class.getClassLoader().getResourceAsStream(CONFIG_FILE))
            {
                s_config.load(in);
            }
            catch (IOException e)
            {
                // A read error is only traced and leaves the cached Properties empty, so every
                // later lookup from the file returns null.
                Trace.out(e);
            }
        }
        return s_config;
    }

    private static String withSeparator(String location)
    {
        // Appends the platform separator once; e.g. "/tmp/cv" becomes "/tmp/cv/" and "/tmp/cv/"
        // stays as it is.
        return location.endsWith(File.separator) ? location : location + File.separator;
    }

    /**
     * The location on the nodes where the verification places its files (setting CV_DESTLOC).
     */
    public static String getDestLoc()
    {
        // The environment is read on every call, so a changed CV_DESTLOC variable takes effect,
        // while the file value comes from the cache.
        return withSeparator(getConfiguredValue("CV_DESTLOC", true));
    }

    /**
     * The local folder that holds the remote verification executable (setting CV_SRCLOC).
     */
    public static String getSrcLoc()
    {
        return withSeparator(getConfiguredValue("CV_SRCLOC", true));
    }

    public static String getCVUSubDir()
    {
        return CVU_SUBDIR;
    }

    /**
     * This user's primary group.
     */
    public static synchronized String getCurrentGroup()
    {
        if (s_currentGroup == null)
        {
            // id -gn prints the name of the current group; the first output line is taken.
            RuntimeExec runtime = new RuntimeExec(new String[] { "id", "-gn" }, null, null);
            runtime.runCommand();
            // Empty output leaves the cache null, so the next call runs id again.
            s_currentGroup = runtime.getOutput().length > 0 ? runtime.getOutput()[0] : null;
        }
        return s_currentGroup;
    }

    public static String getCmd4RemExec()
    {
        return CMD_REMEXEC;
    }

    public static String[] getCmdFiles4RemExec()
    {
        return new String[] { CMD_REMEXEC };
    }

    public static MessageBundle getMessageBundle(String name)
    {
        return new MessageBundle(name);
    }

    /**
     * The nodes given with -n, separated by commas.
     */
    public static String[] getNodelist() throws NodelistNotFoundException
    {
        String nodes = null;
        try
        {
            // Missing initialization is only traced; it then ends in the same exception as a
            // missing -n.
            nodes = ParamManager.getInstance().getParamValue("-n");
        }
        catch (UninitializedParamManagerException e)
        {
            Trace.out(e.getMessage());
        }
        // An empty value, which a bare -n gets from ParamManager, is rejected too.
        if (nodes == null || nodes.length() == 0)
        {
            throw new NodelistNotFoundException("No node list given. Use -n node1,node2,...");
        }
        // Split on commas without trimming; e.g. "a,b" gives {a, b}, "a, b" gives {a, " b"}, and
        // trailing empty entries are dropped, so "a,b," also gives {a, b}.
        return nodes.split(",");
    }

    /**
     * True when the run has no node list, so commands act on this node directly.
     */
    public static boolean isLocalNodeOperation()
    {
        // The exception is the test, so this follows exactly the same -n rules as getNodelist.
        try
        {
            getNodelist();
            return false;
        }
        catch (NodelistNotFoundException e)
        {
            return true;
        }
    }

    /**
     * Checks the free space at the destination location on each node. The results go into
     * resultSet and the nodes into succNodes or failNodes; with report the failed nodes are printed
     * as a warning.
     */
    public static void checkDestLoc(String[] nodeList, ResultSet resultSet, Vector succNodes,
                                    Vector failNodes, boolean report)
    {
        VerificationCommand[] spaceCmds = new VerificationCommand[nodeList.length];
        for (int i = 0; i < nodeList.length; i++)
        {
            // Every command checks the same destination folder; the node order is kept.
            spaceCmds[i] = new GetSpaceCommand(nodeList[i], getDestLoc());
        }
        // A separate set keeps the split below to the space results alone, unaffected by failures
        // already in resultSet.
        ResultSet destLocResultSet = new ResultSet();
        new GlobalHandler().submit(spaceCmds, 0, destLocResultSet);
        // Merged by the worst-status rule, so a node that failed here stays failed in the caller's
        // set even if it passed before.
        resultSet.uploadResultSet(destLocResultSet);
        // Appended to the caller's vectors without clearing them.
        destLocResultSet.getSuccNodes(succNodes, failNodes);
        // The warning is printed only when requested and at least one node failed; the node list
        // prints whether or not -verbose was given.
        if (report && !failNodes.isEmpty())
        {
            ReportUtil.printWarning("The location " + getDestLoc() + " could not be checked on these nodes:");
            ReportUtil.sureprintNodelist(failNodes);
        }
    }
}
