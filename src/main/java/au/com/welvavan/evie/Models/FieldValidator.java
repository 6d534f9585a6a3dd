/*
 * Single-method contract for a yes or no validity check.
 */
package au.com.welvavan.evie.Models;

public interface FieldValidator {

    boolean isValid();
}
