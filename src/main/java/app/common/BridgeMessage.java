/*
 * Carries one message between native code and web content over the bridge: a handler name, payload
 * data, and callback or response identifiers. toJsonString serializes one message for sending, and
 * fromJsonArray parses a batch received as a JSON array, mapping absent keys to null.
 */
package app.common;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BridgeMessage {
    private String callbackId;
    private String data;
    private String handlerName;
    private String responseData;
    private String responseId;

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    @Override
    public String toString() {
        return "Message{callbackId='" + this.callbackId + "', responseId='" + this.responseId + "', responseData='" + this.responseData + "', data='" + this.data + "', handlerName='" + this.handlerName + "'}";
    }

    public String toJsonString() {
        String responseData;
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the output.
            json.put("callbackId", getCallbackId());
            json.put("data", getData());
            json.put("handlerName", getHandlerName());
            responseData = getResponseData();
            // Null or empty responseData is stored unparsed; otherwise the text is parsed, so a
            // value such as {"ok":1} is nested as a JSON object instead of a quoted string.
            if (TextUtils.isEmpty(responseData)) {
                json.put("responseData", responseData);
            } else {
                json.put("responseData", new JSONTokener(responseData).nextValue());
            }
            json.put("responseId", getResponseId());
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<BridgeMessage> fromJsonArray(String array) {
        List<BridgeMessage> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(array);
            for (int i = 0; i < jsonArray.length(); i++) {
                BridgeMessage msg = new BridgeMessage();
                // Each element must be a JSON object; getJSONObject throws otherwise.
                JSONObject json = jsonArray.getJSONObject(i);
                msg.setHandlerName(json.has("handlerName") ? json.getString("handlerName") : null);
                msg.setCallbackId(json.has("callbackId") ? json.getString("callbackId") : null);
                msg.setResponseData(json.has("responseData") ? json.getString("responseData") : null);
                msg.setResponseId(json.has("responseId") ? json.getString("responseId") : null);
                msg.setData(json.has("data") ? json.getString("data") : null);
                list.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
