/*
 * Stand-in for the cluster management library's remote shell error (oracle.ops.mgmt.cluster), which
 * no registry serves.
 */
package oracle.ops.mgmt.cluster;

public class RemoteShellException extends Exception
{
    public RemoteShellException(String message)
    {
        super(message);
    }
}
