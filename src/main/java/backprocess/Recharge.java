/*
 * Keeps a list of purchase receipts in client save data as a JSON array, stored under one key.
 * Receipts can be added, or removed by matching signature. restartTransaction queues one
 * BatchProcess callback per stored receipt, and each callback resends its receipt asynchronously.
 * When clearTransaction is called with toBatch true, it calls BatchProcess.finish. That finish
 * runs the current callback's finish, which starts the next receipt's execute.
 */
package backprocess;

import android.content.Context;
import android.util.Log;

import generalClass.GameSDK;

import icf.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public class Recharge implements BatchProcess.CallBack {
    private static class Holder{
        static final Recharge INSTANCE = new Recharge();
     }

    public static Recharge getInstance(){
        return Holder.INSTANCE;
    }

    private Timer timer;
    final private int delay = 30000;
    final private int repeat = 30000;
    /**
     * Save-data key under which the receipt array is read and written.
     */
    final private String key = "receipt";

    // Public Method List
    public void finish(){
        Log.d("DEBUG_MSG", "Start the timer and finish recharge in callback function");
    }

    public void execute(){

    }

    public void pause(){

    }

    public void resume(){

    }

    public void startRecharge(){

    }

    private ArrayList<Map<String, Object>> getTransaction(){
        // Re-reads and decodes the stored array on every call, so callers always start from what
        // is currently saved.
        return Json.decodeArrayObject(GameSDK.getInstance().getSaveData(key));
    }
    public void saveTransaction(final HashMap<String, String> transaction){
        ArrayList<Map<String, Object>> trans = getTransaction();
        try{
            // Round-trips the String map through JSON to get an Object map matching the stored
            // entries. Then the whole array is rewritten, and any failure is only logged.
            trans.add(Json.jsonToMap(Json.json_encode_obj(transaction)));
            GameSDK.getInstance().setSaveInClient(key,Json.encodeArrayJSONObject(trans));
	        Log.d("DEBUG_MSG","Saved Receipt :"+ GameSDK.getInstance().getSaveData("receipt"));
        }
        catch (Exception err){
            Log.d("DEBUG_MSG", "cannot save transaction");
        }
    }

    public void clearTransaction(String signature, Boolean toBatch){
	    //Clear the finish one
        ArrayList<Map<String, Object>> trans = getTransaction();
        for(int i = 0 ; i < trans.size() ; i ++){
            // Only the first entry whose signature equals the given one is removed and saved. If
            // none match, nothing is written and the batch is not advanced.
            if((signature).equals(trans.get(i).get("signature"))){
                trans.remove(i);
                GameSDK.getInstance().setSaveInClient(key,Json.encodeArrayJSONObject(trans));
		        Log.d("DEBUG_MSG","Successful request and remove transaction ");
                Log.d("DEBUG_MSG", "Cleared Receipt");
                if(toBatch){
                    BatchProcess.getInstance().finish();   
                }    
                break;
            }
        } 
    }

    public void restartTransaction(final Context finalContext) {
        // The list is captured once here, so each callback reads its receipt by index from this
        // snapshot.
        final ArrayList<Map<String, Object>> filterTransaction = getTransaction();
        BatchProcess in = BatchProcess.getInstance();
	    Log.d("DEBUG_MSG","transaction size : "+filterTransaction.size());
        for(int i = 0; i < filterTransaction.size(); i ++){

            // Copy of i that the anonymous callback can capture, because i itself changes.
            final int j = i;
            in.addProcess(new BatchProcess.CallBack() {
                @Override
                public void finish() {
                    try{
			Log.d("DEBUG_MSG","finish restart transaction for loop Receipt");
                        // Called from BatchProcess.finish after currentCounter has advanced, so
                        // this runs the next receipt's execute.
                        BatchProcess.getInstance().execute();
                    }catch(Exception err){
		    	Log.d("DEBUG_MSG","end of finish ");
                    }
                }

                @Override
                public void execute() {
                    // Stored values are converted with toString because sendToAsync takes a String
                    // map.
                    HashMap<String,String> data = new HashMap<>();
                    Set keys = filterTransaction.get(j).keySet();
                    for(Object k:keys){
                        data.put((String)k,filterTransaction.get(j).get(k).toString());
                    }
		    
                    Log.d("DEBUG_MSG","Start restart transaction for loop Receipt");
                    GameSDK.getInstance().setContext(finalContext);
                    GameSDK.getInstance().sendToAsync(data);
                }
            });
        }
        // Starts the first queued receipt. Later receipts run only as finish calls chain through
        // the queue.
        in.execute();
    }
}
