/*
 * Runs the software check as a stage: setTaskList queues one distribution task for the valid nodes
 * with the -comp and -home values, and generateReport prints either success or the failed nodes.
 * main hands the arguments to ParamManager before building the stage, since the task list and
 * report read them from there, then init and verify decide the exit code.
 */
package oracle.ops.verification.framework.engine.stage;

import java.util.Vector;

import oracle.ops.verification.framework.engine.task.TaskSoftwareDistribution;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * The software verification stage: checks that a component's files are distributed to the nodes
 * with the expected owner, group and permissions.
 *
 * Usage: StageSoftware -n node1,node2 [-comp NAME] -home DIR [-verbose]
 */
public class StageSoftware extends Stage
{
    StageSoftware() throws StageInitException
    {
        super(1);
    }

    protected void setTaskList()
    {
        TaskSoftwareDistribution task = new TaskSoftwareDistribution(getValidNodeList(), this, 1);
        // An absent -comp or -home reaches the task as null.
        task.setSoftwareComponent(m_paramMgr.getParamValue("-comp"));
        task.setSoftwareComponentHome(m_paramMgr.getParamValue("-home"));
        addToCurrentTaskSet(task);
    }

    public void generateReport()
    {
        Vector succNodes = new Vector();
        Vector failNodes = new Vector();
        // With no node results at all failNodes stays empty, so the success line is printed.
        m_resultSet.getSuccNodes(succNodes, failNodes);
        if (failNodes.isEmpty())
        {
            ReportUtil.sureprintln(LSEP + "Verification of software was successful.");
        }
        else
        {
            ReportUtil.sureprintln(LSEP + "Verification of software was unsuccessful on these nodes:");
            ReportUtil.sureprintNodelist(failNodes);
        }
    }

    /**
     * Exits 0 when the verification passes, else 1.
     */
    public static void main(String[] args)
    {
        ParamManager.init(args);
        // Stays false when construction or init throws StageInitException, giving exit status 1.
        boolean passed = false;
        try
        {
            Stage stage = new StageSoftware();
            stage.init();
            passed = stage.verify();
        }
        catch (StageInitException e)
        {
            ReportUtil.printError(e.getMessage());
        }
        System.exit(passed ? 0 : 1);
    }
}
