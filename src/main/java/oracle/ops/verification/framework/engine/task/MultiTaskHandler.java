/*
 * Lets a task report back to the object running it: Task.perform calls removeFromCurrentTaskSet on
 * its handler once performTask returns, so the current set holds only tasks still under way.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Vector;

/**
 * Keeps the set of tasks that are currently active, such as a Stage's.
 */
public interface MultiTaskHandler
{
    Vector getCurrentTaskSet();

    void addToCurrentTaskSet(Task task);

    void addToCurrentTaskSet(Task[] taskArr);

    void removeFromCurrentTaskSet(Task task);
}
