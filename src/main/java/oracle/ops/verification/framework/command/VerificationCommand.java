package oracle.ops.verification.framework.command;

import java.io.File;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * This class has been designed to process the output and exit codes of native
 * system entities.
 */
public class VerificationCommand extends RemoteExecCommand implements
  VerificationConstants
{
  // Instance Variables
  protected Result m_result; // The command Result

  protected Object m_key; // To be set by the Action

  private String m_output; // verif command's output string

  private int m_vfyCode; // verif command's exit code

  /**
   * Computed once when the class loads and shared by every command as the subdirectory given to
   * setSubDirAndGroup.
   */
  private static String s_subDir = VerificationUtil.getCVUSubDir();

  // Constructor

  public VerificationCommand(String node)
  {
    // Empty command and no command files. Subclasses built on this constructor call nativeSystem
    // themselves in their own execute().
    super("", null, null, node, 
          VerificationUtil.isLocalNodeOperation(), null, "", "" );

    super.setSubDirAndGroup(s_subDir, VerificationUtil.getCurrentGroup());


    m_result = new Result();
    // The key defaults to the node name; setKey can replace it.
    m_key = node;
  }

  // Constructor

  public VerificationCommand(String[] args, String[] env)
  {
    this("localnode", args, env);
  }

  // Constructor

  public VerificationCommand(String node, String[] args, String[] env)
  {
    // The program run is the CVU subdirectory under the destination location plus the remote-exec
    // command name. Command files and both locations come from VerificationUtil.
    super(VerificationUtil.getDestLoc() + s_subDir + File.separator +
          VerificationUtil.getCmd4RemExec(),
          args, env, node,
          VerificationUtil.isLocalNodeOperation(), 
          VerificationUtil.getCmdFiles4RemExec(), VerificationUtil.getSrcLoc(),
          VerificationUtil.getDestLoc());
    m_result = new Result();
    super.setSubDirAndGroup(s_subDir, VerificationUtil.getCurrentGroup());


    m_key = node;
  }

  public VerificationCommand(String cmd, String[] args, String[] env,
                             String node, String[] cmdFiles, String srcLoc,
                             String destLoc)
  {
    super(cmd, args, env, node, VerificationUtil.isLocalNodeOperation(),
          cmdFiles, srcLoc, destLoc);
    m_result = new Result();
    super.setSubDirAndGroup(s_subDir, VerificationUtil.getCurrentGroup());
    m_key = node;
  }

  /**
   * 
   * Execute the command
   * 
   * @return true if successful, false otherwise
   */
  public boolean execute()
  {
    // Returns true with status 1 only when the run succeeds, produces at least one output line,
    // and fetchExecResult accepts the joined output. Otherwise it sets status 2.
    boolean commandSucc = true;
    boolean execSucc = true;
    String fmtdResult = "";
    String vfyCodeStr = null;

    // Execute the corresponding command to which the subclass should
    // have initialized

    Trace.out(":: Inside execute() " + "[Thread:");
    m_result.addTraceInfo("::Inside execute() ");

    // Process command
    commandSucc = super.execute();

    if (commandSucc)
    {
      String[] resultStrings = commandResult.getResultString();
      // Missing or empty output counts as failure even if the run itself succeeded.
      if (resultStrings == null || resultStrings.length == 0)
      {
        commandSucc = false;
      }
      else if (commandSucc)
      {
        // Process output
        fmtdResult = VerificationUtil.strArr2List(resultStrings,
                                                  System.
                                                  getProperty("line.separator"));

        // Parse output for verification value
        m_output = VerificationUtil.fetchVerificationValue(fmtdResult);

        // Parse output for exit code
        Trace.out("Formatted exectask output is:\n " + fmtdResult);

        vfyCodeStr = VerificationUtil.fetchVerificationResult(fmtdResult);

        // A missing VRES value defaults the code to 1. A non-numeric one makes Integer.parseInt
        // throw.
        if (vfyCodeStr == null)
        {
          m_vfyCode = 1;
          Trace.out("VRES value was NULL, VfyCode is set to 1. ");
        }
        else
        {
          m_vfyCode = Integer.parseInt(vfyCodeStr);
          Trace.out("VfyCode is: " + m_vfyCode);
        }
      }
    }

    if (commandSucc &&
             VerificationUtil.fetchExecResult(fmtdResult))
    {
      execSucc = true;
      m_result.setStatus(1);
    }
    else
    {
      execSucc = false;
      Trace.out("ERROR:" + commandResult.getResultString());
      m_result.setStatus(2);
    }

    return execSucc;
  }

  /**
   * After the execution of the command, the caller can obtain information
   * about the result of the command by getting the Result object
   * returned by this method.
   * 
   * @return the Result object associated with this Command
   */
  public Result getResult()
  {
    return m_result;
  }

  /**
   * Get the current node name
   * 
   * @return the node name
   */
  public String getNodeName()
  {
    return m_node;
  }

  /**
   * This method can be used by a Command object to return an arbitrary
   * object to identify which object this is to its parent.
   * 
   * @param key an object which the caller can use to identify this command
   */
  public void setKey(Object key)
  {
    m_key = key;
  }

  /**
   * This method should be called by the Action class to get the
   * object that was set by the Command object previously.
   * 
   * @return the key object for identifying this command
   */
  public Object getKey()
  {
    return m_key;
  }

  /**
   * m_output and m_vfyCode are set only when execute() gets non-empty output. Otherwise they keep
   * their earlier values, null and 0 at first.
   */
  public String getOutput()
  {
    return m_output;
  }

  public int getVfyCode()
  {
    return m_vfyCode;
  }
}
