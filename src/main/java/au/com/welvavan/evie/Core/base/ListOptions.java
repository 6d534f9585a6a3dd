/*
 * Options for a list; it holds only the page size.
 */
package au.com.welvavan.evie.Core.base;

public class ListOptions {

    public int pageSize;
}
