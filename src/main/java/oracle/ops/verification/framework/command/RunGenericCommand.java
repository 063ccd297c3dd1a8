/*
 * Runs a user-supplied command line on a node by passing it, behind a trigger flag, to the remote
 * verification executable that the parent command launches. The constructor only prepares the
 * arguments. execute runs the parent's remote execution, then joins the output lines into one
 * string and adds it as the Result's result entry.
 */
package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Run a generic command on a node through the remote verification
 * executable.
 */
public class RunGenericCommand extends VerificationCommand
{
   // CVU specific argument to pass in order to trigger execution 
   // of generic user command:
   private static String m_arg1 = "-rungencmd"; 
   
   /**
    * Basic constructor
    * 
    * @param nodeName the node name
    * @param command  the command to execute
    */
    public RunGenericCommand(String nodeName, String command)
    {
      // The three-argument parent constructor points the command at the verification executable
      // under the destination location; args are left null and filled in just below.
      super(nodeName, null, null);

      if(Trace.isTraceEnabled())
      {
         Trace.out("Entry");
      }

      // The order is fixed: flag first, command second. execute reads the command back as
      // m_args[1] for tracing.
      String[] args = new String[2];
      args[0] = m_arg1;
      args[1] = command;

      super.setArgs(args);      
      
      if(Trace.isTraceEnabled())
      {
         Trace.out("Exit");
      }
    }

    public boolean execute()
    {
       if(Trace.isTraceEnabled())
       {
          Trace.out("Entry");
       }

       if(Trace.isTraceEnabled())
       {
          Trace.out("RunGenericCommand::Inside execute() " + Thread.currentThread().getName());
       }

       if(Trace.isLevelEnabled(2))
       {
          Trace.out("Node:    " + m_node);
          Trace.out("Command: " + m_args[1]);
       }

       // !!!! Execute generic command: !!!!    
       boolean bResult = super.execute();
       // !!!!                          !!!!

       Result result = getResult();

       // On failure the parent's execute has already set status 2; this branch adds the trace and
       // error text before returning false.
       if(!bResult)
       {
          String trcTxt = "super.execute() failed for RunGenericCommand...";
          
          if(Trace.isLevelEnabled(2))
          {
             Trace.out(trcTxt);
          }
          
          result.addTraceInfo(trcTxt);
          result.addErrorInfo("RunGenericCommand failed");
          result.setStatus(2);
          return false;
       }

       // The raw output lines of the remote run are read from the parent's command result, while
       // the status 1 set by the parent is left unchanged.
       String[] resultStr = getCommandResult().getResultString();
       
       String reoutput = VerificationUtil.strArr2String(resultStr); 
       
       if(Trace.isLevelEnabled(2))
       {
          Trace.out("RunGenericCommand output: " + reoutput);
       }
       
       result.addResultInfo(reoutput);
              
       if(Trace.isTraceEnabled())
       {
          Trace.out("Exit");
       }
       
       return true;
    }
}
