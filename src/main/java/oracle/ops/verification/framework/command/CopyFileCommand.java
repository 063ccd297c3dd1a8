/*
 * Copies one file from the machine running this code to the node given at construction through the
 * native system. The outcome becomes a Result status of 1 or 2, with trace text for every path and
 * error text for failed copies.
 */
package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;

/**
 * File copy command
 */
 public class CopyFileCommand extends VerificationCommand
 {
  private String sourceFile, destinationFile; 
  String m_location;

  public CopyFileCommand(String node, String sourceFile, String destinationFile)
   {
    super(node);
    this.sourceFile = sourceFile;
    this.destinationFile = destinationFile;
   }

   public boolean execute()
   {
     Result result = getResult();
     String retval = null;
     Trace.out("CopyFileCommand:: Inside execute() " + "[Thread:" +
               Thread.currentThread().getName() + "]");
     result.addTraceInfo("CopyFileCommand::Inside execute() " +
                         Thread.currentThread().getName());
     try
     {
       // The source is always read on "localnode" and only the destination lies on m_node, so
       // sourceFile must be a local path.
       retval = nativeSystem.copyFile("localnode", sourceFile, m_node, destinationFile);
        
     }
     catch (Exception e)
     {
       result.addTraceInfo(
         "CopyFileCommand::execute() Exception calling native system");
       Trace.out(
         "CopyFileCommand::execute() Exception calling native system");
       // An exception from the native call adds trace text only, with no error info, unlike the
       // failure path at the end.
       result.setStatus(2);
       return false;
     }

     CommandResult commandResult = new CommandResult(retval);

     if (commandResult == null)
     {
       Trace.out("CopyFileCommand::execute() Command failed!");
       result.addTraceInfo("CopyFileCommand::execute() Command failed!");
       result.addErrorInfo("CopyFileCommand::execute() Command failed!");
       result.setStatus(2);
       return false;
     }

     // Success needs both a true status and a non-null result string array; a true status with no
     // output lines still falls through to the failure branch.
     if (commandResult.getStatus() && commandResult.getResultString() != null)
     {
       result.setStatus(1);
       return true;
     }

     // not success.
     Trace.out("ERROR:CopyFileCommand:: " +
               commandResult.getResultString());
     // The same result-string text goes to both error and trace info, so callers reading only
     // errors still see why the copy failed.
     result.addErrorInfo("ERROR:CopyFileCommand:: " +
                         commandResult.getResultString());
     result.addTraceInfo("ERROR:CopyFileCommand:: " +
                         commandResult.getResultString());
     result.setStatus(2);
     return false;
   }
 }
