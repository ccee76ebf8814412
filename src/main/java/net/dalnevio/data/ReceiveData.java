/*
 * Carries a generic API reply made of an api name, a result flag and an optional array of info
 * strings, set either by the constructors or by field-name deserialization through the no-argument
 * constructor.
 */
package net.dalnevio.data;

import com.google.gson.JsonPrimitive;

public class ReceiveData {
    private String api;
    private String result;
    private String[] info;

    public ReceiveData(){

    }

    public ReceiveData(String _api, String _result, String[] _info) {
        api = _api;
        result = _result;
        info = _info;
    }

    public ReceiveData(String _api, String _result) {
        api = _api;
        result = _result;
    }

    public String getResult() {
        return result;
    }

    /**
     * Returns an empty string, not null, when info was never set or idx is past the end; for
     * example, with two entries getInfo(2) gives "".
     */
    public String getInfo(int idx) {
        if (info == null || info.length <= idx)
            return "";
        return info[idx];
    }

    public String[] getInfo() { return info; }

    public String getApi() {
        return api;
    }

    /**
     * Uses no state of this object and only reads the primitive's value as a string.
     */
    public String getJsonString(JsonPrimitive jp) {
        return jp.getAsString();
    }
}
