/*
 * Runs a SyncController sync for each intent sent to this service; IntentService handles them one
 * at a time on a worker thread.
 */
package com.lorvirio.alearny.service;

import android.app.IntentService;
import android.content.Intent;

import com.lorvirio.alearny.controller.SyncController;

public class UpdateService extends IntentService {
    public static final String SERVICE_NAME = "service.update";
    SyncController syncController = new SyncController(this);

    /**
     * The no-argument constructor lets the system instantiate the service.
     */
    public UpdateService() {
        this(SERVICE_NAME);
    }

    public UpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        syncController.sync();
    }

}
