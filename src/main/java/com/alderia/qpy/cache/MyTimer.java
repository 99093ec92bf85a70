/*
 * A Timer subclass whose constructor, cancel and one-shot delayed schedule only forward to
 * java.util.Timer and add no behaviour of their own.
 */
package com.alderia.qpy.cache;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimer extends Timer {

    public MyTimer()
    {
        super();
    }

    @Override
    public void cancel()
    {
        super.cancel();
    }

    @Override
    public void schedule(TimerTask task, long delay)
    {
        super.schedule(task,delay);
    }
}
