/*
 * Holds one mutable lookup result, a Status and a code string, which callers replace through
 * setters that always return true.
 */
package com.mireren.update.code;

import android.util.Log;

public class CodeStatus {
    public enum Status {
        SUSCCEED, ERRO, NotOurBoard, NotInitial, WTF;
    }

    /**
     * Starts as NotInitial with no code until the constructor or a setter replaces them.
     */
    private Status mStatus = Status.NotInitial;
    private String mCode = null;
    private static String TAG = "CodeStatus";

    private static class getCode {
        public getCode() {
            Log.e(TAG, "here is wrong");
        }

        public void wtf() {
            Log.e(TAG, "WTF");

        }
    }

    /**
     * Passing WTF only logs two error lines through the nested helper, and WTF is still stored as
     * the status.
     */
    public CodeStatus(Status status, String code) {
        if (status == Status.WTF) {
            getCode mgetcode = new getCode();
            mgetcode.wtf();
        }
        mStatus = status;
        mCode = code;
    }

    /**
     * WTF has no branch of its own and falls through to "UnKnown".
     */
    public String StatusToString() {
        if (mStatus == Status.SUSCCEED)
            return "SUSCCEED";

        else if (mStatus == Status.ERRO)
            return "ERRO";
        else if (mStatus == Status.NotOurBoard)
            return "NotOurBoard";
        else if (mStatus == Status.NotInitial)
            return "NotInitial";
        else
            return "UnKnown";
    }

    public Boolean SetStatus(Status status) {
        mStatus = status;
        return true;
    }

    public Boolean SetCode(String code) {
        mCode = code;

        return true;
    }

    public String GetCode() {
        return mCode;
    }

    public Status GetStatus() {
        return mStatus;
    }
}
