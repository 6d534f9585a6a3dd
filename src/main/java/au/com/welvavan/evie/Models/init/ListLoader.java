/*
 * Parses the list stored under key in a JSON response that has already been received and passes it
 * to the subclass's onItemsLoaded; load does this synchronously on the caller's thread.
 */
package au.com.welvavan.evie.Models.init;

import au.com.welvavan.evie.Models.ListItem;

import org.json.JSONObject;

import java.util.ArrayList;

public abstract class ListLoader {

    private final String key;
    private final JSONObject response;

    public ListLoader(String key, JSONObject response) {
        this.key = key;
        this.response = response;
    }

    public void load() {
        onItemsLoaded(ListItem.parseList(response, key));
    }

    public abstract void onItemsLoaded(ArrayList<ListItem> listItems);
}
