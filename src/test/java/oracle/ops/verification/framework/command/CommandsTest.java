/*
 * Runs the command classes against the local machine and a name that cannot resolve, checking
 * statuses (1 passed, 2 not done), parsed output and file side effects. One case passes this
 * class's main to StageSoftwareTest.runJava with extra environment settings; another needs OCR_LOC
 * set in the test environment to a writable file path.
 */
package oracle.ops.verification.framework.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.stage.StageSoftwareTest;
import oracle.ops.verification.framework.global.GlobalExecution;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandsTest
{
    /**
     * A fresh folder per test, removed afterwards, holds every file the tests create.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * The second name is under the reserved .invalid domain, so it never resolves and that node
     * always fails.
     */
    private static final String[] NODES = { "localhost", "nosuchnode.invalid" };

    @Test
    public void verificationCommandRunsTheExecutableOnTheNode() throws Exception
    {
        File list = m_folder.newFile();
        // The list file names itself, so the executable's info output must echo that same path.
        Files.writeString(list.toPath(), list.getPath() + "\n");
        VerificationCommand cmd = new VerificationCommand("localhost", new String[] { "-getfileinfo", list.getPath() }, null);
        assertTrue(cmd.execute());
        assertEquals(1, cmd.getResult().getStatus());
        // A verification code of 0, together with STATUS 0 in the tagged output, is expected for
        // the listed file.
        assertEquals(0, cmd.getVfyCode());
        assertTrue(cmd.getOutput(), cmd.getOutput().contains("<NAME>" + list.getPath() + "</NAME><STATUS>0</STATUS>"));
    }

    @Test
    public void missingVresGivesCode1AndEmptyOutputFails()
    {
        // echo prints VALUE and EXEC tags but no VRES; getOutput then holds only the VALUE text
        // and getVfyCode gives 1.
        VerificationCommand cmd = new VerificationCommand("/bin/echo", new String[] { "<VALUE>v</VALUE><EXEC>0</EXEC>" },
                                                          null, "localhost", null, "", "");
        assertTrue(cmd.execute());
        assertEquals("v", cmd.getOutput());
        assertEquals(1, cmd.getVfyCode());

        // /bin/true prints nothing, so there is no tag to read: execute fails with status 2 and
        // getOutput is null.
        cmd = new VerificationCommand("/bin/true", null, null, "localhost", null, "", "");
        assertFalse(cmd.execute());
        assertEquals(2, cmd.getResult().getStatus());
        assertNull(cmd.getOutput());
    }

    @Test
    public void genericCommandOutputIsOneResultInfo()
    {
        RunGenericCommand cmd = new RunGenericCommand("localhost", "echo one; echo two");
        assertTrue(cmd.execute());
        String output = (String) cmd.getResult().getResultInfo().get(0);
        // Both echo lines must appear in the first result entry, joined by the platform line
        // separator.
        assertTrue(output, output.contains("one" + VerificationConstants.LSEP + "two"));
    }

    @Test
    public void copyFileReachesResolvingNodesOnly() throws Exception
    {
        File src = m_folder.newFile();
        Files.writeString(src.toPath(), "content");
        File dst = new File(m_folder.getRoot(), "copy");
        ResultSet resultSet = new ResultSet();
        // The destination is a local path, so localhost writes the file there while the
        // unresolvable node fails, leaving both outcomes in one set.
        new GlobalExecution().copyFile(NODES, src.getPath(), dst.getPath(), resultSet);
        assertEquals("content", Files.readString(dst.toPath()));
        assertTrue(resultSet.anySuccess());
        assertFalse(resultSet.allSuccess());
    }

    @Test
    public void deleteFileRemovesTheFile() throws Exception
    {
        File file = m_folder.newFile();
        ResultSet resultSet = new ResultSet();
        new GlobalExecution().deleteFile(new String[] { "localhost" }, file.getPath(), resultSet);
        assertFalse(file.exists());
        // The successful delete gives 1; deleting the now missing file gives 2, which outranks 1
        // in the same set.
        assertEquals(1, resultSet.getStatus());
        new GlobalExecution().deleteFile(new String[] { "localhost" }, file.getPath(), resultSet);
        assertEquals(2, resultSet.getStatus());
    }

    @Test
    public void freeSpaceIsInBytes()
    {
        GetSpaceCommand cmd = new GetSpaceCommand("localhost", m_folder.getRoot().getPath());
        assertTrue(cmd.execute());
        long bytes = ((Long) cmd.getResult().getResultInfo().get(0)).longValue();
        long usable = m_folder.getRoot().getUsableSpace();
        // The reported free space must be within 1% of what Java sees; e.g. with 50 GB usable the
        // gap must stay under 500 MB.
        assertTrue(bytes + " vs " + usable, Math.abs(bytes - usable) < usable / 100);
    }

    @Test
    public void userEquivalencePassesForResolvingNodesOnly()
    {
        CheckUserEquivCommand cmd = new CheckUserEquivCommand("localhost");
        assertTrue(cmd.execute());
        // Result info holds a Boolean; the unresolvable node is reported as not done (2), not as a
        // failed check (3).
        assertEquals(Boolean.TRUE, cmd.getResult().getResultInfo().get(0));
        cmd = new CheckUserEquivCommand("nosuchnode.invalid");
        assertFalse(cmd.execute());
        assertEquals(2, cmd.getResult().getStatus());
    }

    /**
     * Exits with the status of CheckUserEquivCommand on "localnode".
     */
    public static void main(String[] args)
    {
        // Uses the node name "localnode" as given; the exit code carries the command's status to
        // whatever started this class.
        CheckUserEquivCommand cmd = new CheckUserEquivCommand("localnode");
        cmd.execute();
        System.exit(cmd.getResult().getStatus());
    }

    @Test
    public void enabledXCheckFailsWithoutAUsableRemoteShell() throws Exception
    {
        // With the X check enabled and a remote shell path that does not exist, runJava must
        // report status 2 from main.
        assertEquals("2\n", StageSoftwareTest.runJava(new String[] { "CV_XCHK_FOR_SSH_ENABLED=TRUE", "REMOTE_SHELL=/nonexistent" },
                                                      CommandsTest.class.getName()));
    }

    @Test
    public void localOnlyFlagIsReadAndAnUnreadableFlagGivesStatus2() throws Exception
    {
        // Depends on OCR_LOC in the test environment; the test overwrites that file and finally
        // deletes it.
        File ocrLoc = new File(System.getenv("OCR_LOC"));
        // A file with local_only=FALSE, alongside another key, yields Boolean.FALSE as the result
        // info.
        Files.writeString(ocrLoc.toPath(), "ocrconfig_loc=/dev/null\nlocal_only=FALSE\n");
        CheckIsLocalOnlyCommand cmd = new CheckIsLocalOnlyCommand("localhost");
        assertTrue(cmd.execute());
        assertEquals(Boolean.FALSE, cmd.getResult().getResultInfo().get(0));

        Files.writeString(ocrLoc.toPath(), "local_only=TRUE\n");
        cmd = new CheckIsLocalOnlyCommand("localhost");
        assertTrue(cmd.execute());
        assertEquals(Boolean.TRUE, cmd.getResult().getResultInfo().get(0));

        // With the file gone the command cannot be done, so status 2 is expected.
        ocrLoc.delete();
        cmd = new CheckIsLocalOnlyCommand("localhost");
        assertFalse(cmd.execute());
        assertEquals(2, cmd.getResult().getStatus());
    }
}
