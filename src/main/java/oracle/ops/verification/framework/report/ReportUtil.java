/*
 * Prints the report lines to standard output: errors and warnings get a prefix, node lists are
 * indented two spaces, and only writeRecord depends on the parameters, through isVerbose. Nothing
 * is buffered here, so lines appear in call order.
 */
package oracle.ops.verification.framework.report;

import java.util.Vector;

import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;

/**
 * Writes the verification report to stdout. The "sure" methods always write; writeRecord only
 * when the run is verbose.
 */
public class ReportUtil
{
    public static final String COMPONENT = "Component";
    public static final String NODENAME = "Node Name";

    public static void printError(String message)
    {
        System.out.println("ERROR: " + message);
    }

    public static void printWarning(String message)
    {
        System.out.println("WARNING: " + message);
    }

    public static void sureprintln(String message)
    {
        System.out.println(message);
    }

    public static void sureblankln()
    {
        System.out.println();
    }

    public static void surewriteRecord(String record)
    {
        System.out.println(record);
    }

    public static void writeRecord(String record)
    {
        // Drops the record silently when -verbose was not given or the parameters were never
        // initialized.
        if (isVerbose())
        {
            System.out.println(record);
        }
    }

    public static void sureprintNodelist(Vector nodes)
    {
        for (int i = 0; i < nodes.size(); i++)
        {
            System.out.println("  " + nodes.get(i));
        }
    }

    /**
     * True when the run was given -verbose.
     */
    public static boolean isVerbose()
    {
        try
        {
            // Presence decides: ParamManager stores "" for a bare -verbose, which is not null.
            return ParamManager.getInstance().getParamValue("-verbose") != null;
        }
        catch (UninitializedParamManagerException e)
        {
            // Before ParamManager.init the run is treated as not verbose rather than failing.
            return false;
        }
    }
}
