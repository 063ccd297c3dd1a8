/*
 * Reports a stage that could not be set up; StageSoftware.main prints its message and exits with
 * 1.
 */
package oracle.ops.verification.framework.engine.stage;

/**
 * Thrown when a stage cannot be initialized.
 */
public class StageInitException extends Exception
{
    public StageInitException(String message)
    {
        super(message);
    }
}
