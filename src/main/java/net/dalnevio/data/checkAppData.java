/*
 * Holds an app-check reply with a success flag, a stop flag, a remaining count and a message,
 * filled by field name.
 */
package net.dalnevio.data;

public class checkAppData {
    private String success;
    private String stop;
    private int remain;
    private String message;

    /**
     * Returns the stop field; no separate action field exists.
     */
    public String getAction() {
        return stop; }

    public String getResult() {
        return success;
    }

    public int getRemain() {
        return remain; }

    public String getMessage() {
        return message;
    }
}
