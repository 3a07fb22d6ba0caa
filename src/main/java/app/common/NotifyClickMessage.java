/*
 * Holds the scheme and task id of a clicked notification and is passed to
 * ClickListener.onNotifyClick; equality and hashing use both fields.
 */
package app.common;

public class NotifyClickMessage {

    private String taskId;
    private String scheme;

    /**
     * The constructor is package-private, so only code in app.common can create messages.
     */
    NotifyClickMessage(String scheme, String taskId) {
        this.scheme = scheme;
        this.taskId = taskId;
    }

    public String getScheme() {
        return scheme;
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NotifyClickMessage)) {
            return false;
        }

        NotifyClickMessage message = (NotifyClickMessage) obj;
        // Two null schemes count as equal; taskId is compared with equals on this side.
        return ((scheme == null && message.scheme == null) || (scheme != null && scheme.equals(message.scheme))) && taskId.equals(message.taskId);
    }

    @Override
    public int hashCode() {
        // For example, a null scheme and a null taskId give 31 * 0 + 0 = 0.
        return 31 * (scheme == null ? 0 : scheme.hashCode()) + (taskId == null ? 0 : taskId.hashCode());
    }

    @Override
    public String toString() {
        return "BPushNotifyClickMessage{" + "mTaskId='" + taskId + '\'' + ", mScheme='" + scheme + '\'' + '}';
    }

}
