package oracle.ops.verification.framework.engine.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.global.GlobalHandler;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.GenericUtil;
import oracle.ops.verification.util.ParsingException;

/**
 * Copies a list of reference file names to the nodes, runs -getfileinfo on each node, and compares
 * the returned owner, group and permissions against the reference or across nodes.
 */
public class TaskSoftwareDistribution extends Task
{	
	private static final String FILE_STATUS_FAILED = "1";
	private static final String SD_FILE_LIST_SUFFIX = ".txt";
	private static final String SD_FILE_LIST_PREFIX = "softwareDistributionFileList";
	private static final String TAG_FILE = "FILE";
	
	private String m_softwareComponent;
	
	private String m_softwareComponentHome;
	
	private String m_configFile;

	protected String[] m_nodeList;
	
	/**
	 * Created to retrieve the software distribution information for all supported components.
	 */
	public TaskSoftwareDistribution(String[] nodeList)
	{
		// No handler and an actionOnCompletion of 1.
		this(nodeList, null, 1);
	}
	
	public TaskSoftwareDistribution(String[] nodeList, String configFile, MultiTaskHandler multiTaskHandler)
	{
		this(nodeList, multiTaskHandler, 1);
	}
	
	public TaskSoftwareDistribution(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
	{
		super(multiTaskHandler, actionOnCompletion);
	
		m_nodeList = nodeList;
	}
	
    /**
     * Runs the software check, prints the outcome line, and returns true only if every recorded
     * result is a success.
     */
    public boolean performTask()
    {
    	if (Trace.isTraceEnabled())
    	    Trace.out("Performing Software verification task... ");
    		
		// print who we're looking at...
		ReportUtil.sureprintln(VerificationConstants.LSEP + "Check: Software");
		
		try
		{
			performSoftwareChecks();
		}
		catch(Exception e)
		{
			// Any exception records 2 for all nodes. The pass/fail below comes from
			// m_resultSet.allSuccess(), so per-node results recorded before the exception still
			// count.
			m_resultSet.addResult(m_nodeList, 2);
			ReportUtil.printError(e.getMessage());

	        Trace.out("==== Error while performing software check: ");
	        Trace.out(e);
		}
		
		// Print the results
		if (m_resultSet.allSuccess())
		{
			ReportUtil.sureprintln(VerificationConstants.LSEP + "Software check passed.");
			return  true;
		}
		else
		{
			ReportUtil.sureprintln(VerificationConstants.LSEP + "Software check failed.");
			return false;
		}
    }
    
 	/**
	 * This method is created to perform the verification steps
	 */
	private void performSoftwareChecks()
	{
		// The config file name is read again on every run, overwriting any earlier value.
		m_configFile = VDMUtil.getSoftwareConfigDataFilename();
		
        int nodeCount = m_nodeList.length; // give handy node counter.
        String destinationfileName = null;
        String sourceFile = null;
        
		// Load the config data
		HashMap compFileList = null;
		BufferedWriter writer = null;
		try
		{
	        CompSoftwareConfigLoader loader = new CompSoftwareConfigLoader(
	                m_configFile,
	                m_softwareComponent,
	                m_softwareComponentHome);

	        // re-write the file list to work out a temporary file path
	        // get a temp file in the destination loc
	        File tmpFile =
	            File.createTempFile(SD_FILE_LIST_PREFIX, SD_FILE_LIST_SUFFIX,
	                    new File(VerificationUtil.getDestLoc()));
	        // The local files are removed at JVM exit. The copy on each node is deleted
	        // explicitly at the end of performSoftwareChecks.
	        tmpFile.deleteOnExit();
	        
	        FileWriter tmpFileWriter = new FileWriter(tmpFile);
	        writer = new BufferedWriter(tmpFileWriter);

	        // The map goes from component name to a List of SoftwareDistributionFileInfo. The
	        // casts here and in reportResults depend on that.
	        compFileList = loader.load();
	        
	        Iterator compIter = compFileList.keySet().iterator();
	        
	        while (compIter.hasNext()) {
				String comp = compIter.next().toString();
				// The match is case-insensitive. With no component set, every component's files
				// are written.
				if (m_softwareComponent != null && !m_softwareComponent.equalsIgnoreCase(comp)) {
					Trace.out("Check for component " +
							m_softwareComponent +
							" requested. Skipping files for component: " +
							comp);
					continue;
				}
				List fileList = (List) compFileList.get(comp);
	        	
				for(int i=0;i<fileList.size();i++) {
					SoftwareDistributionFileInfo file = (SoftwareDistributionFileInfo) fileList.get(i);
					// One file name per line, using the line separator of the local JVM.
					writer.write(file.getFileName() +
							System.getProperty("line.separator"));
				}
	        }
	        // Closing flushes the BufferedWriter. Without it the file copied to the nodes could
	        // lack some or all of the names.
	        writer.close();
	        
	        sourceFile = tmpFile.getAbsolutePath();
	        	        
	        // This second temp file only reserves a unique name in the destination directory. Its
	        // absolute path is the copy target on every node and the argument to -getfileinfo.
	        destinationfileName =
	            File.createTempFile(SD_FILE_LIST_PREFIX, SD_FILE_LIST_SUFFIX,
	                    new File(VerificationUtil.getDestLoc())).getAbsolutePath();
	        new File(destinationfileName).deleteOnExit();
		
		} catch (CompSoftwareConfigLoaderException e) {
			// Both handlers record 2 for every node and return before anything is copied, so there
			// is nothing to delete on the nodes.
			m_resultSet.addResult(m_nodeList, 2);
	
			// Put error to the report
	    	ReportUtil.printError(e.getMessage());
	    	Trace.out("==== Error while reading software distribution configuration: " + e);
	    	
	    	return;
	    	
		} catch (IOException e) {
			
			m_resultSet.addResult(m_nodeList, 2);
	
			// Put error to the report
	    	ReportUtil.printError(e.getMessage());
	    	Trace.out("==== Error while reading software distribution configuration: " + e);
	    	
	    	return;
		} finally {
			// Also closes the list when the loader or a write throws.
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				Trace.out(e);
			}
		}		
		
		// copy the file to all nodes
		ResultSet resultSet = new ResultSet();
		GlobalExecution globalExec = new GlobalExecution();
        
        // Copy the contents of this file to the nodes.
        globalExec.copyFile(m_nodeList, sourceFile, destinationfileName, resultSet);

        // Copy the copy results to the task resultSet
	    m_resultSet.uploadResultSet(resultSet);
	    // The copy results are already uploaded per node. Processing stops only when no node at
	    // all received the list, so partial copy failures go on to the file-info step.
	    if(!resultSet.anySuccess()) {
	    	// We are not able to copy the files even to a single node.
	    	String message = "Error occured while copying software distribution configuration to the nodes.";
	    	ReportUtil.printError(message);
	    	return;
	    }
	    
	    // Create array to hold each indiviudal node's task
        VerificationCommand[] fileInfoCmdArray = new VerificationCommand[nodeCount];
        
        for (int j=0; j < nodeCount; j++)
        {
			// Every node reads the same list path that the copy step wrote.
			String []arg = { "-getfileinfo",destinationfileName};
	  		String []env = null;
            fileInfoCmdArray[j] = new VerificationCommand(m_nodeList[j], arg, env);
        }
        
        resultSet = new ResultSet();
        GlobalHandler gh = new GlobalHandler();
        gh.submit(fileInfoCmdArray, 0, resultSet);
        m_resultSet.uploadResultSet(resultSet);
        if(!resultSet.anySuccess()) {
        	String message = "Failed to retrieve distribution software files information from all nodes";
	    	ReportUtil.printError(message);
	    	globalExec.deleteFile(m_nodeList, destinationfileName, new ResultSet());
	    	return;
        }
        
        Hashtable nodeValues = new Hashtable();
	    Vector execkTaskFailedNodes = new Vector();
	    for(int nodeIndex=0;nodeIndex<nodeCount; nodeIndex++) {
	    	VerificationCommand fileInfoCmd = fileInfoCmdArray[nodeIndex];
	    	Result result = fileInfoCmd.getResult();
	    	// Only status 1 gets its output parsed. Any other status records 2 for the node and
	    	// puts it on the failed-node list.
	    	if(result.getStatus()==1) {
	    	    String node = fileInfoCmd.getNode();
	    	    String output = fileInfoCmd.getOutput();
	    	    
	    	    // Create a table for this node and add it to nodeValues
	    	    Hashtable fileList = new Hashtable();
	    	    // The node's table goes into nodeValues before parsing starts. A node whose output
	    	    // fails to parse is taken out again, so no comparison looks up its files.
	    	    nodeValues.put(node, fileList);
	    	    
	    	    // Find the file information string from this node's output
	    	    Vector infStrs = null;
	    	    try {
	    	    	// Only "\n" is removed. Any "\r" stays in the text passed to the tag search.
	    	    	output = output.replaceAll("\n", "");
	    	    	infStrs = GenericUtil.getAllStrByTags(output, TAG_FILE);
	    	    	 for(int i=0; i<infStrs.size();i++) {
	    			   // Find the file information from the string
	    			    String fmtdStr = (String)infStrs.get(i);
	    				SoftwareDistributionFileInfo fileInfo = new SoftwareDistributionFileInfo();
	    			    fileInfo.setStatus(GenericUtil.getValueByKey(fmtdStr,"STATUS"));
	    				fileInfo.setErrorString(GenericUtil.getValueByKey(fmtdStr,"ERROR"));
	    				fileInfo.setFileName(GenericUtil.getValueByKey(fmtdStr,"NAME"));
	    				fileInfo.setFileOwner(GenericUtil.getValueByKey(fmtdStr,"USER"));
	    				fileInfo.setFileGroup(GenericUtil.getValueByKey(fmtdStr,"GROUP"));
	    				fileInfo.setFilePermissions(GenericUtil.getValueByKey(fmtdStr,"PERMISSIONS"));
	    				// Entries are keyed by the NAME the node reports, and reportResults looks
	    				// them up by the reference file name, so the two must match exactly. A
	    				// repeated NAME replaces the earlier entry.
	    				fileList.put(fileInfo.getFileName(),fileInfo);
	    			 }
	    		} catch (ParsingException p) {
	    			Trace.out(p);
	    			nodeValues.remove(node);
	    			m_resultSet.addResult(fileInfoCmd.getNode(), 2);
	    			execkTaskFailedNodes.add(fileInfoCmd.getNode());
	    			continue;
	    		} 
    	    } else {
    	    	m_resultSet.addResult(fileInfoCmd.getNode(), 2);
    	    	execkTaskFailedNodes.add(fileInfoCmd.getNode());
    	    }
	    }
	    
	    if(!execkTaskFailedNodes.isEmpty()) {
	    	ReportUtil.sureblankln();
	    	ReportUtil.sureprintln("Failed to retrieve distribution software files information from the following nodes: ");
	    	ReportUtil.sureprintNodelist(execkTaskFailedNodes);
	    }
	    
	    try {
	    	reportResults(compFileList, nodeValues);
	    } finally {
	    	// delete files now
	    	resultSet = new ResultSet();
	    	// The delete results go to a fresh ResultSet that is never uploaded, so a failed delete
	    	// does not change the check outcome.
	    	globalExec.deleteFile(m_nodeList, destinationfileName, resultSet);
	    }
	}
	
	/**
	 * Compares each reference file of each component against every node that returned file
	 * information. Each owner, group or permission is checked against the reference value when one
	 * is given, and otherwise for agreement across nodes. Failures are collected per node and then
	 * printed per component.
	 */
	private void reportResults(HashMap refCompFileTable, Hashtable nodeExecTaskValues) {
		Iterator refCompFileIter = refCompFileTable.keySet().iterator();
		while( refCompFileIter.hasNext()) {
			// Reference file list for this component
			// We will match values with the file list from all nodes. 
			// Now we have to iterate over all nodes for each file in 
			// this reference file list.
			String compName = (String) refCompFileIter.next();
			
			/**
			 * Contains a list of hashtables for each node
			 * Inner hashtable has 
			 * 		key - "FILE_NAME"
			 * 		value - string representing file name
			 * 
			 * 		key - "ERROR"
			 * 		value - string representing error message
			 * 
			 * 		key - DETAILED_ERROR
			 * 		value - List of string containing meaningful error message
			 */ 
			Hashtable nodeBasedResultTable = new Hashtable();
			List refFileList = (List)refCompFileTable.get(compName);
			for(int i=0; i< refFileList.size(); i++) {
				SoftwareDistributionFileInfo refFileInfo = (SoftwareDistributionFileInfo)refFileList.get(i);
				String refFileName = refFileInfo.getFileName();
				String refOwner = refFileInfo.getFileOwner();
				String refGroup = refFileInfo.getFileGroup();
				String refPermissions = refFileInfo.getFilePermissions();
				
				HashMap fileOwnerMap = new HashMap();
				HashMap fileGroupMap = new HashMap();
				HashMap filePermissionsMap = new HashMap();
				List successfulNodes = new ArrayList();
				
				// referenceAttributeMismatchMap --> key/value (node/List(mismatchAttributeMap))
				// mismatchAttributeMap --> key/value ("ATTRIBUTE"/string
				// representing which attribute mismatch)AND ("MESSAGE"/string
				// message)
				Hashtable referenceAttributeMismatchMap = new Hashtable();
				
				Iterator nodeExeTaskValueIter = nodeExecTaskValues.keySet().iterator();
				while(nodeExeTaskValueIter.hasNext()) {
					String node = (String)nodeExeTaskValueIter.next();
					Hashtable nodeFileInfoTable = (Hashtable)nodeExecTaskValues.get(node);
					SoftwareDistributionFileInfo nodeFileInfo = (SoftwareDistributionFileInfo)nodeFileInfoTable.get(refFileName);
					// A failed file is reported with the node's error string and skips all
					// attribute checks. The node is not added to successfulNodes, so it has no
					// part in the cross-node comparison.
					if(FILE_STATUS_FAILED.equals(nodeFileInfo.getStatus())) {
						List nodeFailedFileList = (List)nodeBasedResultTable.get(node);
						if(nodeFailedFileList==null) {
							nodeFailedFileList = new ArrayList();
							nodeBasedResultTable.put(node, nodeFailedFileList);
						}

						Hashtable fileTable = new Hashtable();
						fileTable.put("FILE_NAME", refFileName);
						fileTable.put("ERROR", nodeFileInfo.getErrorString());
						nodeFailedFileList.add(fileTable);
						// Result 3 is added once per failing file, so a node can receive it
						// several times.
						m_resultSet.addResult(node, 3);
					} else {
						// A reference owner is compared against each node. Without one, nodes are
						// grouped by the owner they report so the values can be checked for
						// consistency across nodes. A node reporting no owner joins no group.
						if(refOwner != null) {
							if(!(refOwner.equals(nodeFileInfo.getFileOwner()))) {
								m_resultSet.addResult(node, 3);
								
								String errorMessage = "Owner of file \""+refFileName+"\" did not match the expected value." +
								" [Expected = \""+refOwner+"\" ; Found = "+"\""+nodeFileInfo.getFileOwner()+"\"].";

								// Now place this errorMessage in a list related to this node
								Hashtable mismatchAttributeMap = new Hashtable();
								mismatchAttributeMap.put("ATTRIBUTE", "Owner");
								mismatchAttributeMap.put("MESSAGE", errorMessage);
								
								List mismatchAttributeList = (List) referenceAttributeMismatchMap.get(node);
								if (mismatchAttributeList == null)
								{
									mismatchAttributeList = new ArrayList();
									referenceAttributeMismatchMap.put(node, mismatchAttributeList);
								}
								
								mismatchAttributeList.add(mismatchAttributeMap);
							}
						} else {
							if(nodeFileInfo.getFileOwner()!=null) {
								List nodeList = (List)fileOwnerMap.get(nodeFileInfo.getFileOwner());
								if(nodeList==null) {
									nodeList = new ArrayList();
									fileOwnerMap.put(nodeFileInfo.getFileOwner(),nodeList);
								}
								nodeList.add(node);						
							}
						} 
						
						if(refGroup != null) {
							if(!(refGroup.equals(nodeFileInfo.getFileGroup()))) {
								m_resultSet.addResult(node, 3);
								
								String errorMessage = "Group of file \""+refFileName+"\" did not match the expected value." +
								" [Expected = \""+refGroup+"\" ; Found = "+"\""+nodeFileInfo.getFileGroup()+"\"].";

								// Now place this errorMessage in a list related to this node
								Hashtable mismatchAttributeMap = new Hashtable();
								mismatchAttributeMap.put("ATTRIBUTE", "Group");
								mismatchAttributeMap.put("MESSAGE", errorMessage);
								
								List mismatchAttributeList = (List) referenceAttributeMismatchMap.get(node);
								if (mismatchAttributeList == null)
								{
									mismatchAttributeList = new ArrayList();
									referenceAttributeMismatchMap.put(node, mismatchAttributeList);
								}
								
								mismatchAttributeList.add(mismatchAttributeMap);
							}
						} else {
							if(nodeFileInfo.getFileGroup()!=null) {
								List nodeList = (List)fileGroupMap.get(nodeFileInfo.getFileGroup());
								if(nodeList==null) {
									nodeList = new ArrayList();
									fileGroupMap.put(nodeFileInfo.getFileGroup(),nodeList);
								}
								nodeList.add(node);						
							}
						} 
						
						if(refPermissions != null) {
							if(!(refPermissions.equals(nodeFileInfo.getFilePermissions()))) {
								m_resultSet.addResult(node, 3);
								
								String errorMessage = "Permissions of file \""+refFileName+"\" did not match the expected value." +
								" [Expected = \""+refPermissions+"\" ; Found = "+"\""+nodeFileInfo.getFilePermissions()+"\"].";

								// Now place this errorMessage in a list related to this node
								Hashtable mismatchAttributeMap = new Hashtable();
								mismatchAttributeMap.put("ATTRIBUTE", "Permissions");
								mismatchAttributeMap.put("MESSAGE", errorMessage);
								
								List mismatchAttributeList = (List) referenceAttributeMismatchMap.get(node);
								if (mismatchAttributeList == null)
								{
									mismatchAttributeList = new ArrayList();
									referenceAttributeMismatchMap.put(node, mismatchAttributeList);
								}
								
								mismatchAttributeList.add(mismatchAttributeMap);
							}
						} else {
							if(nodeFileInfo.getFilePermissions()!=null) {
								List nodeList = (List)filePermissionsMap.get(nodeFileInfo.getFilePermissions());
								if(nodeList==null) {
									nodeList = new ArrayList();
									filePermissionsMap.put(nodeFileInfo.getFilePermissions(),nodeList);
								}
								nodeList.add(node);						
							}
						} 
						
						// This also runs when the node missed the reference. Membership here means
						// only that the file status was not failed, so the node also takes part in
						// the cross-node checks.
						successfulNodes.add(node);
					}
				}
				
				// nodeAttributeMismatchMap will have a
				// key/value list of nodes/List of Hashtable(s)
				// Hashtable   key/value "ATTRIBUTE" / mismatched attribute for file
				//			   key/value "MESSAGE" / error message string
				Hashtable nodeAttributeMismatchMap = new Hashtable();
				
				// Two or more distinct values flag every node whose status was not failed, not
				// only the odd ones out. Example: owners {x:[a,b], y:[c]} give size 2, so a, b and
				// c each get the cross-node mismatch.
				if(fileOwnerMap.size()>1 ) {
					for(int j=0; j<successfulNodes.size(); j++) {
						// Add the result for this file check right away
						m_resultSet.addResult(successfulNodes.get(j).toString(), 3);
					}

					// The message embeds the map's toString, so the order of values in it is not
					// fixed.
					String errorMessage = "Owner of file \""+refFileName+"\" inconsistent across nodes."+
					" [Found = "+"\""+fileOwnerMap.toString()+"\"]";

					for(int j=0; j<successfulNodes.size(); j++)	{
						String node = (String)successfulNodes.get(j);
						
						Hashtable mismatchAttributeMap = new Hashtable();
						mismatchAttributeMap.put("ATTRIBUTE", "Owner");
						mismatchAttributeMap.put("MESSAGE", errorMessage);
						
						List mismatchAttributeList = (List) nodeAttributeMismatchMap.get(node);
						if (mismatchAttributeList == null)
						{
							mismatchAttributeList = new ArrayList();
							nodeAttributeMismatchMap.put(node, mismatchAttributeList);
						}
						
						mismatchAttributeList.add(mismatchAttributeMap);
					}
				}	
				
				if(fileGroupMap.size()>1 ) {
					for(int j=0; j<successfulNodes.size(); j++) {
						// Add the result for this file check right away
						m_resultSet.addResult(successfulNodes.get(j).toString(), 3);
					}
					
					String errorMessage = "Group of file \""+refFileName+"\" incosistent across nodes." +
					" [Found = "+"\""+fileGroupMap.toString()+"\"]";

					for(int j=0; j<successfulNodes.size(); j++) {
						String node = (String)successfulNodes.get(j);
						
						Hashtable mismatchAttributeMap = new Hashtable();
						mismatchAttributeMap.put("ATTRIBUTE", "Group");
						mismatchAttributeMap.put("MESSAGE", errorMessage);
						
						List mismatchAttributeList = (List) nodeAttributeMismatchMap.get(node);
						if (mismatchAttributeList == null)
						{
							mismatchAttributeList = new ArrayList();
							nodeAttributeMismatchMap.put(node, mismatchAttributeList);
						}
						
						mismatchAttributeList.add(mismatchAttributeMap);
					}
				}	
				
				if(filePermissionsMap.size()>1 ) {
					for(int j=0; j<successfulNodes.size(); j++) {
						// Add the result for this file check right away
						m_resultSet.addResult(successfulNodes.get(j).toString(), 3);
					}
					
					String errorMessage = "Permissions of file \""+refFileName+"\" inconsistent across nodes." +
					" [Found = "+"\""+filePermissionsMap.toString()+"\"]";

					for(int j=0; j<successfulNodes.size(); j++) {
						String node = (String)successfulNodes.get(j);
						
						Hashtable mismatchAttributeMap = new Hashtable();
						mismatchAttributeMap.put("ATTRIBUTE", "Permissions");
						mismatchAttributeMap.put("MESSAGE", errorMessage);
						
						List mismatchAttributeList = (List) nodeAttributeMismatchMap.get(node);
						if (mismatchAttributeList == null)
						{
							mismatchAttributeList = new ArrayList();
							nodeAttributeMismatchMap.put(node, mismatchAttributeList);
						}
						
						mismatchAttributeList.add(mismatchAttributeMap);
					}
				}	
				
				// Merge the node mismatch list and the reference mismatch list
				// of each node into one entry of the nodeBasedResultTable.
				
				for(int j=0; j<successfulNodes.size(); j++) {
					String node = (String)successfulNodes.get(j);
					
					// Get the individual lists..
					List nodeMismatchedList = (List) nodeAttributeMismatchMap.get(node); 
					List referenceMismatchedList = (List) referenceAttributeMismatchMap.get(node);
					
					/**
					 * Get details from both errorLists
					 */
					List attributesMismatched = new ArrayList();
					List detailedMessage = new ArrayList();	
					StringBuffer errorMessage = new StringBuffer();
					boolean mismatchFound = false;
					
					// A node with no entry in either map gets no report line for this file.
					if ( (nodeMismatchedList!=null) )
					{
						mismatchFound = true;
						for (int k=0; k<nodeMismatchedList.size(); k++) 
						{
							Hashtable mismatchedAttributeMap = (Hashtable) nodeMismatchedList.get(k);
							attributesMismatched.add( mismatchedAttributeMap.get("ATTRIBUTE") );
							detailedMessage.add( mismatchedAttributeMap.get("MESSAGE") );
						}
						String message = "\"" + 
										VerificationUtil.strArr2List((String[]) attributesMismatched.toArray(new String[0])) +						
										"\" did not match across nodes.";
						errorMessage.append(message);
					}
					
					// The list is reset so the reference summary names only reference attributes.
					// detailedMessage keeps accumulating, with cross-node messages first.
					attributesMismatched = new ArrayList();
					if ( (referenceMismatchedList!=null) )
					{
						mismatchFound = true;
						for (int k=0; k<referenceMismatchedList.size(); k++) 
						{
							Hashtable mismatchedAttributeMap = (Hashtable) referenceMismatchedList.get(k);
							attributesMismatched.add( mismatchedAttributeMap.get("ATTRIBUTE") );
							detailedMessage.add( mismatchedAttributeMap.get("MESSAGE") );
						}
						String message = "\"" +
									VerificationUtil.strArr2List((String[]) attributesMismatched.toArray(new String[0])) +						
									"\" did not match reference.";
						errorMessage.append(message);
					}
					
					if (mismatchFound)
					{
						// add the final message to the report
						List nodeFailedFileList = (List)nodeBasedResultTable.get(node);
						if(nodeFailedFileList==null) 
						{
							nodeFailedFileList = new ArrayList();
							nodeBasedResultTable.put(node, nodeFailedFileList);
						}
						
						Hashtable fileTable = new Hashtable();
						fileTable.put("FILE_NAME", refFileName);
						fileTable.put("ERROR", errorMessage.toString());
						fileTable.put("DETAILED_ERROR", detailedMessage);
						nodeFailedFileList.add(fileTable);
					}
				}
			}
			// Only components with at least one failed or mismatched file are printed. Node order
			// follows Hashtable iteration, which is not fixed.
			if(nodeBasedResultTable.size()>0) {
				ReportUtil.sureblankln();
				ReportUtil.surewriteRecord(ReportUtil.COMPONENT+": "+compName);
				ReportUtil.sureblankln();
				Iterator nodeBasedResultIter = nodeBasedResultTable.keySet().iterator();
				boolean firstNode=true;
				while(nodeBasedResultIter.hasNext()) {
					if(firstNode) {
						firstNode=false;
					}
					else {
						ReportUtil.sureblankln();
					}
					
					String node = (String)nodeBasedResultIter.next();
					ReportUtil.surewriteRecord(ReportUtil.NODENAME+": "+node);
					int failedCount =0;

					// Iterating through all failed files related to this node
					List nodeBasedFileList = (List)nodeBasedResultTable.get(node);
					for(int j=0; j<nodeBasedFileList.size(); j++) {
					    Hashtable failedFileTable = (Hashtable) nodeBasedFileList.get(j);
					    // only print details if we are verbose or count <= 5
						if(++failedCount<=5 || ReportUtil.isVerbose()) {
							ReportUtil.surewriteRecord("  "+failedFileTable.get("FILE_NAME")+"..."+failedFileTable.get("ERROR"));
						}

						/**
						 * Retrieved detailed error messages from the hashmap
						 */
						List detailedErrors = (List) failedFileTable.get("DETAILED_ERROR");
						
						if (detailedErrors != null) // null if no mismatches at all
						{
							for (int k=0; k<detailedErrors.size(); k++) 
							{
								// Detail lines are written for every failed file, including those
								// past the fifth, and through writeRecord rather than
								// surewriteRecord.
								ReportUtil.writeRecord("  \t" + detailedErrors.get(k));
							}
						}
					}
					
					// Example: 8 failed files, not verbose, print 5 lines and then ...\"3\" more
					// files.
					if(failedCount>5 && !ReportUtil.isVerbose()) {
						String message ="...\""+Integer.toString(failedCount-5)+"\" more files";
						ReportUtil.surewriteRecord("  "+message);
					}
				}
			}
		}
	}

	/**
	 * External clients may use this method to set the name of the software component for which
	 * verification needs to be done.
	 */
    public void setSoftwareComponent(String softwareComponent) {
        // When null, files of all components are checked.
        m_softwareComponent = softwareComponent;
    }
    
    public void setSoftwareComponentHome(String softwareComponentHome) {
        // Passed as-is to the config loader.
        m_softwareComponentHome = softwareComponentHome;
    }
    
	/**
	 * External clients may use this method to set the names of the node list
	 */
    public void setNodeList(String [] nodeList)
    {
    	// Used for the copy, the per-node commands and the results, so it must be set before
    	// performTask. Its length fixes the command count.
    	m_nodeList = nodeList;
    }
    
}
