/*
 * Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry serves: what
 * runs the jobs a FirebaseJobDispatcher is given.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);

    void cancel(String tag);
}
