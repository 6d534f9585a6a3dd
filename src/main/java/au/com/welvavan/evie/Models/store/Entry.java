/*
 * Pairs a fixed integer id with a mutable visited flag.
 */
package au.com.welvavan.evie.Models.store;

public class Entry {
    public final int id;
    public boolean visited;

    public Entry(int id, boolean visited) {
        this.id = id;
        this.visited = visited;
    }
}
