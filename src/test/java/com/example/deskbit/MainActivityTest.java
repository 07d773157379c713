/*
 * Robolectric tests that drive MainActivity against simulated Bluetooth: a shadow adapter that
 * records LE scan callbacks, a shadow device standing in for the car, and shadow Gatt objects that
 * record connections and written bytes. setUp creates the car, and each test then calls start,
 * which must come before every other helper because they all read the activity it builds. A
 * typical path is start, found to feed a scan result, openScanDialog and a row click to connect,
 * carConnects to make the newest Gatt answer, then touch or broadcasts while written, logged and
 * the shadows report what the activity did.
 */
package com.example.deskbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: the permission test compares this array element by element with the
     * request, and its denied result and rationale flag both refer to index 0, fine location.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Passed by dropped as the status of onConnectionStateChange, so a drop arrives as a nonzero
     * status rather than a clean disconnect.
     */
    private static final int GATT_ERROR = 133;

    private Application application;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Kept so the destroy test can run the activity through pause, stop and destroy.
     */
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;
    /**
     * Rebuilt by setUp before every test with the name "DeskBit", which is what the scan list and
     * its "(connected)" label show.
     */
    private BluetoothDevice car;

    /** Counts what the car sends, through the hook MainActivity leaves for it. */
    public static class ReceivingActivity extends MainActivity {
        /**
         * Starts at 0 and grows by one per call, so one characteristic change must leave it at 1.
         */
        int received;

        @Override
        public void bleWriteReceiveCallback() {
            received++;
        }
    }

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        bluetoothAdapter = application.getSystemService(BluetoothManager.class).getAdapter();
        car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("DeskBit");
    }

    private void start(boolean granted, boolean bluetoothOn, Class<? extends MainActivity> type) {
        // Permissions and adapter state are set before setup(), which runs create, start and
        // resume, so the activity sees them on its first checks.
        if (granted) {
            shadowOf(application).grantPermissions(PERMISSIONS);
        }
        shadowOf(bluetoothAdapter).setEnabled(bluetoothOn);
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
    }

    private void start() {
        start(true, true, MainActivity.class);
    }

    private void idle(long seconds) {
        // Moves the main looper clock forward and runs every task due by then; idle(0) runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean scanning() {
        // A scan counts as running while at least one LeScanCallback is registered with the shadow
        // adapter.
        return !shadowOf(bluetoothAdapter).getLeScanCallbacks().isEmpty();
    }

    private void found(BluetoothDevice device) {
        // Every registered callback gets the device with rssi -60 and an empty record; with no
        // scan running nothing is delivered and the device is never listed.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(bluetoothAdapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
        idle(0);
    }

    private ListView openScanDialog() {
        activity.findViewById(R.id.scan).performClick();
        idle(0);
        // The cast assumes the newest dialog is the Scan dialog; the returned list stays live, so
        // later scan results change its count.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private TextView row(ListView list, int position) {
        // A fresh row is built on each call, so its text reflects the connection state at that
        // moment.
        return list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1);
    }

    private List<BluetoothGatt> gatts() {
        return shadowOf(car).getBluetoothGatts();
    }

    private BluetoothGatt latestGatt() {
        // Each connect attempt adds one Gatt to the car's list, so the last is the newest; with
        // none yet this throws.
        return gatts().get(gatts().size() - 1);
    }

    /** The car answers the newest Gatt: connected, with its UART service. */
    private BluetoothGatt carConnects() {
        BluetoothGatt gatt = latestGatt();
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(
                UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The service is registered before notifyConnection so the discovery that follows the
        // connection can find it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(car.getAddress());
        // Lets the posted connection and discovery callbacks run before the caller touches
        // controls.
        idle(0);
        return gatt;
    }

    /** Scan finds the car, its row in the Scan dialog is tapped and the car answers. */
    private BluetoothGatt connect() {
        // Needs a running scan; the car is then the only listed device, so row 0 is the car.
        found(car);
        ListView list = openScanDialog();
        list.getAdapter().getView(0, null, list).performClick();
        return carConnects();
    }

    private void dropped(BluetoothGatt gatt) {
        // Calls the activity's callback directly, so the shadow's own connected flag is left as it
        // was.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothGatt.STATE_DISCONNECTED);
    }

    private void touch(int id, int action) {
        View view = activity.findViewById(id);
        // One event at the view's centre with time 0; the pressed and released states come from
        // ACTION_DOWN and ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private String written(BluetoothGatt gatt) {
        // Null when nothing has been written to this Gatt; otherwise the last write, such as "F#".
        byte[] bytes = shadowOf(gatt).getLatestWrittenBytes();
        return bytes == null ? null : new String(bytes);
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            // A substring match over every message logged under the tag "MainActivity".
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsEveryControlFullScreen() {
        // GPS is switched off before start so the GPS toast can be checked.
        shadowOf(application.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();

        int[] controls = {R.id.scan, R.id.disconnect, R.id.car_f, R.id.car_b, R.id.car_l1, R.id.car_r1,
                R.id.car_l2, R.id.car_r2, R.id.rgb_add, R.id.rgb_sub, R.id.rgb_stop, R.id.play1, R.id.play2,
                R.id.play3, R.id.play4, R.id.play5, R.id.play6, R.id.arm_up, R.id.arm_down,
                R.id.seekBar_speed, R.id.seekBar_rgb, R.id.speed_id, R.id.rgb_id};
        for (int id : controls) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Nothing is connected yet, so disconnect starts disabled.
        assertFalse(activity.findViewById(R.id.disconnect).isEnabled());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(ShadowToast.showedToast("Please turn on the GPS!"));
    }

    @Test
    public void permissionsAreAskedAndTheAnswerDecides() {
        // Without permissions the request is made at start, no scan runs, the Scan button opens no
        // dialog and an adapter turning on starts no scan.
        start(false, true, MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
        assertFalse(scanning());
        activity.findViewById(R.id.scan).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        adapterState(BluetoothAdapter.STATE_OFF);
        adapterState(BluetoothAdapter.STATE_ON);
        assertFalse(scanning());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // All three granted: scanning begins.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, granted);
        assertTrue(scanning());

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        // With the rationale flag on, a denial shows the explanation dialog, and its positive
        // button sends a new request.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        // With the rationale flag off, the same denial only shows the Settings toast.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        assertEquals("Partial permissions permanently denied, please go to Settings to manually enable them",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAsksToEnableAndScansOnlyWhenAllowed() {
        start(true, false, MainActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // Cancelling the enable request starts no scan; only RESULT_OK does.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(scanning());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(scanning());
    }

    @Test
    public void eachScanRunsThirtySeconds() {
        start();
        assertEquals("Bluetooth enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(scanning());

        // Timeline: the scan starts at 0s, and opening the dialog at 20s restarts the 30-second
        // window, so it still runs at 40s and has stopped by 50s.
        idle(20);
        openScanDialog();
        idle(20);
        assertTrue(scanning());
        idle(10);
        assertFalse(scanning());
    }

    @Test
    public void scanListsNamedDevicesOnceAndConnectsToTheTappedOne() {
        start();
        found(car);
        // A repeat of the car and an unnamed device add no rows, leaving 1.
        found(car);
        found(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
        ListView list = openScanDialog();
        assertEquals(1, list.getCount());

        BluetoothDevice other = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(other).setName("Other car");
        // A second named device appears in the already open list, giving 2 rows.
        found(other);
        assertEquals(2, list.getCount());

        // A named device without the car's service connects, but gives nothing to write to.
        list.getAdapter().getView(1, null, list).performClick();
        BluetoothGatt otherGatt = shadowOf(other).getBluetoothGatts().get(0);
        shadowOf(otherGatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        shadowOf(otherGatt).notifyConnection(other.getAddress());
        assertNull(activity.getCharacteristic());

        list.getAdapter().getView(0, null, list).performClick();
        // Tapping the car after the other device still gives the car exactly one Gatt.
        assertEquals(1, gatts().size());
        BluetoothGatt gatt = carConnects();
        assertTrue(activity.findViewById(R.id.disconnect).isEnabled());
        touch(R.id.car_f, MotionEvent.ACTION_DOWN);
        // Press sends "F#" and release "S#" over the car's characteristic.
        assertEquals("F#", written(gatt));
        touch(R.id.car_f, MotionEvent.ACTION_UP);
        assertEquals("S#", written(gatt));
        assertEquals("DeskBit (connected)", row(list, 0).getText().toString());
        assertEquals("Other car", row(list, 1).getText().toString());
    }

    @Test
    public void everyButtonSendsItsPressAndReleaseCommands() {
        start();
        BluetoothGatt gatt = connect();
        // Each row holds the button id, the command sent on press and the one sent on release.
        Object[][] table = {
                {R.id.car_f, "F#", "S#"}, {R.id.car_b, "B#", "S#"}, {R.id.car_l1, "L#", "S#"},
                {R.id.car_r1, "R#", "S#"}, {R.id.car_l2, "Q#", "S#"}, {R.id.car_r2, "E#", "S#"},
                {R.id.rgb_add, "c#", "x#"}, {R.id.rgb_sub, "b#", "x#"}, {R.id.rgb_stop, "s#", "x#"},
                {R.id.play1, "1#", "n#"}, {R.id.play2, "2#", "n#"}, {R.id.play3, "3#", "n#"},
                {R.id.play4, "4#", "n#"}, {R.id.play5, "5#", "S#"}, {R.id.play6, "6#", "n#"},
                {R.id.arm_up, "u#", "m#"}, {R.id.arm_down, "d#", "m#"}};
        for (Object[] button : table) {
            int id = (Integer) button[0];
            touch(id, MotionEvent.ACTION_DOWN);
            assertEquals(button[1], written(gatt));
            // A pressed button drops to alpha 100 while another button stays at 255; car_b is the
            // one checked when car_f is pressed.
            assertEquals(100, activity.findViewById(id).getBackground().getAlpha());
            assertEquals(255, activity.findViewById(R.id.car_f == id ? R.id.car_b : R.id.car_f).getBackground().getAlpha());
            touch(id, MotionEvent.ACTION_UP);
            assertEquals(button[2], written(gatt));
            assertEquals(255, activity.findViewById(id).getBackground().getAlpha());
        }
    }

    @Test
    public void slidersSendStartAndFinalValue() {
        start();
        BluetoothGatt gatt = connect();
        // The third column is the character of the command sent when a drag starts, so 'p' expects
        // "p#".
        int[][] sliders = {{R.id.seekBar_speed, R.id.speed_id, 'p'}, {R.id.seekBar_rgb, R.id.rgb_id, 'g'}};
        for (int[] slider : sliders) {
            SeekBar seekBar = activity.findViewById(slider[0]);
            float y = seekBar.getHeight() / 2f;
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
            // Dragging from near the left edge to the middle sends the start command during the
            // move.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f, y, 0));
            assertEquals((char) slider[2] + "#", written(gatt));
            seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, y, 0));
            String value = String.valueOf(seekBar.getProgress());
            // Release sends the progress followed by "#", which also fills the label; progress
            // above 0 proves the drag moved it.
            assertTrue(seekBar.getProgress() > 0);
            assertEquals(value, ((TextView) activity.findViewById(slider[1])).getText().toString());
            assertEquals(value + "#", written(gatt));
        }
    }

    @Test
    public void commandsWithoutConnectionWriteNothing() {
        start();
        BluetoothGatt gatt = connect();
        // After the drop, a press shows the not-connected toast and writes nothing.
        dropped(gatt);
        touch(R.id.car_f, MotionEvent.ACTION_DOWN);
        assertEquals("Bluetooth is not connected", ShadowToast.getTextOfLatestToast());
        assertNull(written(gatt));
    }

    @Test
    public void disconnectButtonDisconnectsWithoutReconnect() {
        start();
        BluetoothGatt gatt = connect();
        Button disconnect = activity.findViewById(R.id.disconnect);
        disconnect.performClick();
        // Five seconds give any reconnect time to fire; still one Gatt shows no reconnect
        // followed.
        idle(5);
        assertFalse(shadowOf(gatt).isConnected());
        assertEquals(1, gatts().size());
        assertFalse(disconnect.isEnabled());
        // Disabled disconnect turns grey, and the car's row loses "(connected)".
        assertEquals(Color.parseColor("#808080"), disconnect.getCurrentTextColor());
        ListView list = openScanDialog();
        assertEquals("DeskBit", row(list, 0).getText().toString());
    }

    @Test
    public void unexpectedDropReconnectsAtMostThreeTimes() {
        start();
        BluetoothGatt gatt = connect();
        // One second after the first drop a second Gatt exists and the first is closed.
        dropped(gatt);
        idle(1);
        assertEquals(2, gatts().size());
        assertTrue(shadowOf(gatt).isClosed());

        // Five more drops add only two Gatts, ending at 4: three reconnects in all.
        for (int attempt = 0; attempt < 5; attempt++) {
            dropped(latestGatt());
            idle(1);
        }
        assertEquals(4, gatts().size());
    }

    @Test
    public void receivedAndWrittenDataIsLoggedInHex() {
        start(true, true, ReceivingActivity.class);
        BluetoothGatt gatt = connect();
        BluetoothGattCharacteristic characteristic = activity.getCharacteristic();
        // The notification carries "OK", logged in hex as "4F 4B", and reaches the overridden hook
        // once.
        characteristic.setValue("OK".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertTrue(logged("4F 4B"));
        assertEquals(1, ((ReceivingActivity) activity).received);

        touch(R.id.car_f, MotionEvent.ACTION_DOWN);
        // Writes are logged in the same hex form: "F#" as "46 23".
        assertTrue(logged("write value: 46 23"));
    }

    private void adapterState(int state) {
        // Sends the adapter state change the activity listens for; idle(0) delivers it.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        idle(0);
    }

    @Test
    public void bluetoothBroadcastsScanStopAndRelease() {
        start();
        found(car);
        ListView list = openScanDialog();
        // The row is tapped but the car never answers, so a Gatt exists without a connection.
        list.getAdapter().getView(0, null, list).performClick();
        application.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        idle(0);
        assertTrue(logged("广播 蓝牙断开连接"));

        // Turning off stops the scan; off closes the newest Gatt and empties the scan list; on
        // starts scanning again.
        adapterState(BluetoothAdapter.STATE_TURNING_OFF);
        assertFalse(scanning());
        adapterState(BluetoothAdapter.STATE_OFF);
        assertTrue(shadowOf(latestGatt()).isClosed());
        assertEquals(0, list.getCount());
        adapterState(BluetoothAdapter.STATE_ON);
        assertTrue(scanning());
    }

    @Test
    public void destroyCancelsReconnectAndReleasesEverything() {
        start();
        BluetoothGatt gatt = connect();
        Intent stateChanged = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The state receiver is registered while the activity lives.
        assertTrue(shadowOf(application).hasReceiverForIntent(stateChanged));

        controller.pause().stop().destroy();
        // After destroy no reconnect runs, the Gatt is closed and the receiver is gone.
        idle(5);
        assertEquals(1, gatts().size());
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(shadowOf(application).hasReceiverForIntent(stateChanged));
    }
}
