/*
 * Lets one thread wait, up to a timeout in milliseconds, for a value that another thread hands
 * over with readly, using this object's own monitor.
 */
package com.aliyun.iot.ilop.demo.page.toothmain.ota;

//可等待结果的监视对象
public class WaitObject<T> {
    public boolean setFlag=false;
    public T resultObj=null;

    public void readly(T obj){
        synchronized (this){
            resultObj =obj;
            setFlag=true;
            notify();
        }
    }

    public void reset(){
        setFlag=false;
        resultObj=null;
    }

    public T waitNotify(int timeout) {
        synchronized (this){
            // A result already set returns at once, and setFlag stays true afterwards, so reset
            // must run before waiting for the next value. A timeout with no readly returns null.
            if(setFlag) return resultObj;

            resultObj=null;
            try {
                setFlag=false;
                wait(timeout);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                return null;
            }
        }

        return resultObj;
    }
}
