/*
 * Checks that getAllStrByTags returns every tag body in order, skipping text between tags, and
 * throws ParsingException on an unclosed tag, and that getValueByKey then gives null.
 */
package oracle.ops.verification.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GenericUtilTest
{
    @Test
    public void tagsAreReadInOrderAndAnUnclosedTagThrows() throws Exception
    {
        assertEquals("[a, b]", GenericUtil.getAllStrByTags("<F>a</F>x<F>b</F>", "F").toString());
        try
        {
            GenericUtil.getAllStrByTags("<F>a</F><F>b", "F");
            fail();
        }
        catch (ParsingException e)
        {
            assertEquals(null, GenericUtil.getValueByKey("<F>b", "F"));
        }
    }
}
