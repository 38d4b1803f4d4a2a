/*
 * Delivers one LocationTask result to its listener on whichever thread runs it: a fix gets SR
 * details attached and goes to onReceiveLocation, and null reports the task's errorCode as read at
 * run time.
 */
package com.norbelix.mobile.lbs.location;

final class LocationNotifier implements Runnable
{

    LocationNotifier(LocationTask owner, QHLocation location)
    {
        super();
        task = owner;
        this.location = location;
    }

    @Override
    public final void run()
    {
        try
        {
            if(location != null)
            {
                task.attachSRInfo(location);
                task.listener.onReceiveLocation(location);
            } else
            {
                task.listener.onLocationError(task.errorCode);
            }
        }
        catch(Throwable e)
        {
            // Listener failures are printed here, not passed on to the thread running this
            // Runnable.
            e.printStackTrace();
        }
    }

    private LocationTask task;
    private QHLocation location;
}
