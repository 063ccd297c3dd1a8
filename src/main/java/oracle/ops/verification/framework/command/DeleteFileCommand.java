/*
 * Removes one file on the node given at construction through the native system and turns the
 * outcome into a Result status of 1 or 2. Failures are logged to trace and, except when the native
 * call throws, to error info as well.
 */
package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;

/**
 * File delete command
 */
 public class DeleteFileCommand extends VerificationCommand
 {
   // Instance variables
   protected String file;
   String m_location;

   public DeleteFileCommand(String node, String file)
   {
     super(node);
     this.file = file;
   }

   public boolean execute()
   {
     Result result = getResult();
     String retval = null;
     Trace.out("DeleteFileCommand:: Inside execute() " + "[Thread:" +
               Thread.currentThread().getName() + "]");
     result.addTraceInfo("DeleteFileCommand::Inside execute() " +
                         Thread.currentThread().getName());
     try
     {
       // Unlike the free-space and local_only queries, the removal always targets m_node, even
       // when the run is a local-node operation.
       retval = nativeSystem.removeFile(m_node, file);
        
     }
     catch (Exception e)
     {
       result.addTraceInfo(
         "DeleteFileCommand::execute() Exception calling native system");
       Trace.out(
         "DeleteFileCommand::execute() Exception calling native system");
       // A thrown exception sets status 2 with trace text only; no error info is added on this
       // path.
       result.setStatus(2);
       return false;
     }

     CommandResult commandResult = new CommandResult(retval);

     if (commandResult == null)
     {
       Trace.out("DeleteFileCommand::execute() Command failed!");
       result.addTraceInfo("DeleteFileCommand::execute() Command failed!");
       result.addErrorInfo("DeleteFileCommand::execute() Command failed!");
       result.setStatus(2);
       return false;
     }

     // A true status alone is not enough: the result string array must also be non-null, or the
     // command is reported as failed.
     if (commandResult.getStatus() && commandResult.getResultString() != null)
     {
       result.setStatus(1);
       return true;
     }

     // not success.
     Trace.out("ERROR:DeleteFileCommand:: " +
               commandResult.getResultString());
     result.addErrorInfo("ERROR:DeleteFileCommand:: " +
                         commandResult.getResultString());
     result.addTraceInfo("ERROR:DeleteFileCommand:: " +
                         commandResult.getResultString());
     result.setStatus(2);
     return false;
   }
 }
