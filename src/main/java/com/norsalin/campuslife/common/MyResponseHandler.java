/*
 * Turns a network Response into OnSuccess, OnFailure or onException calls for subclasses. A
 * non-200 code goes to onException. Otherwise the body is read as XML, and a root element named
 * string has its text DES-decrypted into JSON. The JSON state then picks the path: 1 calls
 * OnSuccess, and any other value calls OnFailure with state and note. A body without a string
 * root, or one that decrypts to empty, gives OnFailure -99. Any thrown exception, including one
 * from the subclass callbacks, goes to onException.
 */
package com.norsalin.campuslife.common;

import com.renvivex.android.component.log.L;
import com.renvivex.network.Response;
import com.renvivex.network.ResponseHandler;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;

/**
 * Handler重载类.
 */
public abstract class MyResponseHandler implements ResponseHandler {
    /**
     * Set to the latest response before dispatch, so subclass callbacks can read it.
     */
    protected Response response = null;

    /**
     * 返回事件.
     *
     * @param resp Response
     */
    public void onResponse(Response resp) {
        response = resp;

        if (resp.getCode() != 200) {
            onException(resp.getRequest(), new Exception(resp.getMessage()));
        } else {
            try {
                String result = getResult(resp.getResult().toString());

                if (result == null || result.equals("")) {
                    // -99 is the local code for a body whose root is not string or whose text
                    // decrypts to null or empty.
                    OnFailure(-99, "数据解析失败", null);
                    return;
                }

                JSONObject json = new JSONObject(result);

                if (json.getInt("state") != 1) {
                    int code = json.getInt("state");
                    // getString throws if note is missing, which sends the reply to onException
                    // instead of OnFailure.
                    String returnmsg = json.getString("note");
                    OnFailure(code, returnmsg, json);
                } else {
                    OnSuccess(json);
                }
            } catch (Exception e) {
                L.e("MyResponseHandler", e.toString());
                onException(resp.getRequest(), e);
            }
        }
    }

    private String getResult(String content) throws Exception {
        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so DOCTYPE references are never
                // fetched while reading.
                return new InputSource(new StringReader(""));
            }
        });
        Document document = reader.read(new StringReader(content));

        Element rootElement = document.getRootElement();

        String type = rootElement.getName();

        // Any other root name returns null, which onResponse reports as failure -99.
        if (type.equals("string")) {
            // 返回数据已加密
            return DES.decryptDES(rootElement.getText());
        } else {
            return null;
        }
    }

    /**
     * 失败Handler事件.
     *
     * @param code   返回码
     * @param msg    错误信息
     * @param result 结果集
     */
    protected abstract void OnFailure(int code, String msg, JSONObject result) throws JSONException;

    /**
     * 成功Handler事件.
     *
     * @param result 结果集
     */
    protected abstract void OnSuccess(JSONObject result) throws JSONException;
}
