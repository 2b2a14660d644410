/*
 * Stand-in for JPush's JPushMessage: the result of an alias operation (sequence, alias, error
 * code), read from the extras of the push service's result broadcast.
 */
package cn.jpush.android.api;

import android.os.Bundle;

public class JPushMessage {

    /** extras of the "cn.jpush.android.intent.RECEIVE_MESSAGE" broadcast */
    static final String KEY_SEQUENCE = "cn.jpush.android.SEQUENCE";
    static final String KEY_ALIAS = "cn.jpush.android.ALIAS";
    static final String KEY_ERROR_CODE = "cn.jpush.android.ERROR_CODE";

    private final int sequence;
    private final String alias;
    private final int errorCode;

    public JPushMessage(Bundle extras) {
        sequence = extras.getInt(KEY_SEQUENCE);
        alias = extras.getString(KEY_ALIAS);
        errorCode = extras.getInt(KEY_ERROR_CODE);
    }

    public int getSequence() {
        return sequence;
    }

    public String getAlias() {
        return alias;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias='" + alias + "', errorCode=" + errorCode + "}";
    }
}
