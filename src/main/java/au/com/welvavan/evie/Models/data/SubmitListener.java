/*
 * Anything identified by a template id and module id pair, the key used for stored user state.
 */
package au.com.welvavan.evie.Models.data;

public interface SubmitListener {

    int getTemplateId();

    int getModuleId();
}
