/*
 * Checks BluetoothUtil under Robolectric the way a Unity host uses it. Before each test, a fresh
 * activity is published in UnityPlayer.currentActivity, and Init gets a callback that appends "ON"
 * or "OFF" to callbacks, so tests can assert which callbacks came and in what order. Broadcasts
 * reach the receiver only when send() idles the main looper, and the tests check toasts and
 * callbacks after that.
 */
package online.lansalio.BluetoothLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.unity3d.player.UnityPlayer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> callbacks = new ArrayList<>();
    private Activity activity;
    private BluetoothUtil bluetoothUtil;

    @Before
    public void startAsUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Published before BluetoothUtil is built; the cache test expects the activity present at
        // that point to be the one kept.
        UnityPlayer.currentActivity = activity;
        bluetoothUtil = new BluetoothUtil();
        bluetoothUtil.Init(new BluetoothStateInterface() {
            @Override
            public void onBluetoothStateON() {
                callbacks.add("ON");
            }

            @Override
            public void onBluetoothStateOFF() {
                callbacks.add("OFF");
            }
        });
    }

    @Test
    public void initFindsUnityActivityAndCachesIt() {
        // Replacing the field after Init must not change the result, because getActivity() is
        // expected to return the earlier cached activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(activity, bluetoothUtil.getActivity());
    }

    @Test
    public void stateFollowsAdapter() {
        // Relies on Robolectric's adapter starting disabled.
        assertFalse(bluetoothUtil.getBlueToothState());
        BluetoothAdapter.getDefaultAdapter().enable();
        assertTrue(bluetoothUtil.getBlueToothState());
    }

    @Test
    public void openAndCloseSwitchAdapterAndAnswerTrueWhenAlreadyThere() {
        assertTrue(bluetoothUtil.openBlueTooth());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // A second open on an already enabled adapter still answers true and leaves it on; the
        // close calls below mirror this.
        assertTrue(bluetoothUtil.openBlueTooth());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        assertTrue(bluetoothUtil.closeBlueTooth());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(bluetoothUtil.closeBlueTooth());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void gotoSystemAsksToEnable() {
        // gotoSystem is expected to start a request-to-enable intent, which is read back as the
        // next started activity.
        bluetoothUtil.gotoSystem(activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                Shadows.shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void finalStatesReachCallbackWithToastAndTransitionalOnesDoNot() {
        bluetoothUtil.registerBluetoothReceiver();
        sendState(BluetoothAdapter.STATE_ON);
        assertEquals("Bluetooth is turned on", ShadowToast.getTextOfLatestToast());
        sendState(BluetoothAdapter.STATE_OFF);
        assertEquals("Bluetooth is turned off", ShadowToast.getTextOfLatestToast());
        // Without this reset, the latest toast would still be "Bluetooth is turned off", and the
        // null check below could not show that transitional states make no toast.
        ShadowToast.reset();
        sendState(BluetoothAdapter.STATE_TURNING_ON);
        sendState(BluetoothAdapter.STATE_TURNING_OFF);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only the two final states produced callbacks, in the order they were sent.
        assertEquals(Arrays.asList("ON", "OFF"), callbacks);
    }

    @Test
    public void deviceConnectionsToastTheDeviceName() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        Shadows.shadowOf(device).setName("Pad");
        bluetoothUtil.registerBluetoothReceiver();
        send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The message is "Bluetooth device:" + name + "Connected" with no spaces, so "Pad" gives
        // "Bluetooth device:PadConnected".
        assertEquals("Bluetooth device:PadConnected", ShadowToast.getTextOfLatestToast());
        send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("Bluetooth device:PadDisconnected", ShadowToast.getTextOfLatestToast());
        // Connection events make toasts but do not call the state callback.
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void unregisterStopsCallbacksAndRegisterListensAgain() {
        // An unregister before any register, then two registers and two unregisters, are all
        // expected to pass without error and leave no receiver, so the STATE_ON below gives no
        // callback.
        bluetoothUtil.unregisterBluetoothReceiver();
        bluetoothUtil.registerBluetoothReceiver();
        bluetoothUtil.registerBluetoothReceiver();
        bluetoothUtil.unregisterBluetoothReceiver();
        bluetoothUtil.unregisterBluetoothReceiver();
        sendState(BluetoothAdapter.STATE_ON);
        assertTrue(callbacks.isEmpty());

        // Registering once more restores delivery, and exactly one "ON" arrives.
        bluetoothUtil.registerBluetoothReceiver();
        sendState(BluetoothAdapter.STATE_ON);
        assertEquals(Arrays.asList("ON"), callbacks);
    }

    private void sendState(int state) {
        send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
    }

    private void send(Intent intent) {
        // Broadcasts are queued; idling the main looper runs the receiver before the caller
        // asserts.
        activity.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }
}
