/*
 * Turns a string into a code by passing its UTF-8 bytes to a native routine from the updateCode
 * library, then wraps the outcome in one CodeStatus owned by each ZipCode instance. GetXmlCode and
 * GetFileCode both feed GetCode, which calls HardwareCompute and then sets that shared status to
 * ERRO, NotOurBoard or SUSCCEED. Every call returns the same CodeStatus object, so a later call
 * changes what earlier callers hold.
 */
package com.mireren.update.code;

import android.util.Log;

import com.mireren.update.code.CodeStatus.Status;

import java.io.UnsupportedEncodingException;

public class ZipCode{
    /**
     * Static and synchronized, so native calls from all instances run one at a time.
     */
    private static synchronized native String UpdateCode(byte[] b);
    public static String TAG = "ZipCode";
    public static String Vesion = "2";
    private CodeStatus mCodeStatus = new CodeStatus(Status.NotInitial, null);
    static {
        try {
            Log.d(TAG,"load lib");
            // A failed load is only logged and the class still initializes; calling UpdateCode
            // afterwards throws UnsatisfiedLinkError.
            System.loadLibrary("updateCode");
            Log.d(TAG, "load succeed");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "load updateCode failed ");
        }
    }
    private static class getCode{
        public getCode(){
            Log.e(TAG,"here is wrong");
        }
        public void wtf(){
            Log.e(TAG, "WTF");

        }
    }
    public void Test(){

        StringBuilder builder = new StringBuilder("sdfsfdsfdsfsdfsfdsf\n:::");
        Log.d(TAG, builder.toString() + HardwareCompute(builder.toString()));
        StringBuilder builder2 = new StringBuilder("sdfs4sdfs23424dfgfd6589sfsdf6s767fdsf\n:::");
        Log.d(TAG,  builder2.toString()+ HardwareCompute(builder2.toString()));
        StringBuilder builder3 = new StringBuilder("/dev/wlt_hd_video_i2/dev/wlt_hd_video_i2c/dev/wlt_hd_\n:::");
        Log.d(TAG,  builder3.toString()+ HardwareCompute(builder3.toString()));
        StringBuilder builder4 = new StringBuilder("tringBuilder builder = new StringBuilder(\n:::n");
        Log.d(TAG,  builder4.toString()+ HardwareCompute(builder4.toString()));
        StringBuilder builder5 = new StringBuilder("ddd\n:::");
        Log.d(TAG,  builder5.toString()+ HardwareCompute(builder5.toString()));
        StringBuilder builder6 = new StringBuilder(" builder.append(userId); return execute(builder.toString());\n:::");
        Log.d(TAG,  builder6.toString()+ HardwareCompute(builder6.toString()));

        StringBuilder builder7 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder7.toString()+ HardwareCompute(builder7.toString()));

        StringBuilder builder8 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder8.toString()+ HardwareCompute(builder8.toString()));
        StringBuilder builder9 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder9.toString()+ HardwareCompute(builder9.toString()));
        StringBuilder builder10 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder10.toString()+ HardwareCompute(builder10.toString()));
        StringBuilder builder11 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder11.toString()+ HardwareCompute(builder11.toString()));
        StringBuilder builder12 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder12.toString()+ HardwareCompute(builder12.toString()));
        StringBuilder builder13 = new StringBuilder("1\n:::");
        Log.d(TAG,  builder13.toString()+ HardwareCompute(builder13.toString()));
    }
    private String HardwareCompute(String mBytes){
        try {
            return UpdateCode(mBytes.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On an encoding failure, the status text "ERRO" becomes the code and is returned in
            // place of a native result.
            mCodeStatus.SetStatus(Status.ERRO);
            mCodeStatus.SetCode(mCodeStatus.StatusToString());
            return mCodeStatus.GetCode();
        }
    }
    private CodeStatus GetCode(String mBytes){
        String code = HardwareCompute(mBytes);
        // The check reads the shared instance after the native call, so an ERRO left by any
        // earlier call also makes this call return early.
        if(mCodeStatus.GetStatus() == Status.ERRO){
            return mCodeStatus;
        }
        // A native result beginning with "NotOurBoard" clears the code. Any other result,
        // including an empty one, counts as SUSCCEED and is stored as the code.
        if(code.startsWith("NotOurBoard")){
            mCodeStatus.SetStatus(Status.NotOurBoard);
            mCodeStatus.SetCode(null);
            getCode mgetcode = new getCode();
            mgetcode.wtf();
        }else {
            mCodeStatus.SetStatus(Status.SUSCCEED);
            mCodeStatus.SetCode(code);
        }
        return mCodeStatus;
    }
    public CodeStatus  GetXmlCode(String Highversion){
        return GetCode(Highversion);
    }
    public CodeStatus GetFileCode(String HighVersion,String LowVersion,String FilePath){
        // The three parts are joined with no separator, so "a"+"bc" and "ab"+"c" give the same
        // input.
        return GetCode(HighVersion + LowVersion + FilePath);
    }
}
