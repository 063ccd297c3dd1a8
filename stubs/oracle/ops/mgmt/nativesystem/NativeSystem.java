/*
 * Stand-in for the cluster management library's native system layer (oracle.ops.mgmt.nativesystem),
 * which no registry serves. Every node is this machine: node "localnode" runs a command directly,
 * any other node through the remote shell (environment setting REMOTE_SHELL, default /usr/bin/ssh;
 * stubs/ssh stands in for it). Results come back as the text that CommandResult parses.
 */
package oracle.ops.mgmt.nativesystem;

import java.io.File;
import java.io.IOException;

import oracle.ops.mgmt.cluster.RemoteShellException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;

public class NativeSystem
{
    /**
     * Runs a shell command on the node and returns its exit code and output lines (on failure,
     * its error lines too) as result text.
     */
    public String runOnNode(String node, String command, String[] env) throws RemoteShellException
    {
        String cmd = node.equals("localnode") ? command :
            getRemoteShellCmd() + node + " " + quote(command);
        RuntimeExec runtime = new RuntimeExec(getCmdArr(cmd), env, null);
        int exitCode = runtime.runCommand();
        StringBuffer text = new StringBuffer(Integer.toString(exitCode));
        appendLines(text, runtime.getOutput());
        if (exitCode != 0)
        {
            appendLines(text, runtime.getError());
        }
        return text.toString();
    }

    private static void appendLines(StringBuffer text, String[] lines)
    {
        for (int i = 0; i < lines.length; i++)
        {
            text.append('\n').append(lines[i]);
        }
    }

    /**
     * Quotes a word for the shell.
     */
    public static String quote(String word)
    {
        return "'" + word.replace("'", "'\\''") + "'";
    }

    /**
     * Reads the node's "local_only=" line from the file named by the setting OCR_LOC (default
     * /etc/oracle/ocr.loc); throws when it cannot.
     */
    public boolean isLocalOnly(String node, Version version) throws RemoteShellException, IOException
    {
        String file = System.getenv("OCR_LOC") == null ? "/etc/oracle/ocr.loc" : System.getenv("OCR_LOC");
        CommandResult result = new CommandResult(runOnNode(node, "cat " + quote(file), null));
        String[] lines = result.getResultString();
        for (int i = 0; result.getStatus() && i < lines.length; i++)
        {
            if (lines[i].startsWith("local_only="))
            {
                return lines[i].substring("local_only=".length()).trim().equalsIgnoreCase("TRUE");
            }
        }
        throw new IOException("Cannot read local_only from " + file + " on node " + node);
    }

    /**
     * Copies src to dst on dstNode, keeping the permission bits. The copy is written under a
     * temporary name and renamed, since every node shares this machine's files.
     */
    public String copyFile(String srcNode, String src, String dstNode, String dst)
        throws RemoteShellException
    {
        return runOnNode(dstNode, "cp --preserve=mode " + quote(src) + " " + quote(dst) + ".$$ && mv -f " +
                         quote(dst) + ".$$ " + quote(dst), null);
    }

    public String removeFile(String node, String file) throws RemoteShellException
    {
        return runOnNode(node, "rm " + quote(file), null);
    }

    /**
     * The first result line is the free space at loc in KB.
     */
    public String getFreeSpace(String node, String loc) throws RemoteShellException
    {
        return runOnNode(node, "out=$(df -Pk " + quote(loc) + ") && echo \"$out\" | awk 'NR==2 {print $4}'",
                         null);
    }

    public String isNodeAccessible(String node) throws RemoteShellException
    {
        return runOnNode(node, "true", null);
    }

    public boolean isUnixSystem()
    {
        return File.separatorChar == '/';
    }

    /**
     * The remote shell followed by a space, ready for the node name.
     */
    public String getRemoteShellCmd() throws RemoteShellException
    {
        String shell = System.getenv("REMOTE_SHELL") == null ? "/usr/bin/ssh" : System.getenv("REMOTE_SHELL");
        File file = new File(shell);
        if (!file.isFile() || !file.canExecute())
        {
            throw new RemoteShellException("Remote shell " + shell + " is not an executable file");
        }
        return shell + " ";
    }

    public static String[] getCmdArr(String cmd)
    {
        return new String[] { "/bin/sh", "-c", cmd };
    }

    /**
     * True when the command runs through ssh or scp, whose error output carries notices (host keys,
     * banners) rather than failures.
     */
    public static boolean isCmdScv(String cmd)
    {
        String program = cmd.trim().split("\\s+")[0];
        program = program.substring(program.lastIndexOf('/') + 1);
        return program.equals("ssh") || program.equals("scp");
    }
}
