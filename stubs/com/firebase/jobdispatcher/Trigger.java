/*
 * Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves:
 * when a job runs.
 */
package com.firebase.jobdispatcher;

public class Trigger {
    /** As soon as it is scheduled. */
    public static final Trigger NOW = new Trigger();
}
