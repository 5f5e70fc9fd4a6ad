/*
 * Polls in the background and fires an ITimer's action once its delay has passed since its start
 * time, checking every 200 ms.
 */
package com.galnovex.uap.um.time;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class TimeExecutor extends AsyncTask<ITimer, Void, Integer>{
		public static int EXIT=-1;
		private int FINISH=1;
		ITimer timer=null;
		
		@Override
		protected Integer doInBackground(ITimer... params) {
			timer=params[0];
			long start=timer.getStart();
			// The start is re-read on each pass, so moving it forward restarts the wait and a
			// negative value ends it with EXIT. For example, with start 1000 and time 500, the
			// elapsed 600 at 1600 exceeds 500 and FINISH is returned.
			while(start>=0){
				if(System.currentTimeMillis()-start>timer.getTime()){
					return FINISH;
				}else{
					start=timer.getStart();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
				}
			}
			return EXIT;
		} 
		
		@Override
        public void onPostExecute(Integer flag) {
			
			// This runs on the main thread, and the action fires only when the wait completed.
			if(flag==FINISH){
				timer.doAction();
			}
		}
		
		
		@SuppressLint("NewApi")
		public static void execute(ITimer timer){
			TimeExecutor executor=new TimeExecutor();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// With the thread pool, several timers can wait at once instead of queuing on the
				// default serial executor.
				executor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timer);
			}else{
				executor.execute(new ITimer[]{timer});
			}
		}
	}
