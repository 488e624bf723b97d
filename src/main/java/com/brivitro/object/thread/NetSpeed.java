/*
 * Measures download throughput. NetSpeed keeps the previous KB reading and its timestamp, and each
 * getUidSpeed call turns the change since the last call into a rate string. NetSpeedTimer runs a
 * SpeedTimerTask on a java.util.Timer, first after delay and then every period ms. Each run reads
 * the app's uid, asks the shared NetSpeed for the rate and sends it to the Handler as Message.obj.
 */
package com.brivitro.object.thread;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeed {
	private long lastBytes = 0;
	private long lastTime = 0;


	public String getUidSpeed(int uid){
        long curBytes = getUidRxKb(uid);
        long curTime=System.currentTimeMillis();
        // Elapsed KB times 1000, divided by elapsed milliseconds, gives KB per second with integer
        // truncation; e.g. 512 KB over 2000 ms gives 256.
        long bytes = (curBytes - lastBytes)*1000 / (curTime-lastTime);
        lastTime = curTime;
        lastBytes = curBytes;
        return String.valueOf(bytes)+" kb/s";
	}

	public long getUidRxKb(int uid){
        // Yields 0 when the uid counter reports UNSUPPORTED; otherwise it divides getTotalRxBytes
        // by 1024 to get KB.
        return (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024));
    }

	public static class NetSpeedTimer{
		private long delay = 1000;
		private long period = 1000;
		private int what = -101011010;
		private NetSpeed netSpeed;
		private Handler handler;
		private Context context;
		private SpeedTimerTask timerTask;

		public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
				this.context = context;
				this.netSpeed = netSpeed;
				this.handler = handler;
		}

		public NetSpeedTimer setDelay(long delay){
			this.delay = delay;
			return this;
		}

		public NetSpeedTimer setPeriod(long period){
			this.period = period;
			return this;
		}

		/**
		 * Each call builds a new Timer and overwrites timerTask, so stop cancels only the most
		 * recent task.
		 */
		public void start(){
			Timer timer = new Timer();

			timerTask = new SpeedTimerTask(context,netSpeed,handler, what);
			timer.schedule(timerTask,delay,period);
		}

		public void stop(){
			if (timerTask != null){
				timerTask.cancel();
			}

		}

		private static class SpeedTimerTask extends TimerTask {
			private Context context;
			private NetSpeed netSpeed;
			private Handler handler;
			private int what;

			public SpeedTimerTask(Context context, NetSpeed netSpeed, Handler handler, int what) {
				this.context = context;
				this.handler = handler;
				this.netSpeed=netSpeed;
				this.what = what;
			}

			@Override
			public void run() {
				if(netSpeed!=null && handler!=null){
					Message msg = handler.obtainMessage();
					// fall back to the default message code when none was set
					if (what != -101011010){
						msg.what = what;
					} else {
						msg.what = 101010;
					}
					int uid=context.getApplicationInfo().uid;
					String speed=netSpeed.getUidSpeed(uid);
					msg.obj=speed;
					handler.sendMessage(msg);
				}
		   }
		}
	}
}
