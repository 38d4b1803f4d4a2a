/*
 * Flushes stored report data and then triggers the scheduler whenever a connectivity change or a
 * screen-on event reports that a network is available; screen-off is ignored. Both callbacks use
 * uploadPendingData, which reads and writes the agent's static sessionStartTime, uploadFailed and
 * uploading fields, so it depends on the session state that QHStatAgent.startSession sets up.
 */
package com.norbelix.mobile.lbs.report;

import android.content.Context;

import com.norbelix.mobile.lbs.report.event.Scheduler;
import com.norbelix.mobile.lbs.report.support.ConnectivityReceiver;
import com.norbelix.mobile.lbs.report.support.DateStore;
import com.norbelix.mobile.lbs.report.support.Logger2;
import com.norbelix.mobile.lbs.report.support.SessionManager;
import com.norbelix.mobile.lbs.report.upload2.ReportFacade;

final class NetworkRecoveryListener
  implements ConnectivityReceiver.ConnectivityListener
{

		final Context context;

        NetworkRecoveryListener(Context context){
        	this.context=context;
        }
		@Override
		public void onNetworkChanged(boolean networkIsAvailable, int networkClass) {

		  Logger2.debug("QHStatAgent", "onConnectivityChanged:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);
        if (networkIsAvailable) {

            uploadPendingData();

            Scheduler.trigger(context);
            return;
          }

		}

		@Override
		public void onScreenOn(boolean networkIsAvailable,
				int networkClass) {

		  Logger2.debug("QHStatAgent", "onScreenOn:networkIsAvailable="+networkIsAvailable+",networkClass="+networkClass);

        if (networkIsAvailable) {

            uploadPendingData();

            Scheduler.trigger(context);
          }

		}

		@Override
		public void onScreenOff() {
		}

		private void uploadPendingData(){

      // Nothing is sent unless a session start was recorded today; startSession saves StartDate
      // only when it opens a new session.
      if (!DateStore.isToday(context, DateStore.Key.StartDate.name())) {
        return;
      }

      SessionManager.checkSession(context, QHStatAgent.sessionStartTime);
      // If data already went out today, wait one second and send without forcing, but only when
      // ReportFacade is enabled; any error, including an interrupted sleep, is dropped.
      if (DateStore.isToday(context, DateStore.Key.LastSendDate.name())) {
        try {
          Thread.sleep(1000L);
          if (ReportFacade.isEnabled(context))
          {
            Logger2.debug("QHStatAgent", "has data, starting...");
            Logger2.sendData(context, false);
          }
      } catch (Throwable localThrowable) {
        }
        return;
      }

      // Otherwise a forced send happens only after startSession flagged a failed upload, and it
      // returns early while the uploading flag shows another retry in progress.
      if (QHStatAgent.uploadFailed) {
        Logger2.debug("QHStatAgent", "立即上报");
        if (QHStatAgent.uploading) {
          return;
        }
        QHStatAgent.uploading = true;
        Logger2.sendData(context, true);
        QHStatAgent.uploading = false;
      }
		}
}
