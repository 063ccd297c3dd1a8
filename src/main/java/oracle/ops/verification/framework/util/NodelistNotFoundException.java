/*
 * Checked exception from getNodelist when -n is absent or empty; isLocalNodeOperation turns it
 * into a local run.
 */
package oracle.ops.verification.framework.util;

/**
 * Thrown when the run has no node list.
 */
public class NodelistNotFoundException extends Exception
{
    public NodelistNotFoundException(String message)
    {
        super(message);
    }
}
