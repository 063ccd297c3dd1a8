/*
 * Holds the platform line separator; classes that implement this interface, such as
 * VerificationUtil, use LSEP unqualified.
 */
package oracle.ops.verification.framework;

/**
 * Constants shared by the verification framework.
 */
public interface VerificationConstants
{
    String LSEP = System.getProperty("line.separator");
}
