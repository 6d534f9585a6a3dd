/*
 * Plain holder for one template_item row's source type, display type and target id.
 */
package au.com.welvavan.evie.Core;

public class ItemConfig {
    public int sourceType;
    public int displayType;
    public int targetId;
}
