/*
 * Drives BluetoothUtil through a game's session in one Robolectric test and prints each return
 * value, callback and toast instead of asserting. The test body and send() share the activity
 * field: send() broadcasts through it, idles the main looper so the receiver runs, then prints the
 * latest toast. Init and register come first, and each open or close is followed by the state
 * broadcast it would cause. Unregister comes last, so the final broadcast shows that no callback
 * arrives.
 */
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.unity3d.player.UnityPlayer;
import online.lansalio.BluetoothLib.BluetoothStateInterface;
import online.lansalio.BluetoothLib.BluetoothUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Does Unity's part under Robolectric: its activity in UnityPlayer.currentActivity, a callback as its
// AndroidJavaProxy would be, and each public call as a game makes it. Where the Android system's part is
// needed (Robolectric's adapter sends no broadcast), it sends the broadcast as the system would.
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity activity;

    @Test
    public void runAsUnityDoes() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before Init, which the tests expect to capture this activity.
        UnityPlayer.currentActivity = activity;
        BluetoothUtil bluetoothUtil = new BluetoothUtil();
        bluetoothUtil.Init(new BluetoothStateInterface() {
            @Override
            public void onBluetoothStateON() {
                System.out.println("callback: onBluetoothStateON");
            }

            @Override
            public void onBluetoothStateOFF() {
                System.out.println("callback: onBluetoothStateOFF");
            }
        });

        System.out.println("getBlueToothState: " + bluetoothUtil.getBlueToothState());
        bluetoothUtil.registerBluetoothReceiver();
        System.out.println("openBlueTooth: " + bluetoothUtil.openBlueTooth());
        System.out.println("getBlueToothState: " + bluetoothUtil.getBlueToothState());
        // Sent after openBlueTooth, as the system would do once the adapter is up; this broadcast
        // is what prints the ON callback.
        sendStateChanged(BluetoothAdapter.STATE_ON);
        System.out.println("closeBlueTooth: " + bluetoothUtil.closeBlueTooth());
        System.out.println("getBlueToothState: " + bluetoothUtil.getBlueToothState());
        sendStateChanged(BluetoothAdapter.STATE_OFF);

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        // The name ends up in the toast, so by the format the tests check this prints "Bluetooth
        // device:Unity PadConnected".
        Shadows.shadowOf(device).setName("Unity Pad");
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));

        bluetoothUtil.gotoSystem(activity);
        System.out.println("gotoSystem started: " + Shadows.shadowOf(activity).getNextStartedActivity());

        bluetoothUtil.unregisterBluetoothReceiver();
        System.out.println("unregistered; a STATE_CHANGED to on now gives no callback:");
        // Clears the previous toast so the last send() prints null, showing that the unregistered
        // receiver made no toast.
        ShadowToast.reset();
        sendStateChanged(BluetoothAdapter.STATE_ON);
    }

    private void sendStateChanged(int state) {
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private void send(Intent intent) {
        System.out.println("system sends " + intent.getAction());
        activity.sendBroadcast(intent);
        // Delivers the queued broadcast now; without this the receiver, its toast and its callback
        // would not have run before the print.
        ShadowLooper.idleMainLooper();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
