/*
 * Checked exception from getAllStrByTags when an opening tag has no closing tag; the message names
 * the tags and the index where the opening tag starts.
 */
package oracle.ops.verification.util;

/**
 * Thrown when a tagged value in command output cannot be parsed.
 */
public class ParsingException extends Exception
{
    public ParsingException(String message)
    {
        super(message);
    }
}
