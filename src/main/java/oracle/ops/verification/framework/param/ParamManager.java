/*
 * Holds one parsed copy of the command line for the whole run: init replaces a static instance,
 * and getInstance hands it out or throws until init has been called. Lookups use the option name
 * with its dash, such as "-n".
 */
package oracle.ops.verification.framework.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the run's command-line parameters. The start hands them over with init().
 */
public class ParamManager
{
    private static ParamManager s_instance;

    private Map m_params = new HashMap();

    /**
     * Each "-name" takes the argument after it as its value, unless that starts with "-" too; a
     * "-name" without a value, such as "-verbose", gets "".
     */
    private ParamManager(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].startsWith("-"))
            {
                boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
                // ++i consumes the value so it is not read again as an argument; e.g. -n a,b
                // -verbose -home /x gives -n=a,b, -verbose="" and -home=/x. Stray words that are
                // neither option nor value are ignored, and a repeated option keeps its last
                // value.
                m_params.put(args[i], hasValue ? args[++i] : "");
            }
        }
    }

    public static synchronized void init(String[] args)
    {
        // Calling init again replaces the earlier parameters for every later caller.
        s_instance = new ParamManager(args);
    }

    public static synchronized ParamManager getInstance() throws UninitializedParamManagerException
    {
        if (s_instance == null)
        {
            throw new UninitializedParamManagerException("The parameters have not been initialized.");
        }
        return s_instance;
    }

    /**
     * The value of the parameter, e.g. "-n"; null when it was not given.
     */
    public String getParamValue(String name)
    {
        return (String) m_params.get(name);
    }
}
