/*
 * Asks the native system for the free space at a location on a node and records it in the Result
 * as a byte count. A successful reply gives status 1 and one Long result entry. A throwing call or
 * a failed reply gives status 2 and a false return.
 */
package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Get free space command.
 */
public class GetSpaceCommand extends VerificationCommand
{

  // Instance variables
  String m_location;

  /**
   * The location is passed as given to the native query and is also used in the trace messages.
   */
  public GetSpaceCommand(String nodeName, String location)
  {
    super(nodeName);
    m_location = location;
  }

  public boolean execute()
  {
    Result result = getResult();
    String retval = null;
    Trace.out("GetSpaceCommand:: Inside execute() " + "[Thread:" +
              Thread.currentThread().getName() + "]");
    result.addTraceInfo("GetSpaceCommand::Inside execute() " +
                        Thread.currentThread().getName());
    try
    {
      // For a local-node operation the query goes to "localnode" rather than m_node; the messages
      // below still print m_node.
      retval = nativeSystem.getFreeSpace(
        VerificationUtil.isLocalNodeOperation() ? "localnode" : m_node,
        m_location);
    }
    catch (Exception e)
    {
      result.addTraceInfo(
        "GetSpaceCommand::execute() Exception calling native system");
      Trace.out(
        "GetSpaceCommand::execute() Exception calling native system");
      result.setStatus(2);
      return false;
    }

    CommandResult commandResult = new CommandResult(retval);

    if (commandResult == null)
    {
      Trace.out("GetSpaceCommand::execute() Command failed!");
      result.addTraceInfo("GetSpaceCommand::execute() Command failed!");
      result.addErrorInfo("GetSpaceCommand::execute() Command failed!");
      result.setStatus(2);
      return false;
    }

    if (commandResult.getStatus() && commandResult.getResultString() != null)
    {
      // Only the first output line is read, and it must hold a plain decimal count of kilobytes.
      // For example "2048" becomes 2048 * 1024 = 2097152 bytes. This parse is outside the try, so
      // text that Long.parseLong rejects throws out of execute.
      String[] resArr = commandResult.getResultString();

      // Convert the reported free space (in KB) to bytes
      long longRetval = Long.parseLong(resArr[0]) * 1024;

      Trace.out("The free space at " + m_location + " on node " + m_node +
                " is : " + Long.toString(longRetval) + " Bytes");
      result.addTraceInfo("The free space at " + m_location +
                          " on node " + m_node + " is : " + Long.toString(longRetval) +
                          " Bytes");
      // The byte count, not the kilobyte figure, is the single result entry callers read back.
      result.addResultInfo(new Long(longRetval));
      result.setStatus(1);
      return true;
    }

    // not success.
    Trace.out("ERROR:GetSpaceCommand:: " +
              commandResult.getResultString());
    result.addErrorInfo("ERROR:GetSpaceCommand:: " +
                        commandResult.getResultString());
    result.addTraceInfo("ERROR:GetSpaceCommand:: " +
                        commandResult.getResultString());
    result.setStatus(2);
    return false;
  }
}
