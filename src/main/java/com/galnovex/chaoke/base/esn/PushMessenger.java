/*
 * Singleton holding a Messenger to a bound service and sending it Message objects identified by an
 * int what code, optionally with a Bundle. The private ServiceConnection sets mSender on connect
 * and clears it on disconnect. Both send methods and isStarted treat a non-null mSender as a live
 * connection, so sends before connecting or after a disconnect are dropped silently.
 */
package com.galnovex.chaoke.base.esn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.galnovex.chaoke.base.esn.util.YYLog;

public class PushMessenger {
    private final String TAG = PushMessenger.class.getSimpleName();

    private static PushMessenger sInstance;

    private Messenger mSender;

    private PushMessenger() {

    }


    /**
     * The first check skips locking once the instance exists; the second check inside the lock
     * stops two racing callers from each creating one.
     */
    public static PushMessenger getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (PushMessenger.class) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new PushMessenger();
        }
        return sInstance;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            YYLog.i(TAG, "onServiceConnected");
            mSender = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            YYLog.i(TAG, "onServiceDisconnected");
            mSender = null;
        }
    };

    public void send(int flag) {
        if (mSender != null) {
            Message msg = new Message();
            msg.what = flag;
            try {
                // A RemoteException, such as the service process having died, is only logged and
                // the message is lost.
                mSender.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void send(MsgData data) {
        if (mSender != null) {
            Message msg = new Message();
            msg.what = data.flag;
            // The Bundle is attached as is; a null Bundle sends only the flag.
            msg.setData(data.data);
            try {
                mSender.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isStarted() {
        if (mSender != null ){
            return true;
        }
        return false;

    }

    public void startService() {
    }

    public void stopService() {
    }




    /**
     * Pairs the value sent as Message.what with an optional Bundle of extra data.
     */
    public static class MsgData {
        public int flag;
        public Bundle data;

        public MsgData(int flag, Bundle data) {
            this.flag = flag;
            this.data = data;
        }
    }

}
