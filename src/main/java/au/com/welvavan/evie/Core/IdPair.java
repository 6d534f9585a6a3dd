/*
 * A template id and module id that together name one item.
 */
package au.com.welvavan.evie.Core;

public class IdPair {
    public int templateId;
    public int moduleId;

    public IdPair(int templateId, int moduleId) {
        this.templateId = templateId;
        this.moduleId = moduleId;
    }
}
