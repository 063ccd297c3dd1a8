/*
 * Stand-in for the cluster management library's message bundle (oracle.ops.mgmt.nls), which no
 * registry serves: message texts by id from a java.util.ResourceBundle.
 */
package oracle.ops.mgmt.nls;

import java.util.ResourceBundle;

public class MessageBundle
{
    private String m_name;
    private ResourceBundle m_bundle;

    public MessageBundle(String name)
    {
        m_name = name;
        m_bundle = ResourceBundle.getBundle(name);
    }

    /**
     * With withId true the text is preceded by its id, e.g. "PRVF-0007 : text".
     */
    public String getMessage(String id, boolean withId)
    {
        String text = m_bundle.getString(id);
        return withId ? m_name.toUpperCase() + "-" + id + " : " + text : text;
    }
}
