/*
 * Finds where the verification's programs and data are. One path is the first folder in a fixed
 * list of X11 tool folders that contains xdpyinfo; the other is the software components file named
 * in the settings.
 */
package oracle.ops.verification.framework.config;

import java.io.File;

import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Locations of the data and programs that the verification uses.
 */
public class VDMUtil
{
    /**
     * Searched in this order, so the first folder holding xdpyinfo wins; each entry ends in "/" so
     * a caller can append a program name directly.
     */
    private static final String[] XCHECK_APP_DIRS = { "/usr/bin/", "/usr/X11R6/bin/", "/usr/openwin/bin/" };

    /**
     * The folder, with a trailing separator, that holds xdpyinfo; null when none does.
     */
    public static String getXCheckAppLoc()
    {
        for (int i = 0; i < XCHECK_APP_DIRS.length; i++)
        {
            // isFile rejects a directory or missing entry of that name; e.g. with only
            // /usr/openwin/bin/xdpyinfo present the result is "/usr/openwin/bin/".
            if (new File(XCHECK_APP_DIRS[i], "xdpyinfo").isFile())
            {
                return XCHECK_APP_DIRS[i];
            }
        }
        return null;
    }

    /**
     * The software components XML file (setting CV_SOFTWARE_CONFIG).
     */
    public static String getSoftwareConfigDataFilename()
    {
        // true lets an environment variable of the same name override the settings file; the
        // result is null when neither defines it.
        return VerificationUtil.getConfiguredValue("CV_SOFTWARE_CONFIG", true);
    }
}
