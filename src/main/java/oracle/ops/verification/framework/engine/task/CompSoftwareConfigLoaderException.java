/*
 * Checked exception for a software components file that cannot be read or parsed; it carries a
 * message only, no cause.
 */
package oracle.ops.verification.framework.engine.task;

/**
 * Thrown when the software components file cannot be read or parsed.
 */
public class CompSoftwareConfigLoaderException extends Exception
{
    public CompSoftwareConfigLoaderException(String message)
    {
        super(message);
    }
}
