/*
 * Declares the lifecycle callbacks a service handler implements, each taking the service's Intent.
 */
package com.health.filedownloader.services;

import android.content.Intent;
import android.os.IBinder;

interface IFileDownloadServiceHandler {

    IBinder onBind(Intent intent);

    void onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

}
