/*
 * Sends a parameter map through Networking and turns the JSON reply into callbacks. Each call
 * first runs the registered Node hook, then picks a path by test mode: debug blocks the calling
 * thread on a latch until the reply is handled, and production does not wait. Both hand the raw
 * reply to onResponse, then call onSuccess when status is "1" and onFail otherwise. A reply that
 * cannot be parsed becomes onFail with -1000 in debug or -1001 in production. Only production
 * offers a retry dialog for an empty reply and can toast the status.
 */
package com.syvinia.api;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import generalClass.AsyncNetworking;
import generalClass.GameSDK;
import generalClass.LogCatDebug;
import generalClass.MgoConfig;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class Api {

    /**
     * At most one hook is kept; add replaces any earlier one.
     */
    private Node node;

    public Api(){

    }

    public void add(Node node){
        this.node = node;
    }

    public interface Node{
        void before();
    }

    public interface Action{
        void perform();
    }

    public interface CallBack{
        abstract void onResponse(String rtn);
        abstract void onSuccess(String status, String msg, String transNo);
        abstract void onFail(String status, String msg);
    }

    private void beforeCall(){
        try {
            // Exceptions thrown by the hook itself are swallowed too, so a failing hook never
            // stops the request.
            node.before();
        }catch (Exception e){
            // no node registered
        }
    }

    public void call(String api, HashMap<String,String> postParam, CallBack apiCallback, boolean isShowMsg) {
        // Passes a null context on to the chosen path.
        call(api, null, postParam, apiCallback, isShowMsg);
    }

    public void call(Context context, HashMap<String,String> postParam, CallBack apiCallback, boolean isShowMsg) {
        // Targets the configured MgoConfig.apiUrl.
        call(MgoConfig.apiUrl, context, postParam, apiCallback, isShowMsg);
    }

    public void call(String api,Context context, HashMap<String,String> postParam, CallBack apiCallback, boolean isShowMsg) {
        System.out.println("callApi");
        beforeCall();
        // Both paths use MgoConfig.timeout. Test mode takes the blocking path.
        if(LogCatDebug.isTestMode()){
            debug(api, postParam, MgoConfig.timeout, apiCallback, isShowMsg);
        }else {
            production(context,api,postParam, MgoConfig.timeout, apiCallback, isShowMsg);
        }
    }

    public void debug(String api, HashMap<String,String> postParam, int timeout, CallBack apiCallback, boolean isShowMsg){
        // The latch holds the caller in await until the callback counts it down after handling the
        // reply; an interrupt ends the wait early.
        final CountDownLatch lock = new CountDownLatch(1);

        new Networking().execute(api, postParam, timeout, new Networking.Callback(){
            @Override
            public void onResponse(String rtn){
                System.out.println("rtn : " + rtn);
                apiCallback.onResponse(rtn);
                try{
                    // For example, {"status":"1","msg":"ok"} gives onSuccess("1","ok",""), and
                    // status "0" gives onFail("0", msg). A missing status or msg throws into the
                    // catch below.
                    JSONObject obj = new JSONObject(rtn);
                    String status = obj.getString("status");
                    String message = obj.getString("msg");
                    String transNo = "";
                    try{
                        transNo = obj.getString("transNo");
                    }catch (Exception e){
                        // transNo is optional
                    }
                    if("1".equals(status)){
                        apiCallback.onSuccess(status,message, transNo);
                    }else{
                        apiCallback.onFail(status, message);
                    }
                }catch (Exception ex){
                    // Exceptions from the callbacks themselves also land here, so onFail can
                    // follow onResponse or onSuccess for the same reply.
                    apiCallback.onFail("-1000","network error");
                }
                lock.countDown();
            }
        });

        System.out.println("end");
        try{
            lock.await();
        }catch (Exception e){
            // interrupted while waiting
        }
    }

    public void production(Context context, String api, HashMap<String,String> postParam, int timeout, CallBack apiCallback, boolean isShowMsg){

        new Networking().execute(api, postParam, timeout, new Networking.Callback(){
            @Override
            public void onResponse(String rtn){
                System.out.println("rtn : " + rtn);
                // A null or empty reply offers a retry, to the same api, instead of calling back.
                if(rtn == null || "".equals(rtn)){
                    Layout.renderReConnectBox(context, new Action() {
                        @Override
                        public void perform() {
                            // The retry re-enters call, so the hook runs again and test mode is
                            // checked anew.
                            call(api, context, postParam, apiCallback, isShowMsg);
                        }
                    });
                }else {
                    apiCallback.onResponse(rtn);
                    try{
                        JSONObject obj = new JSONObject(rtn);
                        String status = obj.getString("status");
                        String message = obj.getString("msg");
                        String transNo = "";
                        try{
                            transNo = obj.getString("transNo");
                        }catch (Exception e){
                            // transNo is optional
                        }
                        if("1".equals(status)){
                            apiCallback.onSuccess(status,message, transNo);
                        }else{
                            apiCallback.onFail(status, message);
                        }

                        // The toast also shows for successes, after the callbacks have run.
                        if(isShowMsg){
                            Layout.showErrorMessage(context, status, message);
                        }

                    }catch (Exception ex){
                        apiCallback.onFail("-1001","network error");
                    }
                }
            }
        });

        System.out.println("end");
    }

    private void renderReConnectBox(GameSDK gameSDK, final AsyncNetworking.CallBack callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(GameSDK.getInstance().getContext());
        builder.setTitle("連線失敗");
        builder.setMessage("請重新連線或退出");
        builder.setCancelable(false);
        builder.setPositiveButton("連線", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(callback == null){
                    gameSDK.sendToAsync();
                }else {
                    gameSDK.sendToAsync(callback);
                }
            }
        });
        builder.show();
    }
}
