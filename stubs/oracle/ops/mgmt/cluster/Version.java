/*
 * Stand-in for the cluster management library's software version (oracle.ops.mgmt.cluster), which
 * no registry serves. It stands for the current version; nothing reads from it.
 */
package oracle.ops.mgmt.cluster;

public class Version
{
    public Version()
    {
    }
}
