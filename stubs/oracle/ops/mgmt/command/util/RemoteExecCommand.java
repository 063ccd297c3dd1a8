/*
 * Stand-in for the cluster management library's remote command (oracle.ops.mgmt.command.util),
 * which no registry serves. execute() places the command files from the source location into the
 * destination location's subdirectory on the node, then runs the command there: directly when the
 * operation is local, else through the remote shell.
 */
package oracle.ops.mgmt.command.util;

import java.io.File;

import oracle.ops.mgmt.cluster.RemoteShellException;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.trace.Trace;

public class RemoteExecCommand
{
    protected CommandResult commandResult = new CommandResult(null);
    protected String m_node;
    protected String[] m_args;
    protected NativeSystem nativeSystem = new NativeSystem();

    private String m_cmd;
    private String[] m_env;
    private boolean m_isLocal;
    private String[] m_cmdFiles;
    private String m_srcLoc;
    private String m_destLoc;
    private String m_subDir = "";
    private String m_group;

    public RemoteExecCommand(String cmd, String[] args, String[] env, String node, boolean isLocal,
                             String[] cmdFiles, String srcLoc, String destLoc)
    {
        m_cmd = cmd;
        m_args = args;
        m_env = env;
        m_node = node;
        m_isLocal = isLocal;
        m_cmdFiles = cmdFiles;
        m_srcLoc = srcLoc;
        m_destLoc = destLoc;
    }

    /**
     * The command files go into this subdirectory of the destination location, given this group.
     */
    public void setSubDirAndGroup(String subDir, String group)
    {
        m_subDir = subDir;
        m_group = group;
    }

    public void setArgs(String[] args)
    {
        m_args = args;
    }

    public boolean execute()
    {
        String node = m_isLocal ? "localnode" : m_node;
        try
        {
            if (m_cmdFiles != null)
            {
                String dir = m_destLoc + m_subDir;
                commandResult = new CommandResult(nativeSystem.runOnNode(node, "mkdir -p " +
                    NativeSystem.quote(dir) + " && chgrp " + NativeSystem.quote(m_group) + " " +
                    NativeSystem.quote(dir), null));
                for (int i = 0; commandResult.getStatus() && i < m_cmdFiles.length; i++)
                {
                    commandResult = new CommandResult(nativeSystem.copyFile("localnode",
                        new File(m_srcLoc, m_cmdFiles[i]).getPath(), node,
                        dir + File.separator + m_cmdFiles[i]));
                }
                if (!commandResult.getStatus())
                {
                    return false;
                }
            }
            StringBuffer command = new StringBuffer(NativeSystem.quote(m_cmd));
            for (int i = 0; m_args != null && i < m_args.length; i++)
            {
                command.append(' ').append(NativeSystem.quote(m_args[i]));
            }
            commandResult = new CommandResult(nativeSystem.runOnNode(node, command.toString(), m_env));
        }
        catch (RemoteShellException e)
        {
            Trace.out(e);
            commandResult = new CommandResult(null);
        }
        return commandResult.getStatus();
    }

    public CommandResult getCommandResult()
    {
        return commandResult;
    }

    public String getNode()
    {
        return m_node;
    }
}
