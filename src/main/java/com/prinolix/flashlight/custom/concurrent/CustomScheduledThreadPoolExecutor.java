package com.prinolix.flashlight.custom.concurrent;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * The scheduled executor that runs the torch, strobe, morse, auto-off and screen-strobe tasks.
 */
public class CustomScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public CustomScheduledThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }
}
