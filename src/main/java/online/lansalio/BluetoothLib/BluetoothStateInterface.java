/*
 * Callbacks BluetoothUtil gives once the adapter is fully on or off.
 */
package online.lansalio.BluetoothLib;

public interface BluetoothStateInterface {
    void onBluetoothStateON();

    void onBluetoothStateOFF();
}
