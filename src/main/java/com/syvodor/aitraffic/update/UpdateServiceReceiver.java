package com.syvodor.aitraffic.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.antivirus.update.UpdateCommand;

/**
 * Hands what the update service reports (its broadcasts) to the app's UpdateMgr.
 */
public class UpdateServiceReceiver extends BroadcastReceiver {

    private final UpdateMgr updateMgr;

    private UpdateServiceReceiver(UpdateMgr updateMgr) {
        this.updateMgr = updateMgr;
    }

    public static void register(Context context, UpdateMgr updateMgr) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UpdateCommand.ACTION_APP_UPDATE_NOTICE);
        filter.addAction(UpdateCommand.ACTION_APP_INSTALL_NOTICE);
        filter.addAction(UpdateCommand.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(UpdateCommand.ACTION_DOWNLOAD_COMPLETED);
        filter.addAction(UpdateCommand.ACTION_ERROR);
        filter.addAction(UpdateCommand.ACTION_PATCH_ERROR);
        UpdateServiceReceiver receiver = new UpdateServiceReceiver(updateMgr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        updateMgr.dismissDialogLoading();
        if (UpdateCommand.ACTION_APP_UPDATE_NOTICE.equals(action)) {
            updateMgr.onAppUpdateNotice(intent.getExtras());
        } else if (UpdateCommand.ACTION_APP_INSTALL_NOTICE.equals(action)) {
            updateMgr.onAppInstallNotice(intent.getExtras());
        } else if (UpdateCommand.ACTION_DOWNLOAD_PROGRESS.equals(action)) {
            updateMgr.onAppDownloadProgress(intent.getIntExtra(UpdateCommand.EXTRA_PROGRESS, 0));
        } else if (UpdateCommand.ACTION_DOWNLOAD_COMPLETED.equals(action)) {
            updateMgr.onAppDownloadCompleted(intent.getExtras());
        } else if (UpdateCommand.ACTION_ERROR.equals(action)) {
            updateMgr.onError(intent.getStringExtra(UpdateCommand.EXTRA_ERROR));
        } else if (UpdateCommand.ACTION_PATCH_ERROR.equals(action)) {
            updateMgr.onApkPatchError();
        }
    }
}
