/*
 * Checks how Stage.verify runs tasks over the nodes given to ParamManager: it drops unreachable
 * nodes, keeps task order and obeys each task's completion action. The inner classes append to the
 * shared m_log, tasks adding themselves and the stage adding "report", "error" or "completion", so
 * each test can assert the exact sequence of calls. System.out is swapped for a buffer around each
 * test so printed text can be matched.
 */
package oracle.ops.verification.framework.engine.stage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import oracle.ops.verification.framework.engine.task.Task;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.param.ParamManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class StageTest
{
    @Rule
    public Timeout m_timeout = Timeout.seconds(60);

    /**
     * JUnit builds a new instance per test, so the buffer and the log start empty, and m_stdout is
     * the stream that was in use before the swap.
     */
    private ByteArrayOutputStream m_out = new ByteArrayOutputStream();
    private PrintStream m_stdout = System.out;
    private List m_log = new ArrayList();

    @Before
    public void captureOutput()
    {
        System.setOut(new PrintStream(m_out, true));
    }

    @After
    public void restoreOutput()
    {
        System.setOut(m_stdout);
    }

    private class TestTask extends Task
    {
        private boolean m_taskResult;
        private int m_status;

        /**
         * taskResult is what performTask returns, and status is the result it adds for localhost,
         * whatever the stage's nodes are.
         */
        TestTask(TestStage stage, int actionOnCompletion, boolean taskResult, int status)
        {
            super(stage, actionOnCompletion);
            m_taskResult = taskResult;
            m_status = status;
        }

        public boolean performTask()
        {
            m_log.add(this);
            m_resultSet.addResult("localhost", m_status);
            return m_taskResult;
        }
    }

    private class TestStage extends Stage
    {
        Task[] m_tasks = new Task[0];
        boolean m_answer = true;

        TestStage(String nodes) throws StageInitException
        {
            super(1);
            // The node list is set through ParamManager before init(), so the stage that init()
            // sets up works on this list.
            ParamManager.init(new String[] { "-n", nodes });
            init();
        }

        protected void setTaskList()
        {
            // m_tasks is read only when the stage asks for its tasks. The tests assign m_tasks
            // after construction, so this call must come during verify().
            addToCurrentTaskSet(m_tasks);
        }

        public void generateReport()
        {
            m_log.add("report");
        }

        public boolean actionOnTaskError(Task task)
        {
            m_log.add("error");
            // m_answer is true unless a test clears it, and it is the reply to both hooks.
            return m_answer;
        }

        public boolean actionOnTaskCompletion(Task task)
        {
            m_log.add("completion");
            return m_answer;
        }
    }

    @Test
    public void setupDropsUnreachableNodesWithAWarning() throws Exception
    {
        TestStage stage = new TestStage("localhost,nosuchnode.invalid");
        // With one node unreachable, checkSetup returns false but goes on with localhost alone.
        assertFalse(stage.checkSetup());
        assertArrayEquals(new String[] { "localhost" }, stage.getValidNodeList());
        assertTrue(m_out.toString(), m_out.toString().contains(
            "WARNING: These nodes are not reachable:\n  nosuchnode.invalid\n"
            + "Verification will proceed with these nodes:\n  localhost\n"));
    }

    @Test
    public void userEquivalenceFailsNodesTheRemoteShellCannotReach()
    {
        TaskAdminPrivileges task = new TaskAdminPrivileges(new String[] { "localhost", "nosuchnode.invalid" }, "user_equiv");
        // With the reach check off, the task itself tries the unreachable node and must list it as
        // failed rather than drop it.
        task.setCheckNodeReach(false);
        assertFalse(task.perform());
        Vector succ = new Vector();
        Vector fail = new Vector();
        task.getResultSet().getSuccNodes(succ, fail);
        assertEquals("[localhost]", succ.toString());
        assertEquals("[nosuchnode.invalid]", fail.toString());
    }

    @Test
    public void noNodeLeftStopsTheStageWithAnError() throws Exception
    {
        TestStage stage = new TestStage("nosuchnode.invalid");
        stage.m_tasks = new Task[] { new TestTask(stage, 1, true, 1) };
        assertFalse(stage.verify());
        assertTrue(m_log.isEmpty());
        assertTrue(m_out.toString(), m_out.toString().startsWith("ERROR: None of the nodes is reachable."));
    }

    @Test
    public void tasksRunInOrderLeaveTheSetAndWarningsCountAsSuccess() throws Exception
    {
        TestStage stage = new TestStage("localhost");
        // This task returns false but has action 1, which calls no hook and stops nothing.
        // verify() still returns true, with results 1 and 4 on localhost.
        Task first = new TestTask(stage, 1, false, 1);
        Task second = new TestTask(stage, 1, true, 4);
        stage.m_tasks = new Task[] { first, second };
        assertTrue(stage.verify());
        assertEquals(Arrays.asList(first, second, "report"), m_log);
        assertTrue(stage.getCurrentTaskSet().isEmpty());
    }

    @Test
    public void failedTaskWithAction2AbortsWithoutReport() throws Exception
    {
        TestStage stage = new TestStage("localhost");
        Task first = new TestTask(stage, 2, false, 3);
        stage.m_tasks = new Task[] { first, new TestTask(stage, 1, true, 1) };
        assertFalse(stage.verify());
        // Only the failing task ran: action 2 stops at once, with no hook call and no report.
        assertEquals(Arrays.asList(first), m_log);
    }

    @Test
    public void action3AsksOnErrorOnly() throws Exception
    {
        TestStage stage = new TestStage("localhost");
        Task passing = new TestTask(stage, 3, true, 1);
        Task failing = new TestTask(stage, 3, false, 3);
        stage.m_tasks = new Task[] { passing, failing };
        assertFalse(stage.verify());
        // The passing action-3 task calls no hook. The failing one calls actionOnTaskError, whose
        // true answer lets the run reach the report while verify() still returns false.
        assertEquals(Arrays.asList(passing, failing, "error", "report"), m_log);

        m_log.clear();
        stage = new TestStage("localhost");
        stage.m_answer = false;
        failing = new TestTask(stage, 3, false, 3);
        stage.m_tasks = new Task[] { failing, new TestTask(stage, 1, true, 1) };
        assertFalse(stage.verify());
        // A false answer stops the stage after the hook, so the next task and the report never
        // run.
        assertEquals(Arrays.asList(failing, "error"), m_log);
    }

    @Test
    public void action4AsksOnCompletionAndStopsOnFalse() throws Exception
    {
        TestStage stage = new TestStage("localhost");
        stage.m_answer = false;
        Task first = new TestTask(stage, 4, true, 1);
        stage.m_tasks = new Task[] { first, new TestTask(stage, 1, true, 1) };
        assertFalse(stage.verify());
        // With action 4, the completion hook is called even after a task succeeds, and its false
        // answer ends the run before the second task.
        assertEquals(Arrays.asList(first, "completion"), m_log);
    }
}
