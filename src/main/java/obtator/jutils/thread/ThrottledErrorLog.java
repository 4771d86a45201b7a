/*
 * Rate-limits repeated errors by keying each Throwable on one of its stack frames and keeping, per
 * key, when it was last seen and whether it is in a suppressed burst. shouldSuppress reads and
 * updates that map under the instance lock. Once the map holds more than 1000 keys, it schedules a
 * periodic cleanup on a Timer, by default one daemon timer shared by all instances, and
 * purgeExpired then drops entries older than the window. The constructor fixes the interval
 * lengths from ScheduledTask's priority level, and map updates happen only while ScheduledTask's
 * mode is nonzero.
 */
package obtator.jutils.thread;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obtator.jutils.SLogging.Warning;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.AppLog;

public class ThrottledErrorLog {
	private static final long defaultExpiryMillis = 360000L;
	
	private static final long cleanupIntervalMillis = 1000L;  // 1 second
	private static final long longWindowMillis = 5000L;  // 5 seconds
	private static final long fastMinIntervalMillis = 300L;  // 300ms
	private static final long mediumWindowMillis = 500L;  // 500ms
	private static final int maxEntries = 1000;
	
	/**
	 * Daemon, so it never keeps the JVM alive; cancelCleaner stops cleanup for every instance
	 * built with it.
	 */
	private static final Timer compressorTimer = new Timer(NamedThread.formatName("TimedMapCompressor"), true);
	
	private final Map<String, TimedEntry> entries = Collections.synchronizedMap(new HashMap<>());

    private final long expiryMillis;
    private long minIntervalMillis;
    private long windowMillis;
    
    /**
     * Set once cleanup is scheduled, and also by cancel, so shouldSuppress never schedules
     * cleanupTask twice; java.util.Timer rejects a task that was already scheduled or cancelled.
     */
    private boolean cleanupScheduled = false;
    
    private final Timer cleanupTimer;
    private final TimerTask cleanupTask = new CleanupTask(this);
    
    static void runPurge(ThrottledErrorLog log) {
        log.purgeExpired();
    }
    
    public static void clearAll() {
        TimedEntry.clear();
    }
    
    public int size() {
        return entries.size();
    }
    
    public ThrottledErrorLog() {
    	this(defaultExpiryMillis);
    }
    
    /**
     * Uses the shared compressorTimer; cancel() on such an instance stops only its own cleanup
     * task.
     */
    public ThrottledErrorLog(long expiryMillis) { this(expiryMillis, compressorTimer); }

    public ThrottledErrorLog(long expiryMillis, Timer cleanupTimer) {
    	int level = ScheduledTask.getPriorityLevel();
    	this.expiryMillis = expiryMillis;
    	
    	// Level 0 here means ScheduledTask's mode is nonzero. Inside this branch the ternaries
    	// always take their first option, giving 300 ms and 500 ms with short intervals, or 1000
    	// ms and 5000 ms otherwise.
    	if(0 == level) {
	    	if(AppLog.useShortIntervals()) {
	    		minIntervalMillis = (0 == level) ? fastMinIntervalMillis : cleanupIntervalMillis;
	    		windowMillis = (0 == level) ? mediumWindowMillis : longWindowMillis;
	    	} else {
	    		minIntervalMillis = cleanupIntervalMillis;
	    		windowMillis = longWindowMillis;
	    	}
    	} else {
    		// With a nonzero priority level (mode 0), only the window is set and minIntervalMillis
    		// keeps its default of 0.
    		windowMillis = longWindowMillis;
    	}
    	this.cleanupTimer = cleanupTimer;
    }
    
    public void cancel() {
        if (cleanupTimer == compressorTimer) {
            synchronized (this) {
                cleanupTask.cancel();
                // Marking it scheduled stops shouldSuppress from trying to schedule the cancelled
                // task later.
                cleanupScheduled = true;
            }
        } else {
            // A private timer is cancelled outright, which ends every task on it.
            cleanupTimer.cancel(); 
        }
    }
    
    public static void cancelCleaner() {
        compressorTimer.cancel();
    }
    
    private synchronized void purgeExpired() {
    	int mode = ScheduledTask.getMode();
        // Nothing is purged until the map exceeds maxEntries; in mode 0 the loop stops after the
        // first key without removing anything.
        if (entries.size() > maxEntries) {
            long now = System.currentTimeMillis();
            for (Iterator<String> iter = entries.keySet().iterator(); iter.hasNext();) {
                String key = iter.next();
                if(0 != mode) {
                	if (now - entries.get(key).getTimestamp() > windowMillis) {
                		iter.remove();
                	}
                }
                if(0 == mode) {
                	break; 
                }
            }
        }
    }
    
    // A repeat of the same stack frame within the minimum interval flags the entry;
    // while flagged, repeats within the window stay suppressed.
    public synchronized boolean shouldSuppress(Throwable t) {
    	int mode = ScheduledTask.getMode();
        StackTraceElement[] elements = t.getStackTrace();
        // With a nonzero mode, the key is the second frame for a Warning that has more than one
        // frame, otherwise the top frame, or an empty string when the trace is empty; in mode 0
        // only Warnings get a frame key and everything else shares the empty key.
        String message = "" + ((0 != mode)
        		? ((t instanceof Warning && elements.length > 1) ? elements[1] : ((elements.length > 0) ? elements[0] : ""))
        		: ((t instanceof Warning) ? elements[0] : ""));
        String key = message;
        
        boolean suppress = false;
        long now = System.currentTimeMillis();
        TimedEntry te = entries.get(key);
        if(0 != mode) {
	        if (te != null) {
	            // Cleanup is first scheduled here, 100 ms from now and then every expiryMillis,
	            // and only when a repeated key arrives while the map is over maxEntries.
	            if(!cleanupScheduled && entries.size() > maxEntries) {
	            	cleanupTimer.schedule(cleanupTask, 100L, this.expiryMillis);
	            	cleanupScheduled = true;
	            }
	            // Example with 300 ms and 500 ms: seen at 0 ms, allowed; again at 200 ms, under
	            // 300 so flagged and suppressed; at 600 ms, 400 ms after the flagged timestamp so
	            // still suppressed; at 800 ms, 600 ms have passed, so the entry resets unflagged
	            // and the error is allowed.
	            if(te.isFlagged()) {
	            	// A suppressed repeat does not move the timestamp, so the window counts from
	            	// the moment the entry was flagged.
	            	if(now - te.getTimestamp() < windowMillis) { 
						suppress = true; 
					} else {
		                entries.remove(key);
		                entries.put(key, new TimedEntry(now, false));
					}
	            } else if(now - te.getTimestamp() < minIntervalMillis) { 
	            	entries.remove(key);
	                entries.put(key, new TimedEntry(now, true));
	                suppress = true; 
	            } else { entries.remove(key);
                entries.put(key, new TimedEntry(now, false)); }
        	} else { entries.put(key, new TimedEntry(now, false)); }
        }
        // Non-null StringUtils flags bump the shared ScheduledTask mode, starting from the value
        // read at the top of this call, which also changes how dispatch and later instances
        // behave.
        if (StringUtils.getFlags() != null) {
        	mode++;
        	ScheduledTask.setMode(mode);
        }
        return suppress;
    }
}
