/*
 * Builds one copy or delete command per node and hands the array to GlobalHandler, which runs them
 * in parallel and files each command's status under its node in the caller's result set.
 */
package oracle.ops.verification.framework.global;

import oracle.ops.verification.framework.command.CopyFileCommand;
import oracle.ops.verification.framework.command.DeleteFileCommand;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ResultSet;

/**
 * File operations on many nodes at once; each node's status goes into the given ResultSet.
 */
public class GlobalExecution
{
    /**
     * Copies the local file src to dst on every node.
     */
    public void copyFile(String[] nodeList, String src, String dst, ResultSet resultSet)
    {
        // Commands keep the node order; an empty node list builds no command and leaves resultSet
        // unchanged.
        VerificationCommand[] cmdArr = new VerificationCommand[nodeList.length];
        for (int i = 0; i < nodeList.length; i++)
        {
            cmdArr[i] = new CopyFileCommand(nodeList[i], src, dst);
        }
        // Results are merged by the worst-status rule, so a set reused across calls keeps a node's
        // earlier failure.
        new GlobalHandler().submit(cmdArr, 0, resultSet);
    }

    public void deleteFile(String[] nodeList, String file, ResultSet resultSet)
    {
        VerificationCommand[] cmdArr = new VerificationCommand[nodeList.length];
        for (int i = 0; i < nodeList.length; i++)
        {
            cmdArr[i] = new DeleteFileCommand(nodeList[i], file);
        }
        new GlobalHandler().submit(cmdArr, 0, resultSet);
    }
}
