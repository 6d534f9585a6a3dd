/*
 * An empty marker interface; implementing it adds no behaviour.
 */
package au.com.welvavan.evie.Models.actions;

public interface ActionHandler {
}
