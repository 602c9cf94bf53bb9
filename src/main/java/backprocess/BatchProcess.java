/*
 * Runs queued callbacks one at a time through a shared singleton. execute starts the callback at
 * the current position. finish moves the position forward and calls finish on the callback that
 * just ran. That callback's finish may call execute again to start the next one.
 */
package backprocess;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class BatchProcess {
    private LinkedList <CallBack> callBacks = new LinkedList<>();
    private AtomicInteger workCounter = new AtomicInteger();
    private AtomicInteger currentCounter = new AtomicInteger();
  
    private static class Holder{
        static final BatchProcess INSTANCE = new BatchProcess();

    }

    public static BatchProcess getInstance(){
        return Holder.INSTANCE;
    }

    public void addProcess(CallBack callBack){
        callBacks.add(callBack);
        workCounter.addAndGet(1);
    }

    /**
     * Overwrites the remaining-work count rather than adding to it, and leaves the callback list
     * unchanged.
     */
    public void addProcess(int size){
        workCounter.set(size);
    }

    public void execute(){
        // Does nothing if the queue is empty, or if currentCounter has reached the list size
        // because every queued callback has been finished.
        if(callBacks.size() > 0 && currentCounter.intValue() != callBacks.size()){
            callBacks.get(currentCounter.intValue()).execute();
        }
    }

    public synchronized void finish(){
	Log.d("DEBUG_MSG","reach into batch process finish");
        try{
            int ns = workCounter.get();
	    Log.d("DEBUG_MSG", "finish task left : "+ns);

            // Advances only while work remains. With two callbacks, the first finish drops
            // workCounter to 1, moves currentCounter to 1 and finishes callback 0.
            if(ns > 0){
                workCounter.decrementAndGet();
                currentCounter.addAndGet(1);
                callBacks.get(currentCounter.intValue() - 1).finish();
            }
        }catch(Exception err){
	    Log.d("DEBUG_MSG","unknown error");
        }
    }

    // Public interface
    public interface CallBack
    {
        void finish();
        void execute();
    }
}
