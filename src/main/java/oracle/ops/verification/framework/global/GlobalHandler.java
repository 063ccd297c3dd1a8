/*
 * Runs an array of commands on a thread pool, waits for them all, then copies each command's
 * status into a ResultSet keyed by the command's node. The statuses are read after the wait on
 * this thread, so the commands themselves never write to the result set.
 */
package oracle.ops.verification.framework.global;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ResultSet;

/**
 * Runs commands on their nodes at once and records each command's status under its node.
 */
public class GlobalHandler
{
    /**
     * @param maxThreads how many commands run at once; 0 runs them all at once
     */
    public void submit(VerificationCommand[] cmdArr, int maxThreads, ResultSet resultSet)
    {
        // With maxThreads 0 the pool gets one thread per command, e.g. 5 commands get 5 threads;
        // Math.max keeps the size at 1 for an empty array, since a fixed pool of 0 threads is
        // rejected.
        ExecutorService pool = Executors.newFixedThreadPool(
            maxThreads > 0 ? maxThreads : Math.max(1, cmdArr.length));
        for (int i = 0; i < cmdArr.length; i++)
        {
            final VerificationCommand cmd = cmdArr[i];
            pool.execute(new Runnable()
            {
                public void run()
                {
                    cmd.execute();
                }
            });
        }
        // shutdown lets the queued commands finish but accepts no more, which lets
        // awaitTermination return once they are done.
        pool.shutdown();
        try
        {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            Trace.out(e);
        }
        // Read in array order; when two commands name the same node, ResultSet keeps the worse
        // status.
        for (int i = 0; i < cmdArr.length; i++)
        {
            resultSet.addResult(cmdArr[i].getNodeName(), cmdArr[i].getResult().getStatus());
        }
    }
}
