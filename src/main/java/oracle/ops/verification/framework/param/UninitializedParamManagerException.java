/*
 * Checked exception from ParamManager.getInstance before init; ReportUtil and VerificationUtil
 * catch it and treat the run as not verbose and without a node list.
 */
package oracle.ops.verification.framework.param;

/**
 * Thrown when the parameters are asked for before the start has handed them over.
 */
public class UninitializedParamManagerException extends Exception
{
    public UninitializedParamManagerException(String message)
    {
        super(message);
    }
}
