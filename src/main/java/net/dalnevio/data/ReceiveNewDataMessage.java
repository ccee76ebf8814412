/*
 * Carries an API reply like the plain message reply plus a user id; only the four-argument
 * constructor sets message, yn and user_id, and the others leave them null.
 */
package net.dalnevio.data;

import com.google.gson.JsonPrimitive;

public class ReceiveNewDataMessage {
    private String result;
    private String message;
    private String yn;
    private String user_id;

    public ReceiveNewDataMessage(){

    }
    public ReceiveNewDataMessage(String _result, String _yn, String _msg, String _userid) {
        result = _result;
        yn = _yn;
        message = _msg;
        user_id = _userid;
    }
    public ReceiveNewDataMessage(String _result) {
        result = _result;
    }
    public String getResult() { return result; }
    public String getMessage() { return message; }
    public String getYN() { return yn; }
    public String getUserId() { return user_id; }

    /**
     * Reads the primitive as a string without touching this object's fields.
     */
    public String getJsonString(JsonPrimitive jp) {
        return jp.getAsString();
    }
}
