/*
 * Timer task that reads the tx and rx byte counters of interfaces 0 and 1, computes bytes per
 * second over the last sampleCount intervals, and refreshes the service's notification when either
 * rate changes. All of its state lives in SpeedReportService's fields, so the service must be
 * created before the timer first fires. Each run ends by checking displaySpeed and shutting the
 * service down once it is false.
 */
package com.obvizo.dumeter;

import android.app.Notification;
import android.os.SystemClock;
import android.text.format.Formatter;

import java.util.TimerTask;

final class SpeedSampleTask extends TimerTask
{
	private SpeedReportService service;
	
	SpeedSampleTask(SpeedReportService service) {
		this.service = service;
	}
	
	@Override
	public final void run()
	{
		// elapsedRealtime keeps counting through sleep and is not moved by wall-clock changes, so
		// the intervals stay accurate.
		long now = SystemClock.elapsedRealtime();
		long count0 = service.trafficStats.getTxBytes(0);
		long count1 = service.trafficStats.getTxBytes(1);
		long count2 = service.trafficStats.getRxBytes(0);
		long count3 = service.trafficStats.getRxBytes(1);
		// a counter went backwards (it was reset), so count it from zero again
		if(count0 < service.prevCounter0) {
			service.prevCounter0 = 0;
		}
		if(count1 < service.prevCounter1) {
			service.prevCounter1 = 0;
		}
		if(count2 < service.prevCounter2) {
			service.prevCounter2 = 0;
		}
		if(count3 < service.prevCounter3) {
			service.prevCounter3 = 0;
		}
		// Both interfaces are summed, so each rate covers cell and wifi together: tx counters
		// going from 1000 + 500 to 4000 + 500 give txDelta 3000.
		long txDelta = (count0 + count1) - (service.prevCounter0 + service.prevCounter1);
		long rxDelta = (count2 + count3) - (service.prevCounter2 + service.prevCounter3);
		long timeDelta = now - service.prevSampleTime;
		service.prevCounter0 = count0;
		service.prevCounter1 = count1;
		service.prevCounter2 = count2;
		service.prevCounter3 = count3;
		service.prevSampleTime = now;
		service.sampleIndex++;
		
		// sampleIndex cycles from 0 to sampleCount - 1, overwriting the oldest interval.
		if(service.sampleIndex >= service.sampleCount) {
			service.sampleIndex = 0; 
		}
		service.txSamples[service.sampleIndex] = txDelta;
		service.rxSamples[service.sampleIndex] = rxDelta;
		service.timeSamples[service.sampleIndex] = timeDelta;
		
		long totalTx = 0, totalRx = 0, totalTime = 0, txRate, rxRate;
		// sum up all samples
		for(int i = 0; i < service.sampleCount; i++) {
			totalTx += service.txSamples[i];
			totalRx += service.rxSamples[i];
			totalTime += service.timeSamples[i];
		}
		
		// calculate rx/tx rate based on collected samples
		txRate = (totalTx * 1000) / totalTime;
		rxRate = (totalRx * 1000) / totalTime;
		
		// check if rates have changed from last time
		if(service.lastTxRate != txRate || service.lastRxRate != rxRate) {
			Notification notif = service.buildNotification(false);
			
			// A rate of zero shows the no-speed text instead of a formatted size.
			String sentVal = txRate == 0 ? service.noSpeedText : String.format(service.speedFormat, 
							Formatter.formatShortFileSize(service, txRate));
			String recvVal = rxRate == 0 ? service.noSpeedText : String.format(service.speedFormat, 
							Formatter.formatShortFileSize(service, rxRate));
							
	        notif.contentView.setTextViewText(R.id.recv_val, recvVal);
	        notif.contentView.setTextViewText(R.id.sent_val, sentVal);
			service.notificationManager.notify(200, notif);
	        
			service.lastTxRate = txRate;
			service.lastRxRate = rxRate;
		}
		
		// automatic shutdown check
		if(!service.app.displaySpeed) {
			if(service.timer != null) {
				service.timer.cancel();
				service.timer = null;
			}
			
			// Cancelling the timer from its own task stops later runs, while this run goes on to
			// remove the notification and stop the service.
			service.notificationManager.cancel(200);
			service.stopForeground(true);
	    	service.stopSelf();
		}
	}
}
