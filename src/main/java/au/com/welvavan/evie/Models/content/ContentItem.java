/*
 * A sub-interface of SubmitListener with no added members.
 */
package au.com.welvavan.evie.Models.content;

import au.com.welvavan.evie.Models.data.SubmitListener;

public interface ContentItem extends SubmitListener {
}
