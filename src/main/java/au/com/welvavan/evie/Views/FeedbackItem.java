/*
 * Contract for a feedback answer: whether it is answered, how to clear it, and its string value.
 */
package au.com.welvavan.evie.Views;

public interface FeedbackItem {

    boolean hasAnswer();

    void reset();

    String getData();
}
