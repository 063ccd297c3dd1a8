/*
 * Asks the native system whether 'local_only' is set on one node and records the answer in this
 * command's Result. A query that returns gives status 1 and a Boolean result entry; a query that
 * throws gives status 2 and a false return.
 */
package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 *   Check whether 'local_only' is set on a node.
 */
public class CheckIsLocalOnlyCommand extends VerificationCommand
{
  public CheckIsLocalOnlyCommand(String nodeName)
  {
    super(nodeName);
  }

  public boolean execute()
  {
    Result result = getResult();
    boolean retval = false;
    Trace.out("CheckIsLocalOnlyCommand:: Inside execute() " + "[Thread:" +
              Thread.currentThread().getName() + "]");
    result.addTraceInfo("CheckIsLocalOnlyCommand::Inside execute() " +
                        Thread.currentThread().getName());
    try
    {
      // For a local-node operation the query goes to the literal "localnode" instead of m_node,
      // though the trace text below still names m_node.
      retval = nativeSystem.isLocalOnly(
        VerificationUtil.isLocalNodeOperation() ? "localnode" : m_node,
        new Version());
    }
    catch (Exception e)
    {
      result.addTraceInfo(
        "CheckIsLocalOnlyCommand::execute() Exception calling native system");
      Trace.out(
        "CheckIsLocalOnlyCommand::execute() Exception calling native system");
      result.setStatus(2);
      return false;
    }
    Trace.out("The 'local_only' is set to '" + retval + "'on node " + m_node);
    result.addTraceInfo("The 'local_only' is set to '" + retval +
                        "'on node " + m_node);
    // The flag itself is found only in this Boolean entry, since the return value just reports
    // whether the query ran.
    result.addResultInfo(new Boolean(retval));
    result.setStatus(1);
    return true;
  }

}
