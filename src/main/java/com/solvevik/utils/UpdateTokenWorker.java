package com.solvevik.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.push.PushMessageHelper;
import app.util.PushProvider;

/**
 * Periodic work from PushTokenManager.startUpdateTokenWorker: uploads the token of the push
 * channel named by the "pushType" input again, retrying when the upload fails.
 */
public class UpdateTokenWorker extends Worker {
    public UpdateTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        PushProvider provider = PushProvider.valueOf(getInputData().getString("pushType"));
        return PushMessageHelper.register(provider) ? Result.success() : Result.retry();
    }
}
