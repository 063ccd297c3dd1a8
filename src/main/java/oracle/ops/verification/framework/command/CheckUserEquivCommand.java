package oracle.ops.verification.framework.command;

import oracle.ops.mgmt.cluster.RemoteShellException;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.RuntimeExec;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 *  Checks user equivalence on a node, optionally including X-Windows
 *  over SSH.
 */
public class CheckUserEquivCommand extends VerificationCommand
{
  /**
   * Configuration key read in execute(). Only the value "TRUE", in any letter case, turns on the
   * X-Windows check.
   */
  final static String CONFIG_XCHK_FOR_SSH_ENABLED = "CV_XCHK_FOR_SSH_ENABLED";
  private boolean m_bCheckX;
          
  public CheckUserEquivCommand(String nodeName)
  {
    this(nodeName, true);
  }

  /**
   * With checkX false the X-Windows check is skipped even if the configuration enables it. The
   * one-argument constructor passes true.
   */
  public CheckUserEquivCommand(String nodeName, boolean checkX)
  {
    super(nodeName);
    m_bCheckX = checkX;
  }  
  
  /**
   * Passes only when the plain access check passes and, where it applies, the X-Windows check
   * passes too. The Boolean result info is added only after the plain check has passed.
   */
  public boolean execute()
  {
    Result result = getResult();
    String retval = null;
    Trace.out("CheckUserEquivCommand:: Inside execute() " + "[Thread:" +
              Thread.currentThread().getName() + "]");
    result.addTraceInfo("CheckUserEquivCommand::Inside execute() " +
                        Thread.currentThread().getName());
    try
    {
      retval = nativeSystem.isNodeAccessible(m_node);

    }
    catch (Exception e)
    {
      result.addTraceInfo(
        "CheckUserEquivCommand::execute() Exception calling native system");
      Trace.out(
        "CheckUserEquivCommand::execute() Exception calling native system");
      result.setStatus(2);
      return false;
    }

    CommandResult commandResult = new CommandResult(retval);

    if (commandResult == null)
    {
      Trace.out("CheckUserEquivCommand::execute() Command failed!");
      result.addTraceInfo(
        "CheckUserEquivCommand::execute() Command failed!");
      result.addErrorInfo("CheckUserEquivCommand::execute() Command failed!");
      result.setStatus(2);
      return false;
    }

    if (commandResult.getStatus())
    {
      // ssh works... check X-windows output!
      Trace.out("The user equivalence on node " + m_node + " is TRUE");
      
      boolean bXonSshPassed = true;
      
      // We're only interested in X for Unix systems
      if(nativeSystem.isUnixSystem() && m_bCheckX)
      {
        // A missing value, or any value other than "TRUE", leaves bXonSshPassed true, so only the
        // plain check counts.
        String val = VerificationUtil.getConfiguredValue(CONFIG_XCHK_FOR_SSH_ENABLED, true);
        // If strange value is spec in config file, then we'll not check for X...
        if(val != null && val.equalsIgnoreCase("TRUE"))
        {
          Trace.out("==== Simple SSH check passed. Now checking user equivalence for X-Windows...");
          bXonSshPassed = check4XWindows();
        }
        else
        {
          Trace.out("==== XCHK for SSH disabled.");
        }
      }

      result.addTraceInfo(
        "The user equivalence on node " + m_node + " is " + bXonSshPassed);

      result.addResultInfo(new Boolean(bXonSshPassed));
      
      if(bXonSshPassed)
      {
        result.setStatus(1);
      }
      else
      {
        result.setStatus(2);
      }
      
      return bXonSshPassed;
    }

    // not success.
    Trace.out("The user equivalence on node " + m_node + " is FALSE");
    result.addTraceInfo("ERROR:CheckUserEquivCommand:: " +
                        commandResult.getResultString());
    result.setStatus(2);
    return false;
  }

  /**
   * Check if user equivalence for X-Windows is set up
   * Note: This assumes that the SSH based user equivalence is already set and functional
   * 
   * @return true if X-Windows is functional via SSH or the check does not apply, else false
   */
  private boolean check4XWindows()
  {
    // This starts true, so the early returns (shell is not ssh, no xdpyinfo location) count as
    // passing. Only a failed run or a RemoteShellException gives false.
    boolean isSshOk4X = true;

    try 
    { 
      // Check if X-Windows forwarding is set up and working
      String remShellCmd = nativeSystem.getRemoteShellCmd();
      Trace.out("==== Remote shell cmd is: " + remShellCmd);
      
      // Strip the path (if any) and arguments to get the remote shell name
      int lastSlash = remShellCmd.lastIndexOf('/');
      // Example: "/usr/bin/ssh -o X" gives lastSlash 8 and endIdx 12, so the name is "ssh". With
      // no slash, lastSlash is -1 and the name starts at 0.
      int endIdx = remShellCmd.indexOf(' ');
      // With no space, the name runs to the end of the command.
      endIdx = (endIdx == -1) ? remShellCmd.length() : endIdx; 
      String curRemShell = remShellCmd.substring(lastSlash + 1, endIdx);
      boolean isSSH = curRemShell.equalsIgnoreCase("ssh");
      Trace.out("==== Is SSH used for remote shell? A:" + isSSH);
      
      // ONLY for SSH we continue this evaluation:
      if(!isSSH)
      {
        Trace.out("==== Not using ssh for node " + m_node);
        return true;
      }
      
      Trace.out("==== SSH is used. Let's do X-Windows check...");
      
      // Now is "xdpyinfo" installed?
      String xCheckAppLoc = VDMUtil.getXCheckAppLoc();
      
      if(xCheckAppLoc == null)
      {
        Trace.out("==== No XCheck loc found. Aborting this check for " + m_node);
        return true;
      }
      
      // Build command to execute xdpyinfo via remote shell:
      String dispVar = VerificationUtil.getEnv("DISPLAY");
      String xCmd = xCheckAppLoc + "xdpyinfo -display " + dispVar + " > /dev/null"; 
      // No space is inserted between remShellCmd and the node name.
      String unixcmd = remShellCmd + m_node + " " + xCmd;
      
      Trace.out("==== Checking XWindows with the command: " + unixcmd);
      
      RuntimeExec runtime = new RuntimeExec(NativeSystem.getCmdArr(unixcmd),
                                                null, null);
      int retVal = runtime.runCommand();
      String[] cmdError = runtime.getError();
      
      // Fails on a non-zero exit code. It also fails on any error output, unless
      // NativeSystem.isCmdScv accepts the command.
      if (retVal != 0 || (cmdError != null && cmdError.length != 0 && !NativeSystem.isCmdScv(unixcmd)))
      {
        Trace.out("==== SSH run for X failed on node " + m_node);
        isSshOk4X = false;
      }            
    }
    catch (RemoteShellException rse)
    {
      Trace.out(rse);
      isSshOk4X = false;
    }
   
    Trace.out("==== Is SSH configured for X-Windows on node " + m_node + "? A:" + isSshOk4X);
    
    return isSshOk4X;
  }     
}
