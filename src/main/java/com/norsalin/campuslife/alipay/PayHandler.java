/*
 * Callbacks through which the pay services report how a payment ended.
 */
package com.norsalin.campuslife.alipay;

public interface PayHandler {

    void onSuccess();

    void onFailure(int errorCode, String errorMsg);

    void onException(Exception err);
}
