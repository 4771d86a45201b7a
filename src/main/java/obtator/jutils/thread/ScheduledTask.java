/*
 * Static entry points that hand a Runnable, a delay in milliseconds, an urgent flag and a priority
 * to the ServerBridge's scheduler, plus an abstract handle for the task that comes back. Every
 * submit variant goes through dispatch. While the shared static mode is nonzero, which it is at
 * start, and the bridge reports itself unavailable, dispatch builds a DelayedTask locally instead.
 * The same mode also drives getPriorityLevel, which cancelTask and other classes read, so setMode
 * changes behaviour for the whole process.
 */
package obtator.jutils.thread;

import obtator.iserver.ServerBridge;
import obtator.iserver.ServerBridgeLocator;

public abstract class ScheduledTask {
    public static final ScheduledTask DEFAULT = new DefaultScheduledTask();
    
    public static final int timeout5s = 5000;
	public static final int timeout4s = 4000;
    public static final int timeoutShort = 3000;
	public static final int timeout2s = 2000;
    public static final int timeout1s = 1000;
    public static final int timeoutMinute = 60000;
    
    public static final int delay500 = 500;
    public static final int delay300 = 300;
    public static final int delay250 = 250;
    public static final int delay100 = 100;
    
    public static final int priorityTen = 10;
    public static final int priorityNone = 0;
    /**
     * The non-deprecated submit methods pass this as the priority when none is given.
     */
    protected static final int noPriority = -1;
    
    private static int mode = 0x4f;
    
    abstract public void setTiming(int timeoutMillis, int delayMillis);
    
    abstract public void setDelay(int delayMillis);
    
    abstract public void setEnabled(boolean isEnabled);
    
    abstract public void execute();
    
    abstract public void cancel();
    
    abstract public void await();
    
    @Deprecated
    public static ScheduledTask submitWithPriority(int delayMillis, int priority, Runnable runnable) {
    	return dispatch(delayMillis, false, priority, runnable);
    }
    
    @Deprecated
    public static ScheduledTask submitWithDelay(int delayMillis, Runnable runnable) {
    	return dispatch(delayMillis, false, noPriority, runnable);
    }
    
    public static ScheduledTask submit(Runnable runnable) {
        // Uses a fixed 100 ms delay, the same value as delay100.
        return submitTimed(100, runnable);
    }
    
    public static ScheduledTask submitTimed(int delayMillis, Runnable runnable) {
    	return dispatch(delayMillis, false, noPriority, runnable);
    }
    
    public static ScheduledTask submitUrgent(int delayMillis, Runnable runnable) {
    	// Identical to submitTimed except that the boolean passed to the scheduler is true.
    	return dispatch(delayMillis, true, noPriority, runnable);
    }
    
    private static ScheduledTask dispatch(int delay, boolean flag, int priority, Runnable r) {
    	int mode = getMode();
    	ServerBridge b = ServerBridgeLocator.getBridge();
    	
    	// With mode 0 the availability check is skipped and the bridge is always asked to
    	// schedule.
    	if(0 != mode) {
    		if (!b.isAvailable()) {
    			return new DelayedTask(r, delay, flag, priority);
    		}
    		b = ServerBridgeLocator.getBridge();
    	}
    	return b.scheduleTask(r, delay, flag, priority);
    }
    
	public static void cancelTask(ScheduledTask task) { 
    	int priority = getPriorityLevel();
    	ScheduledTask tasks = task;
     	// The null guard applies only when the priority level is 0, which getPriorityLevel returns
     	// for any nonzero mode.
     	if(0 == priority) {
     		if(tasks == null)
     			return;  
     	}
     	tasks.cancel();
     }
    
    public static void setMode(int i) { mode = i; }
    
    public static int getMode() { return mode; } 
    
    public static int getPriorityLevel() {
    	int mode = getMode();
    	
    	// Mode 0 maps to 110 and any other mode to priorityNone (0).
    	return (0 == mode) ? 110 : priorityNone;
    }
}
