/*
 * Checks TaskSoftwareDistribution against a temporary software home holding bin/tool.sh, and
 * checks CompSoftwareConfigLoader against hand-written configuration files. task() overwrites the
 * file named by the CV_SOFTWARE_CONFIG environment entry, which must be set for the test JVM, with
 * a "demo" component plus an unrelated "other" one. It then targets two node names for this
 * machine. Output is captured so the printed report can be searched, and fileLists counts the file
 * lists left in VerificationUtil's destination location.
 */
package oracle.ops.verification.framework.engine.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import oracle.ops.verification.framework.util.VerificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskSoftwareDistributionTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    private PrintStream m_stdout = System.out;
    private File m_home;
    private String m_user = System.getProperty("user.name");

    @Before
    public void setUp() throws Exception
    {
        System.setOut(new PrintStream(m_out, true));
        m_home = m_folder.newFolder("home");
        File tool = new File(m_folder.newFolder("home", "bin"), "tool.sh");
        Files.writeString(tool.toPath(), "#!/bin/sh\n");
        // rwxr-x--- is octal 750, the Permissions value that the matching test expects.
        Files.setPosixFilePermissions(tool.toPath(), java.nio.file.attribute.PosixFilePermissions.fromString("rwxr-x---"));
    }

    @After
    public void restoreOutput()
    {
        System.setOut(m_stdout);
    }

    private static String components(String root, String demoFiles)
    {
        // The root parameter lets a test supply a wrong root element. "other" is always present,
        // so the loader's component filter has something to leave out.
        return "<" + root + "><SoftwareComponent Name=\"demo\">" + demoFiles + "</SoftwareComponent>"
            + "<SoftwareComponent Name=\"other\"><File Path=\"bin\" Name=\"other\"/></SoftwareComponent></" + root + ">";
    }

    private TaskSoftwareDistribution task(String demoFiles) throws Exception
    {
        Files.writeString(new File(System.getenv("CV_SOFTWARE_CONFIG")).toPath(),
                          components("SoftwareComponents", demoFiles));
        TaskSoftwareDistribution task = new TaskSoftwareDistribution(
            new String[] { "localhost", InetAddress.getLocalHost().getHostName() });
        task.setSoftwareComponent("demo");
        task.setSoftwareComponentHome(m_home.getPath());
        return task;
    }

    private static int fileLists()
    {
        // list returns null when the location is not a readable directory, and .length then throws
        // NullPointerException.
        return new File(VerificationUtil.getDestLoc()).list(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith("softwareDistributionFileList");
            }
        }).length;
    }

    @Test
    public void matchingFilesPassOnEveryNodeAndTheNodeListIsRemoved() throws Exception
    {
        int before = fileLists();
        // Owner is the running user and Permissions 750 match the file created in setUp, so every
        // node is expected to pass.
        TaskSoftwareDistribution task = task("<File Path=\"bin\" Name=\"tool\" Ext=\".sh\" Owner=\"" + m_user
                                             + "\" Permissions=\"750\"/>");
        assertTrue(m_out.toString(), task.perform());
        assertEquals(1, task.getResultSet().getStatus());
        // Only the local list, removed at exit, is left; the nodes' copy is deleted.
        assertEquals(before + 1, fileLists());
    }

    @Test
    public void referenceMismatchFailsTheCheck() throws Exception
    {
        TaskSoftwareDistribution task = task("<File Path=\"bin\" Name=\"tool\" Ext=\".sh\" Owner=\"nosuchowner\""
                                             + " Group=\"nosuchgroup\"/>");
        assertFalse(task.perform());
        // Both mismatched attributes are named together, as "Owner,Group", in one line for the
        // file.
        assertEquals(3, task.getResultSet().getStatus());
        assertTrue(m_out.toString(), m_out.toString().contains(
            "/bin/tool.sh...\"Owner,Group\" did not match reference."));
    }

    @Test
    public void missingFilesFailAndMoreThanFiveAreFolded() throws Exception
    {
        String files = "";
        // With seven missing files, the report shows the first five, missing0 to missing4, then
        // folds the remaining 7 - 5 = 2 into one line.
        for (int i = 0; i < 7; i++)
        {
            files += "<File Path=\"bin\" Name=\"missing" + i + "\"/>";
        }
        TaskSoftwareDistribution task = task(files);
        assertFalse(task.perform());
        assertEquals(3, task.getResultSet().getStatus());
        String out = m_out.toString();
        // The text after the dots is stat's own error output from the node.
        assertTrue(out, out.contains("/bin/missing4...stat: cannot statx"));
        assertFalse(out, out.contains("/bin/missing5..."));
        assertTrue(out, out.contains("  ...\"2\" more files"));
    }

    private List load(String xml, String home) throws Exception
    {
        File config = m_folder.newFile();
        Files.writeString(config.toPath(), xml);
        // The loader is given the component name and the home. The key-set check confirms that
        // other components are skipped.
        HashMap loaded = new CompSoftwareConfigLoader(config.getPath(), "demo", home).load();
        assertEquals("[demo]", loaded.keySet().toString());
        return (List) loaded.get("demo");
    }

    @Test
    public void loaderJoinsPathsResolvesVariablesAndKeepsTheComponentOnly() throws Exception
    {
        // This covers three cases: a relative Path joined to the home with Name and Ext, an
        // absolute Path kept as it is, and no Path at all.
        List files = load(components("SoftwareComponents", "<File Path=\"lib\" Name=\"libx\" Ext=\".so\" Owner=\"$HOME\"/>"
                                     + "<File Path=\"/etc/\" Name=\"demo\" Group=\"root\"/><File Name=\"top\"/>"),
                          "/opt/h");
        SoftwareDistributionFileInfo lib = (SoftwareDistributionFileInfo) files.get(0);
        // /opt/h + lib + libx + .so gives /opt/h/lib/libx.so.
        assertEquals("/opt/h/lib/libx.so", lib.getFileName());
        // $HOME in an attribute is replaced with that environment variable's value.
        assertEquals(System.getenv("HOME"), lib.getFileOwner());
        SoftwareDistributionFileInfo conf = (SoftwareDistributionFileInfo) files.get(1);
        // The trailing slash in /etc/ is not doubled, and attributes that are not given stay null.
        assertEquals("[name = /etc/demo; owner=null; group=root; permissions=null; status=null; error =null]",
                     conf.toString());
        assertEquals("/opt/h/top", ((SoftwareDistributionFileInfo) files.get(2)).getFileName());
        assertEquals(3, files.size());
    }

    @Test
    public void loaderWithoutAComponentLoadsEveryComponent() throws Exception
    {
        File config = m_folder.newFile();
        Files.writeString(config.toPath(), components("SoftwareComponents", ""));
        // A null component name loads every component in the file.
        assertEquals("[demo, other]",
                     new CompSoftwareConfigLoader(config.getPath(), null, "/opt/h").load().keySet().toString());
    }

    @Test
    public void loaderRejectsAWrongRootElement() throws Exception
    {
        try
        {
            load(components("Components", ""), "/opt/h");
            fail();
        }
        catch (CompSoftwareConfigLoaderException e)
        {
            assertEquals("Invalid root element. Expected='SoftwareComponents' Found='Components'", e.getMessage());
        }
    }
}
