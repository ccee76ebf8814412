/*
 * Carries an API reply made of a result flag, a message and a yes/no value; the one-argument
 * constructor leaves message and yn null.
 */
package net.dalnevio.data;

import com.google.gson.JsonPrimitive;

public class ReceiveDataMessage {
    private String result;
    private String message;
    private String yn;

    public ReceiveDataMessage(){

    }

    public ReceiveDataMessage(String _result, String _yn, String _msg) {
        result = _result;
        yn = _yn;
        message = _msg;
    }

    public ReceiveDataMessage(String _result) {
        result = _result;
    }

    public String getResult() { return result; }
    public String getMessage() { return message; }
    public String getYN() { return yn; }

    /**
     * Independent of this object's fields; it returns the primitive's string value.
     */
    public String getJsonString(JsonPrimitive jp) {
        return jp.getAsString();
    }
}
