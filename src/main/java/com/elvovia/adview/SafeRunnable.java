/*
 * Runs subclass work, sending any Throwable to ErrorReporter instead of letting it escape.
 */
package com.elvovia.adview;

abstract class SafeRunnable implements Runnable {

    abstract void doWork();

    @Override
    public final void run() {
        try{
            doWork();
        }catch(Throwable e){
            ErrorReporter.reportError(e);
        }
    }
}
