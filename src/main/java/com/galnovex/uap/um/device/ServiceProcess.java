package com.galnovex.uap.um.device;

import android.content.Intent;
import android.os.Bundle;

import com.galnovex.uap.um.core.UMActivity;

import java.io.Serializable;

/**
 * Starts activity cls with this thread in bundle "bb" under key "aa". It then waits on its own
 * monitor until something calls notify on it.
 */
public class ServiceProcess extends Thread implements Serializable {

	/** The running thread, which the copy read back from the intent stands for. */
	private static ServiceProcess running;
	private transient UMActivity activity;
	private Class<?> cls;
	private transient Object mObject;
	private int state;

	public ServiceProcess(Object mObject, UMActivity activity, Class<?> cls) {
		this.mObject = mObject;
		this.activity = activity;
		this.cls = cls;
	}

	@Override
	public void run() {

		try {
			Intent intent = new Intent(activity,cls);

            //用Bundle携带数据       
            Bundle bundle=new Bundle();       
            running = this;
            bundle.putSerializable("aa", this);     

            intent.putExtra("bb", bundle);      
			activity.startActivity(intent);
			synchronized(this) {
				try {
					// An interrupt here is only logged, and the run continues to the sleep.
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// One second pause before checking the scan result.
			sleep(1000);
			synchronized(mObject) {
				// mObject's waiter is woken only if a scan result has been stored; otherwise it
				// keeps waiting.
				if(UMDeviceResource.twodcode != null) {
					mObject.notify();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** The started activity gets a copy; it resolves to the running thread so its notify wakes it. */
	private Object readResolve() {
		return running != null ? running : this;
	}
}
