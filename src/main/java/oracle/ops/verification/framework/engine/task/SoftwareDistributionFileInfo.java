/*
 * Plain mutable record of one distributed file: CompSoftwareConfigLoader fills the absolute name,
 * owner, group and permissions, while the status and error text fields are left unset by that
 * loader.
 */
package oracle.ops.verification.framework.engine.task;

class SoftwareDistributionFileInfo
{
	/**
	 * Absolute path built by the loader from the home and the Path, Name and Ext attributes.
	 */
	private String m_fileName;
	private String m_fileOwner;
	private String m_fileGroup;
	private String m_filePermissions;
    private String m_status;
    private String m_errorString;

	public String getFileName()
	{
		return m_fileName;
	}
	public void setFileName(String fileName)
	{
		this.m_fileName = fileName;
	}
	public String getFileOwner()
	{
		return m_fileOwner;
	}
	public void setFileOwner(String fileOwner)
	{
		this.m_fileOwner = fileOwner;
	}
	public String getFileGroup()
	{
		return m_fileGroup;
	}
	public void setFileGroup(String fileGroup)
	{
		this.m_fileGroup = fileGroup;
	}
	public String getFilePermissions()
	{
		return m_filePermissions;
	}
	public void setFilePermissions(String filePermissions)
	{
		this.m_filePermissions = filePermissions;
	}
    
    public String getStatus()
    {
        return m_status;
    }
    public void setStatus(String status)
    {
        this.m_status = status;
    }
    public String getErrorString()
    {
        return m_errorString;
    }
    public void setErrorString(String errorString)
    {
        this.m_errorString = errorString;
    }
    /**
     * Builds a one-line summary of all six fields for tracing; unset fields print as "null".
     */
    public String toString()
    {
        return "[name = "+ m_fileName + "; owner=" + m_fileOwner+ "; group="
                + m_fileGroup+"; permissions="+m_filePermissions
                +"; status="+m_status+"; error ="+m_errorString+"]";
    }
}
