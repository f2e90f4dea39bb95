// A plain stand-in for Unity's player class, not Unity itself: it holds only the static field that
// BluetoothUtil.getActivity() reads by reflection. It is on the test class path only; in a game,
// Unity's own UnityPlayer takes its place.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
