/*
 * Queues photo uploads and hands them to one background worker in the order they arrive.
 * getInstance builds the single instance, whose constructor keeps the application context and
 * starts the worker. enqueueFoto wraps segnacollo, tag and file in a FotoJob and adds it without
 * blocking. The worker waits in take and passes each job to sendPhotoJob.
 */
package it.htg.ribalta.manager;

import android.content.Context;
import android.util.Log;

import it.htg.ribalta.utils.FotoJob;
import it.htg.ribalta.utils.Utils;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FotoSenderQueue {
    private static FotoSenderQueue instance;
    private final Context appContext;
    private final BlockingQueue<FotoJob> jobQueue = new LinkedBlockingQueue<>();

    private FotoSenderQueue(Context context) {
        this.appContext = context.getApplicationContext();
        startWorker();
    }

    public static synchronized FotoSenderQueue getInstance(Context context) {
        if (instance == null) {
            instance = new FotoSenderQueue(context);
        }
        return instance;
    }

    public void enqueueFoto(String segnacollo, String tag, File file) {
        FotoJob job = new FotoJob(segnacollo, tag, file);
        // The queue was created with no capacity, so offer does not fail for lack of space and its
        // result is not checked.
        jobQueue.offer(job);
    }

    private void startWorker() {
        new Thread(() -> {
            while (true) {
                try {
                    FotoJob job = jobQueue.take();
                    sendPhotoJob(job);
                } catch (InterruptedException e) {
                    Log.e("FotoSenderQueue", "Worker interrupted: " + e.getMessage());
                    Utils.logError(appContext, " - FotoSenderQueue: metodo startWorker Worker interrupted: " + e.getMessage());
                }
            }
        }).start();
    }

    private void sendPhotoJob(FotoJob job) {
    }
}
