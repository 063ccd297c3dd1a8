/*
 * Extracts values wrapped in <TAG>...</TAG> from command output by plain index searches; tags are
 * matched case-sensitively and are neither nested nor escaped.
 */
package oracle.ops.verification.util;

import java.util.Vector;

/**
 * Reads values tagged as <TAG>value</TAG> out of command output.
 */
public class GenericUtil
{
    /**
     * Every text between <tag> and </tag>, in order. An opening tag that is never closed throws.
     */
    public static Vector getAllStrByTags(String str, String tag) throws ParsingException
    {
        Vector values = new Vector();
        String openTag = "<" + tag + ">";
        String closeTag = "</" + tag + ">";
        int start = str.indexOf(openTag);
        while (start != -1)
        {
            // The close tag is searched from the end of the open tag, so "<A></A>" gives "" and
            // never a negative length.
            int end = str.indexOf(closeTag, start + openTag.length());
            if (end == -1)
            {
                throw new ParsingException("No " + closeTag + " for the " + openTag + " at " + start);
            }
            values.add(str.substring(start + openTag.length(), end));
            // Resumes after the close tag; e.g. "<V>1</V>x<V>2</V>" with tag "V" gives {"1", "2"}.
            start = str.indexOf(openTag, end + closeTag.length());
        }
        return values;
    }

    /**
     * The text between the first <key> and the </key> after it; null when either is missing.
     */
    public static String getValueByKey(String str, String key)
    {
        String openTag = "<" + key + ">";
        int start = str.indexOf(openTag);
        // Only the first open tag counts, and a second open tag before the close stays inside the
        // value; e.g. "<EXEC>0</EXEC>" with key "EXEC" gives "0".
        int end = start == -1 ? -1 : str.indexOf("</" + key + ">", start + openTag.length());
        return end == -1 ? null : str.substring(start + openTag.length(), end);
    }
}
