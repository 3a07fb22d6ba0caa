/*
 * Base view-model type for the rows that sections return from getItemAt.
 */
package app.common;

public class CommentItem extends BaseViewModel {
    public CommentItem() {
    }

    public CommentItem(Object object) {
        super(object);
    }

    public CommentItem(BaseViewModel object) {
        super(object);
    }
}
