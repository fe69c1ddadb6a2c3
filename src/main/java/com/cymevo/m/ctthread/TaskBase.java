/*
 * Empty abstract Runnable that task classes extend; subclasses supply run.
 */
package com.cymevo.m.ctthread;

public abstract class TaskBase implements Runnable {
}
