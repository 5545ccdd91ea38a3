/*
 * When run, calls NotificationListener's connectCare, connectCareX and connectCareOne in that
 * order.
 */
package com.melridor.fit.service;

class StartServicesRunnable implements Runnable
{
    final BackgroundService service;

    StartServicesRunnable(BackgroundService service)
    {
        this.service = service;
    }

    public void run()
    {
        NotificationListener.connectCare();
        NotificationListener.connectCareX();
        NotificationListener.connectCareOne();
    }
}
