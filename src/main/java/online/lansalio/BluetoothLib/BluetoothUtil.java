/*
 * Wraps the default Bluetooth adapter for an app hosted by Unity's player. Init fetches the
 * adapter, takes Unity's current activity as the context and stores the state callback; every
 * other method relies on those fields, so Init must run first. The enable and disable helpers skip
 * the adapter call when it is already in the wanted state. Once registered, the inner receiver
 * toasts and logs adapter state changes and device link events, and passes only on and off to the
 * callback.
 */
package online.lansalio.BluetoothLib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

public class BluetoothUtil {
    private static final String TAG = "Main_BluetoothUtil";
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateInterface mBluetoothStateInterface;
    private BluetoothStateBroadcastReceive mReceive;
    private Context mContext;
    private Activity _unityActivity = null;

    /**
     * Non-static inner class, so it can reach the outer instance's callback through
     * BluetoothUtil.this.
     */
    class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Adapter state broadcasts carry no device extra, so this is null there; it is only
            // read in the connect and disconnect cases.
            BluetoothDevice bluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            switch (action) {
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    // A missing extra yields 0, which equals neither STATE_OFF nor STATE_ON, so it
                    // falls to the silent return below, as do the turning-on and turning-off
                    // states.
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                    if (state != BluetoothAdapter.STATE_OFF) {
                        if (state == BluetoothAdapter.STATE_ON) {
                            Toast.makeText(context, "Bluetooth is turned on", Toast.LENGTH_SHORT).show();
                            Log.i(BluetoothUtil.TAG, "onReceive: Bluetooth is turned on:");
                            // The callback is the one passed to Init; a null one would throw here.
                            BluetoothUtil.this.mBluetoothStateInterface.onBluetoothStateON();
                            return;
                        }
                        return;
                    }
                    Toast.makeText(context, "Bluetooth is turned off", Toast.LENGTH_SHORT).show();
                    Log.i(BluetoothUtil.TAG, "onReceive: Bluetooth is off:");
                    BluetoothUtil.this.mBluetoothStateInterface.onBluetoothStateOFF();
                    return;
                case "android.bluetooth.device.action.ACL_CONNECTED":
                    Toast.makeText(context, "Bluetooth device:" + bluetoothDevice.getName() + "Connected", Toast.LENGTH_SHORT).show();
                    Log.i(BluetoothUtil.TAG, "onReceive: Bluetooth device:" + bluetoothDevice.getName() + "Connected");
                    return;
                case "android.bluetooth.device.action.ACL_DISCONNECTED":
                    Toast.makeText(context, "Bluetooth device:" + bluetoothDevice.getName() + "Disconnected", Toast.LENGTH_SHORT).show();
                    Log.i(BluetoothUtil.TAG, "onReceive: Bluetooth device:" + bluetoothDevice.getName() + "Disconnected");
                    return;
                default:
                    return;
            }
        }
    }

    public void Init(BluetoothStateInterface bluetoothStateInterface) {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mContext = getActivity();
        this.mBluetoothStateInterface = bluetoothStateInterface;
    }

    public boolean getBlueToothState() {
        return this.bluetoothAdapter.isEnabled();
    }

    /**
     * Returns true without touching the adapter when it is already on; otherwise returns what
     * enable() reports, which means the switch-on was started, not that it has finished.
     */
    public boolean openBlueTooth() {
        if (getBlueToothState()) {
            return true;
        }
        return this.bluetoothAdapter.enable();
    }

    public boolean closeBlueTooth() {
        if (!getBlueToothState()) {
            return true;
        }
        return this.bluetoothAdapter.disable();
    }

    /**
     * Asks the user through the system's enable-Bluetooth screen instead of switching the adapter
     * directly.
     */
    public void gotoSystem(Context context) {
        context.startActivity(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"));
    }

    public void registerBluetoothReceiver() {
        // Keeps one receiver instance, so unregister removes the same object that was registered.
        if (this.mReceive == null) {
            this.mReceive = new BluetoothStateBroadcastReceive();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        intentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // mContext comes from Init and is null if the reflective lookup failed.
        this.mContext.registerReceiver(this.mReceive, intentFilter);
    }

    public void unregisterBluetoothReceiver() {
        if (this.mReceive != null) {
            this.mContext.unregisterReceiver(this.mReceive);
            // Clearing the field makes a second unregister a no-op and lets a later register build
            // a fresh receiver.
            this.mReceive = null;
        }
    }

    // Reads the current activity from Unity's player class via reflection
    Activity getActivity() {
        // Caches the first non-null activity; when the lookup fails it returns null and retries on
        // the next call.
        if (this._unityActivity == null) {
            try {
                Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
                // The field is static, so the object passed to get is ignored.
                this._unityActivity = (Activity) cls.getDeclaredField("currentActivity").get(cls);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return this._unityActivity;
    }
}
