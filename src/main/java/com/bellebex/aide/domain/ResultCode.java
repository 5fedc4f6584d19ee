/*
 * Holds a response's fields, filled by one of several parse methods that each copy a fixed set of
 * JSONObject keys into the shared public String fields. A key that is missing or JSON null becomes
 * an empty string (parseLoginJson's code becomes "0"), and fields a method does not read keep
 * their previous value, null on a new object. The same key maps to different fields per method:
 * "b" fills username in regJson and parseLoginJson, orderid in parseTTBJson and msg in most
 * others. A JSONException is printed and leaves the fields assigned before it.
 */
package com.bellebex.aide.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCode {
    public String code;
    public String username;
    public String msg;
    public String password;
    public String data;
    public String uid;
    public String nickname;
    public String url;
    public String orderid;

    /**
     * Reads keys z, b, c and d into code, username, password and msg.
     */
    public void regJson(JSONObject jsonObject) {

        try {
            this.code = jsonObject.isNull("z") ? "" : jsonObject.getString("z");
            this.username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            this.msg = jsonObject.isNull("d") ? "" : jsonObject.getString("d");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only orderid (b) and msg (c); code keeps its earlier value.
     */
    public void parseTTBJson(JSONObject jsonObject) {
        try {
            this.orderid = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.msg = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The one method here that reads named keys: code, data and msg.
     */
    public void parseWXJson(JSONObject jsonObject) {
        try {
            this.code = jsonObject.isNull("code") ? "" : jsonObject.getString("code");
            this.data = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
            this.msg = jsonObject.isNull("msg") ? "" : jsonObject.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys a, c and b go to code, data and msg; parseAlipayJson2 and parseGetMallJson read the
     * same keys into the same fields.
     */
    public void parseWXJson2(JSONObject jsonObject) {
        try {
            this.code = jsonObject.isNull("a") ? "" : jsonObject.getString("a");
            this.data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            this.msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as parseAlipayJson2 except that code comes from z instead of a.
     */
    public void parseAlipayJson(JSONObject jsonObject) {
        try {
            this.code = jsonObject.isNull("z") ? "" : jsonObject.getString("z");
            this.msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseAlipayJson2(JSONObject jsonObject) {
        try {
            this.code = jsonObject.isNull("a") ? "" : jsonObject.getString("a");
            this.msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseGetMallJson(JSONObject jsonObject) {
        try {
            this.code = jsonObject.isNull("a") ? "" : jsonObject.getString("a");
            this.msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.data = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches msg only, from key b.
     */
    public void parseOrderidJson(JSONObject jsonObject) {
        try {
            this.msg = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseLoginJson(JSONObject jsonObject) {
        try {
            // Only here does a missing code default to "0" instead of an empty string; msg comes
            // from x, not b or d.
            this.code = jsonObject.isNull("z") ? "0" : jsonObject.getString("z");
            this.username = jsonObject.isNull("b") ? "" : jsonObject.getString("b");
            this.password = jsonObject.isNull("c") ? "" : jsonObject.getString("c");
            this.msg = jsonObject.isNull("x") ? "" : jsonObject.getString("x");
            this.uid = jsonObject.isNull("uid") ? "" : jsonObject.getString("uid");
            this.nickname = jsonObject.isNull("r") ? "" : jsonObject.getString("r");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
