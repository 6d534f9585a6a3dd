/*
 * A plain filter key of a template id and an item id, both public and mutable.
 */
package au.com.welvavan.evie.Models.data;

public class FilterItem {

    public int templateId;
    public int id;
}
