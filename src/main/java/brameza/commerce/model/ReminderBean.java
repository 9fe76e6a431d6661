/*
 * A title and text pair set once in the constructor, with no setters; NoticeDialogFragment builds
 * one for the offline-code warning.
 */
package brameza.commerce.model;

/**
 * Title and text of a notice shown by NoticeDialog.
 */
public class ReminderBean {

    private String title;
    private String content;

    public ReminderBean(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
