/*
 * Feeds one ResultSet per-node statuses, in a batch, one at a time and by merging a second set,
 * then checks the overall status and which nodes pass.
 */
package oracle.ops.verification.framework.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ResultSetTest
{
    @Test
    public void nodesKeepTheirWorstStatusAndWarningsCountAsSuccess()
    {
        ResultSet resultSet = new ResultSet();
        resultSet.addResult(new String[] { "a", "b", "c" }, 1);
        resultSet.addResult("a", 4);
        resultSet.addResult("b", 3);
        ResultSet other = new ResultSet();
        other.addResult("c", 2);
        other.addResult("c", 3);
        // This merges c's 2 and 3 in. With a at 1 and 4 and b at 1, 3 and 4, only a is expected to
        // pass, so a 3 fails a node and a 4 does not.
        resultSet.uploadResultSet(other);
        resultSet.addResult("b", 4);
        assertEquals(2, resultSet.getStatus());

        Vector succ = new Vector();
        Vector fail = new Vector();
        resultSet.getSuccNodes(succ, fail);
        assertEquals("[a]", succ.toString());
        assertEquals("[b, c]", fail.toString());
        assertTrue(resultSet.anySuccess());
        assertFalse(resultSet.allSuccess());
    }
}
