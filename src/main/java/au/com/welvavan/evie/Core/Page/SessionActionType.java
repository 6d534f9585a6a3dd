/*
 * The seven kinds of session action, BOOKMARK through AAQ.
 */
package au.com.welvavan.evie.Core.Page;

enum SessionActionType {
    BOOKMARK, NOTES, COMMENTS, FEEDBACK, ATTENDED, ROOM, AAQ
}
