/*
 * Pairs a repeat period with the ScheduledFuture of its scheduled task.
 */
package com.cymevo.m.ctthread;

import java.util.concurrent.ScheduledFuture;

public class SheduledDetail {
    public long period;
    public ScheduledFuture<?> scheduledFuture;
}
