/*
 * Runs StageSoftware's main method in a child JVM against a throwaway software home that holds
 * bin/tool and a one-component configuration file, then checks the exit code and the printed
 * report. runJava returns the child's exit code and merged output as one string. start builds the
 * home and the configuration and passes the configuration path through CV_SOFTWARE_CONFIG. Each
 * start needs a fresh temporary folder, since it creates the same names every time.
 */
package oracle.ops.verification.framework.engine.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StageSoftwareTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Runs mainClass in a new JVM with the extra environment entries (NAME=value); returns its
     * exit code followed by its output. A run longer than two minutes is killed.
     */
    public static String runJava(String[] env, String mainClass, String... args)
        throws IOException, InterruptedException
    {
        // The child uses this JVM's own java binary and class path, so it loads the same classes
        // as the test.
        List command = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
                                                   System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        File output = File.createTempFile("run", ".out");
        output.deleteOnExit();
        // Output and errors go to one temporary file, so no reader thread is needed and a chatty
        // child cannot stall on a full pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output);
        for (int i = 0; i < env.length; i++)
        {
            // Each entry is split at its first '='. An entry without one makes substring throw
            // StringIndexOutOfBoundsException.
            builder.environment().put(env[i].substring(0, env[i].indexOf('=')),
                                      env[i].substring(env[i].indexOf('=') + 1));
        }
        Process process = builder.start();
        if (!process.waitFor(2, TimeUnit.MINUTES))
        {
            // Waiting again after the kill makes sure the process has ended, so exitValue below
            // does not throw.
            process.destroyForcibly().waitFor();
        }
        return process.exitValue() + "\n" + Files.readString(output.toPath());
    }

    private String start(String owner, String... args) throws Exception
    {
        return start(new String[0], owner, args);
    }

    private String start(String[] env, String owner, String... args) throws Exception
    {
        // TemporaryFolder.newFolder throws if "home" already exists. That is why the first test
        // deletes and recreates the folder before its second start.
        File home = m_folder.newFolder("home");
        File tool = new File(m_folder.newFolder("home", "bin"), "tool");
        Files.writeString(tool.toPath(), "#!/bin/sh\n");
        tool.setExecutable(true, false);
        File config = m_folder.newFile("components.xml");
        Files.writeString(config.toPath(), "<SoftwareComponents><SoftwareComponent Name=\"demo\">"
                          + "<File Path=\"bin\" Name=\"tool\" Owner=\"" + owner + "\"/>"
                          + "</SoftwareComponent></SoftwareComponents>");
        List allArgs = new ArrayList(Arrays.asList(args));
        allArgs.addAll(Arrays.asList("-comp", "demo", "-home", home.getPath()));
        List allEnv = new ArrayList(Arrays.asList(env));
        allEnv.add("CV_SOFTWARE_CONFIG=" + config);
        return runJava((String[]) allEnv.toArray(new String[0]), StageSoftware.class.getName(),
                       (String[]) allArgs.toArray(new String[0]));
    }

    @Test
    public void startExitsZeroWhenTheNodesMatchAndOneWhenNot() throws Exception
    {
        // Both names refer to this machine.
        String nodes = "localhost," + InetAddress.getLocalHost().getHostName();
        String passed = start(System.getProperty("user.name"), "-n", nodes);
        assertTrue(passed, passed.startsWith("0\n") && passed.contains("Software check passed."));

        m_folder.delete();
        m_folder.create();
        String failed = start("nosuchowner", "-n", nodes);
        assertTrue(failed, failed.startsWith("1\n") && failed.contains("did not match reference"));
    }

    @Test
    public void aNodeWhoseFileInfoDoesNotParseFailsAloneAndTheOthersAreStillCompared() throws Exception
    {
        // The remote shell cuts the ends of localhost's file records.
        File shell = m_folder.newFile("ssh");
        // The script matches "$1:$*" (the node, then all arguments), so only localhost calls that
        // carry -getfileinfo run here, with the node shifted off. Every other call goes to the
        // REMOTE_SHELL set for this test JVM, which must be set.
        Files.writeString(shell.toPath(), "#!/bin/sh\ncase \"$1:$*\" in localhost:*-getfileinfo*)\n"
                          + "  shift; /bin/sh -c \"$*\" | sed 's#</FILE>##'; exit 0;;\nesac\n"
                          + "exec " + System.getenv("REMOTE_SHELL") + " \"$@\"\n");
        shell.setExecutable(true);
        String output = start(new String[] { "REMOTE_SHELL=" + shell }, System.getProperty("user.name"), "-n",
                              "localhost," + InetAddress.getLocalHost().getHostName());
        // The test expects exit 1 and no ERROR line. localhost must be named as the unreadable
        // node and as the only unsuccessful one, while the host-name node is still compared.
        assertTrue(output, output.startsWith("1\n") && !output.contains("ERROR")
                   && output.contains("information from the following nodes: \n  localhost\n")
                   && output.endsWith("unsuccessful on these nodes:\n  localhost\n"));
    }

    @Test
    public void startWithoutNodeListPrintsTheErrorAndExitsOne() throws Exception
    {
        String output = start(System.getProperty("user.name"));
        assertEquals("1\nERROR: No node list given. Use -n node1,node2,...\n", output);
    }
}
