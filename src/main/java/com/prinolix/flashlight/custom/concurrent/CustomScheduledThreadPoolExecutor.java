/*
 * Builds a scheduled thread pool that discards delayed tasks still pending at shutdown instead of
 * running them.
 */
package com.prinolix.flashlight.custom.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The scheduled executor that runs the torch, strobe, morse, auto-off and screen-strobe tasks.
 * Shutting it down also drops the delayed tasks still waiting, so a stopped morse signal does not
 * light the torch again.
 */
public class CustomScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public CustomScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
        // This is set in the constructor, before the object can be shared, so the policy holds for
        // every task ever scheduled on it.
        setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }
}
