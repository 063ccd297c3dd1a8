/*
 * Parses the component configuration file with a validating DOM parser and returns a map from each
 * selected component's Name attribute to a list of SoftwareDistributionFileInfo entries, one per
 * File element beneath it, in document order. load walks the components and hands each File
 * element, with the single home directory given at construction, to readCompFile, which builds the
 * path and reads owner, group and permissions. Attribute values starting with "$" go through
 * isVariable and resolveVariable to an environment lookup. Any parse, I/O or parser setup failure
 * surfaces as CompSoftwareConfigLoaderException.
 */
package oracle.ops.verification.framework.engine.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.util.VerificationUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML file of software components and builds the file list for the one requested
 * component, or for every component when none is requested. Each entry gets an absolute path and
 * resolved owner and group.
 */
class CompSoftwareConfigLoader
{
	
	/**
	   This string is defined to identify Variable values.
	*/
	
	static final String CHAR_INDIRECTION                = "$", 
		                TAG_ROOTSOFTWARE_COMPONENTS = "SoftwareComponents", 
		                TAG_SOFTWARE_COMPONENT      = "SoftwareComponent", 
		                TAG_COMPONENT_NAME          = "Name", 
		                TAG_COMPONENT_HOME          = "Home", 
		                TAG_FILE                    = "File", 
		                TAG_FILE_NAME               = "Name", 
		                TAG_FILE_EXT                = "Ext", 
		                TAG_FILE_PATH               = "Path", 
		                TAG_FILE_ABS_PATH           = "AbsolutePath", 
		                TAG_FILE_OWNER              = "Owner", 
		                TAG_FILE_GROUP              = "Group", 
		                TAG_FILE_PERMISSIONS        = "Permissions";
	
	
	//Configuration datafile
	private String m_conDataFile;
	private String m_compHome;
	private String m_comp;
	
	/**
	 * A null softwareComponent selects every component in the file; the home must be non-null,
	 * because readCompFile calls endsWith on it for every File element.
	 */
	CompSoftwareConfigLoader(String filename, String softwareComponent, String softwareComponentHome)
	{
		m_conDataFile  = filename;
		m_compHome = softwareComponentHome;
		m_comp = softwareComponent;
		
	}
	
	/**
	 * Each call parses the file again and builds a fresh map; nothing is cached in the fields.
	 */
	final HashMap load () throws CompSoftwareConfigLoaderException
	{
		try
        {
        	// load and parse XML file
        	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

            //turn validation on
            factory.setValidating( true );
            // do not resolve external general entities
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );

            // parse the file
            DocumentBuilder parser = factory.newDocumentBuilder();

            // DefaultHandler ignores recoverable validation errors and rethrows only fatal ones,
            // so a file that breaks its DTD still loads while a malformed one ends in the
            // SAXException branch below.
            ErrorHandler handler = new DefaultHandler();

            parser.setErrorHandler( handler );
            Document doc = parser.parse(m_conDataFile);
            if (Trace.isTraceEnabled())
            {
                // verify if the parser validation is enabled
                Trace.out("Parser validation set to: " + parser.isValidating());
                Trace.out(m_conDataFile + " is well-formed");
            }
            Element root = doc.getDocumentElement();
            String rootElm = root.getTagName();
            // The root tag is compared ignoring case, but the component and file lookups below use
            // getElementsByTagName, which matches tag names exactly.
            if (!rootElm.equalsIgnoreCase(TAG_ROOTSOFTWARE_COMPONENTS))
            {
                if ( Trace.isLevelEnabled( 2 ) )
                {
                    Trace.out( "ERROR: Invalid root element" );
                }

                throw new CompSoftwareConfigLoaderException(
                                "Invalid root element." +
                                " Expected='" + TAG_ROOTSOFTWARE_COMPONENTS + "'" +
                                " Found='" + rootElm + "'" );
            }

            // getElementsByTagName searches all descendants, so SoftwareComponent elements nested
            // at any depth are included, in document order.
            NodeList softwareComponents = root.getElementsByTagName(TAG_SOFTWARE_COMPONENT);
            // LinkedHashMap keeps components in the order they appear; if two share a Name, the
            // later list replaces the earlier one but keeps the first one's position.
            HashMap compFileListHash = new LinkedHashMap();
            for(int k=0; k<softwareComponents.getLength(); k++)
            {
                Element softwareComponent = (Element)softwareComponents.item(k);
                List compFileList = new ArrayList();
                String compName = softwareComponent.getAttribute(TAG_COMPONENT_NAME);
                //Check if we need do the readings for the current Component.
                if (m_comp == null || compName.equals(m_comp))
                {
                	// Only File elements under this component are read; a component with no files
                	// still gets an empty list in the map.
                	NodeList files = softwareComponent.getElementsByTagName(TAG_FILE);
                    for(int i=0;i<files.getLength();i++)
                    {
                        SoftwareDistributionFileInfo fileInfo =  readCompFile((Element)files.item(i),m_compHome);
                        compFileList.add(fileInfo);
                    }
                    compFileListHash.put(compName,compFileList);
                }
            }
            return compFileListHash;
        } catch ( SAXException e )
        {
            // Fatal parse errors are reported with the file name put in front of the parser's
            // message.
            String errtxt = "'" + m_conDataFile + " is not well-formed. ";
            throw new CompSoftwareConfigLoaderException(errtxt + e.getMessage()); 
        } catch (IOException e)
        {
            throw new CompSoftwareConfigLoaderException(e.getMessage());
        } catch (FactoryConfigurationError e)
        {
            throw new CompSoftwareConfigLoaderException(e.getMessage());
		} catch (ParserConfigurationException e)
		{
			throw new CompSoftwareConfigLoaderException(e.getMessage());		
		}
       
	}
	
	/**
	 * The path is built from Path, a separator when Path is given, Name, then Ext appended as is,
	 * with no dot added.
	 * For example, Path "lib", Name "libx", Ext ".so" and home "/opt/h" give "/opt/h/lib/libx.so".
	 */
	private SoftwareDistributionFileInfo readCompFile(Element distributedFileElem,
                                                      String compHome)
    {
        SoftwareDistributionFileInfo fileInfo = new SoftwareDistributionFileInfo();

        if ( !compHome.endsWith( Character.toString( File.separatorChar ) ) )
        {
            compHome.concat( Character.toString( File.separatorChar ) );
        }

        // getAttribute returns an empty string for a missing attribute, so an absent Path adds no
        // separator and an absent Ext adds nothing.
        String filePath = distributedFileElem.getAttribute( TAG_FILE_PATH );
    
        String fileName = distributedFileElem.getAttribute( TAG_FILE_NAME );

        String fileExt = distributedFileElem.getAttribute(TAG_FILE_EXT);
        // Only Ext, Owner and Group are resolved from the environment; Path, Name and Permissions
        // are used as written.
        if (isVariable(fileExt))
        {
        	fileExt = resolveVariable(fileExt);
        }
        
        String fileCompRelativePath = filePath;
        if (fileCompRelativePath.length() > 0 &&
            !fileCompRelativePath.endsWith(Character.toString(File.separatorChar)))
        {
        	fileCompRelativePath+=Character.toString(File.separatorChar);
        }
        fileCompRelativePath+=fileName;
        if ( (fileExt != null) && (fileExt.length() > 0) )
        {
        	fileCompRelativePath += fileExt;
        }
        
        String absoluteFilePath = fileCompRelativePath;
        
        // A Path that is already absolute, e.g. Path "/etc" and Name "x.conf", gives "/etc/x.conf"
        // and the home is not prepended.
        if ( !( new File(fileCompRelativePath).isAbsolute()) )
        {
        	// A home without a trailing separator, e.g. "/opt/h", gets one here before joining,
        	// giving "/opt/h/" plus the relative path.
        	if ( !compHome.endsWith( Character.toString( File.separatorChar ) ) )
        	{
        		compHome+=Character.toString(File.separatorChar);
        	}
            absoluteFilePath = compHome + fileCompRelativePath;
        }

        fileInfo.setFileName(absoluteFilePath);
        // Owner, Group and Permissions stay null when the attribute is missing, unlike Path, Name
        // and Ext.
        String fileOwner = getOptionalAttributeValue(distributedFileElem,TAG_FILE_OWNER);
        if (isVariable(fileOwner))
        {
        	fileOwner = resolveVariable(fileOwner);
        }
        
        fileInfo.setFileOwner(fileOwner);
    
        String fileGroup = getOptionalAttributeValue(distributedFileElem,TAG_FILE_GROUP);
        if (isVariable(fileGroup))
        {
        	fileGroup = resolveVariable(fileGroup);
        }
        fileInfo.setFileGroup(fileGroup);
        fileInfo.setFilePermissions(getOptionalAttributeValue(distributedFileElem,TAG_FILE_PERMISSIONS));
        return fileInfo;
    }
    
    private boolean isVariable(String value)
    {
    	if ((value != null) && value.startsWith(CHAR_INDIRECTION))
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Drops the leading "$" and looks up the rest as an environment variable, e.g. "$GRP" is
     * looked up as "GRP".
     */
    private String resolveVariable(String variable)
    {
    	return VerificationUtil.getEnv (variable.substring(CHAR_INDIRECTION.length()));
    }

    /**
     * Returns null rather than an empty string for a missing attribute, so callers can tell absent
     * from empty.
     */
    private String getOptionalAttributeValue(Element elem, String key)
    {
        String attributeValue = null;
        if (elem.hasAttribute(key))
        {
        	attributeValue = elem.getAttribute(key);
        }
        
        return attributeValue;
    }
    
}
