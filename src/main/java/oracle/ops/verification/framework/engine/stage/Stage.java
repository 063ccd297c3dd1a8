package oracle.ops.verification.framework.engine.stage;

import java.util.Vector;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.MultiTaskHandler;
import oracle.ops.verification.framework.engine.task.Task;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.NodelistNotFoundException;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * This class defines a abstract class for a generic stage of verification. 
 * The attributes and methods defined here are the ones that are atleast required 
 * for each of the stages. The actual stage of verification should inherit this 
 * class and should warrant if much more is needed
 */
public abstract class Stage 
	implements VerificationConstants, MultiTaskHandler
{

    protected static MessageBundle          s_msgBundle =
        VerificationUtil.getMessageBundle("Prvf");                       // Global message bundle
    protected String[]			m_nodeList;
    protected String[]			m_validNodeList;
    protected int 				m_verificationMode;
    /**
     * Set of tasks that are currently active for the stage
     */
    private Vector              m_currentTaskSet = new Vector();
    /**
     * handle for ParamManager that is responsible to maintain the parameters for the verification
     */
    protected ParamManager		m_paramMgr;

    /**
     * resultSet for the stage
     */
    protected ResultSet			m_resultSet = new ResultSet();

    /**
     * Only the verification mode is recorded here. The node list and ParamManager are filled in by
     * init(), which must run before verify(), because checkSetup() reads getNodeList().
     */
    Stage( int verificationMode ) throws StageInitException
    {
        Trace.out( "Inside constructor of Stage(mode)...");
        m_verificationMode = verificationMode;
    }
    
	/**
	 * Initializes the Stage
	 */
	public void init() throws StageInitException
	{
		Trace.out("Inside init of Stage...");
       	try
       	{
       		m_paramMgr = ParamManager.getInstance();
       	} catch (UninitializedParamManagerException e)
    	{
    		// Only the message of the cause is kept. A failure here leaves m_paramMgr and
    		// m_nodeList unset.
    		throw new StageInitException(e.getMessage());
    	}
    	try
    	{
            m_nodeList = VerificationUtil.getNodelist();
    	} catch (NodelistNotFoundException e)
    	{
    		throw new StageInitException(e.getMessage());
    	}
	}
	
    /**
     * gets the list of Nodes
     * 
     */
    protected String[] getNodeList()
    {
    	return m_nodeList;
    }

    /**
     * getValidNodeList
     */
    protected String[] getValidNodeList()
    {
        return m_validNodeList;
    }

    /**
     * setValidNodeList
     */
    protected void setValidNodeList(String[] validNodeList)
    {
        m_validNodeList = validNodeList;
    }

    /**
     * generates report for the Stage
     *
     */
    public abstract void generateReport();

    /**
     * 
     * Initializes the task list for the stage
     */
    abstract protected void setTaskList();

    /**
     * The node list is narrowed in three passes: reachability, then user equivalence on the
     * reachable nodes, then the destination location check. Every pass adds its results to
     * m_resultSet. Returns true only when every configured node survives all three passes.
     */
    protected  boolean checkSetup()
    {

        String[]  succNodeArr     = getNodeList();
        // successful nodes
        Vector  succNodes      = new Vector();
        // failed nodes
        Vector  failNodes      = new Vector();

        Trace.out( " Performing checkSetup for stage...");
        TaskNodeConnectivity taskNodeReach = new TaskNodeConnectivity( getNodeList() );
        taskNodeReach.setTaskType(1);
        boolean nodeReachSucc    = taskNodeReach.perform();
        m_resultSet.uploadResultSet( taskNodeReach.getResultSet() );
        // A partial failure keeps going with the nodes that passed. The stage gives up only when
        // no node passed.
        if( ! nodeReachSucc )
        {
        	taskNodeReach.getResultSet().getSuccNodes( succNodes, failNodes );
            if( succNodes.size() == 0 )
            {
            	ReportUtil.printError(s_msgBundle.getMessage("4095", false) + 
            			LSEP + s_msgBundle.getMessage("0007", false) + LSEP);
            	return false;
        	}
            ReportUtil.printWarning(s_msgBundle.getMessage("4096", false));
            ReportUtil.sureprintNodelist(failNodes);
            ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
            ReportUtil.sureprintNodelist(succNodes);
            succNodeArr = (String[])succNodes.toArray( new String[succNodes.size() ] );
        }
        

        // Discard unreachable nodes and repeat
        TaskAdminPrivileges taskUserEquiv = new TaskAdminPrivileges( 
        	succNodeArr, "user_equiv" );
        // Reachability was just checked by the task above, so this task is run without its own
        // node reachability check.
        taskUserEquiv.setCheckNodeReach( false );
  
        boolean userEquivSucc = taskUserEquiv.perform();
       
		m_resultSet.uploadResultSet( taskUserEquiv.getResultSet() );
		if( ! userEquivSucc )
		{
			// The vectors are reused from the reachability pass. They must be emptied before being
			// filled again, or earlier nodes would be counted twice.
			succNodes.clear();
			failNodes.clear();
			taskUserEquiv.getResultSet().getSuccNodes( succNodes, failNodes );
			if( succNodes.size() == 0 )
			{
				ReportUtil.printError( s_msgBundle.getMessage("4008", false) + 
						LSEP +	s_msgBundle.getMessage("0007", false) + LSEP);
				return false;
			}
			ReportUtil.printWarning(s_msgBundle.getMessage("4009", false));
			ReportUtil.sureprintNodelist(failNodes);
			ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
			ReportUtil.sureprintNodelist(succNodes);
			succNodeArr = (String[])succNodes.toArray( new String[succNodes.size() ] );
		}
		
		succNodes.clear(); failNodes.clear();
		VerificationUtil.checkDestLoc( succNodeArr,
									   m_resultSet, succNodes,
									   failNodes, true );
		// The valid node list is set only if at least one node passes this last check. Otherwise
		// it keeps its previous value, which is null on a first run, and verify() stops.
		if( succNodes.size() > 0 )
		{
			succNodeArr = (String[])succNodes.toArray( 
					new String[ succNodes.size() ] );
			setValidNodeList( succNodeArr );
		}
		boolean succ;
		if( null == succNodeArr ) 
		{
			succ = false;
		}
		else 
		{
			// Counts are compared, not names. For example, with 4 configured nodes of which 3
			// pass, 3 != 4 gives false even though the valid list holds those 3.
			succ = (succNodeArr.length == getNodeList().length);
		}
	
		return succ;

    }

	/**
	 * central driver method for the stage
	 *
	 */
	public final boolean verify()
	{
		// The boolean result is not used. The stage runs on a partial node list and stops only
		// when no valid node list was set.
		checkSetup();
		if( null == getValidNodeList() )
		{
			return false;
		}
		setTaskList();
		Trace.out("Inside Stage:verify()...");

		// Loop while there are elements in the current task set,
		// always taking the first task of the set
		while( m_currentTaskSet.size() != 0 )
		
		{
			Trace.out("m_currentTaskSet.size="+m_currentTaskSet.size());
			// The first task is read but not removed here. The loop ends only when tasks are
			// removed through removeFromCurrentTaskSet(), so a task left in the set is performed
			// again.
			Task task = (Task)m_currentTaskSet.firstElement();
			boolean taskResult = task.perform();
			m_resultSet.uploadResultSet( task.getResultSet() );
			// 2: abort on failure, 3: action on task error, 4: action on task completion
			switch( task.getActionOnCompletion() )
			{
			// Any other action value ignores the task result and goes on to the next iteration.
			case 2:
				if( !taskResult )				
					return false;
                break;
			case 3:
				if( !taskResult )
				{
					// The default actionOnTaskError() returns true, so the stage continues unless
					// a subclass overrides it.
					if( false == actionOnTaskError( task ) )
					{
						return false;
					}
				}
				break;
			case 4:
				if( false == actionOnTaskCompletion( task ) )
				{
					return false;
				}
				break;
			}
		}
		
		
		// The report is produced only when the task set drains. Early returns above skip it.
		generateReport();
        // status 1 or 4 counts as success
        if( (m_resultSet.getStatus() == 1) ||
        	(m_resultSet.getStatus() == 4) 
          )
			return true;
		return false;
	}
    /**
     * Gets the set of tasks that are currently active for the module/stage . 
     * Synchronization is done on <code>Stage</code> level. For the case when 
     * the tasks are supposed to be added dynamically, the subclassing should 
     * take care of upkeep of the structure involved.
     * @return vector of tasks that are currently active for the stage
     */
    public synchronized Vector getCurrentTaskSet()
    {

        // This is the live vector, not a copy. Changes made by callers change what verify() runs
        // next.
        return m_currentTaskSet;

    }

    /**
     * This method adds the give task to the current task set for the stage.
     * Synchronized on the <code>Stage</code> level, subclasses should take care if much more is needed 
     * @param task task to be added to the Stage's task set
     */
    public synchronized void addToCurrentTaskSet( Task task)
    {
        m_currentTaskSet.addElement( task );
    }

    /**
     * This method adds the give set of tasks to the current task set for the stage.
     * Synchronized on the <code>Stage</code> level, because the tasks to be added dynamically. 
     * Subclasses should take care if much more is needed 
     * @param taskArr consolidated array of tasks to be added to the Stage's task set
     */
    public synchronized void addToCurrentTaskSet( Task[] taskArr )
    {

        // Tasks are appended in array order and run in that order, since verify() always takes the
        // first element. A null array throws NullPointerException.
        for( int i=0; i< taskArr.length; i++ )
        {
            m_currentTaskSet.addElement( taskArr[ i ] );
        }
    }

    /**
     *  removes the task from the current task set for the stage
     *  synchronized on <code>Stage</code> level
     * @param task task to be removed from the Stage's current task set 
     */
    public synchronized void removeFromCurrentTaskSet( Task task )
    {
        // Vector.removeElement removes only the first equal entry. A task added twice stays in the
        // set once.
        m_currentTaskSet.removeElement( task );
    }

	public ResultSet getResultSet()
	{
		return m_resultSet;
	}
	
	/* 
	 * Action to be taken if the task has errors
	 */
	public boolean actionOnTaskError(Task task)
	{
		Trace.out("Inside stage:actionOnTaskError()...");
		return true;
	}
	/*
	 * Action to be taken on task completion
	 */
	public boolean actionOnTaskCompletion(Task task)
	{
		Trace.out("Inside stage:actionOnTaskCompletion()...");
		return true;
	}

}
