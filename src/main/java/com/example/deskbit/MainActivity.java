/*
 * Runs a Bluetooth LE remote control from one screen. Once location and Bluetooth permissions are
 * granted, it scans for named devices and lists them in a dialog. The public connectBle opens a
 * GATT connection to a chosen device. After service discovery the connection finds one
 * characteristic, and every button and slider writes short ASCII commands ending in "#" to it. Two
 * pieces of state are shared by the GATT callback thread and the main thread: the characteristic
 * field, whose non-null value writeCmd treats as "connected", and the reconnect flags, which allow
 * up to three automatic reconnects after a drop the user did not ask for.
 */
package com.example.deskbit;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The GATT callback and the UI handlers share the connection fields below. Each is set in one
 * place and checked in another, so a change to one side must keep the other side's checks true.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Stays null until initBlueTooth runs after the permissions are granted. The scan button and
     * the broadcast handler both use null to mean "not set up yet".
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set to true when a scan starts and to false by an explicit stop or by the delayed stop
     * posted in scanLeDevice.
     */
    private boolean mScanning;
    /**
     * Request code for the system enable-Bluetooth screen. onActivityResult matches it before
     * starting a scan.
     */
    private final int REQUEST_ENABLE_BT = 0;
    /**
     * 30 * 1000 = 30000 ms, so a scan stops itself 30 seconds after its most recent start.
     */
    private long SCAN_PERIOD = 30 * 1000;
    /**
     * Devices found by the scan, in the order they were found, and the same list object the list
     * adapter is built over. contains relies on BluetoothDevice.equals, which compares hardware
     * addresses, so repeated advertisements from one device add it only once.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceArrayList = new ArrayList<>();
    /**
     * The last device passed to connectBle. The reconnect runnable reconnects to it, and
     * showBleStateChange compares incoming broadcasts against it.
     */
    private BluetoothDevice mBluetoothDevice;
    private boolean isReconnecting = false;  // 是否正在重连
    private int reconnectAttempts = 0;  // 重连尝试计数器
    /**
     * Created in a field initializer while the activity is being built on the main thread, so its
     * delayed reconnects run on the main thread, where connectBle can touch views.
     */
    private Handler reconnectHandler = new Handler();  // 延时重连的 Handler
    /**
     * Holds only the pending scan-stop runnable. scanLeDevice clears it before posting a new one.
     */
    private Handler scanHandler = new Handler();  // 扫描超时停止的 Handler
    /**
     * Example: the first three unplanned drops push reconnectAttempts to 1, 2 and 3, each
     * scheduling a reconnect. A fourth drop sees 3 < 3 as false and takes the give-up branch. Only
     * a successful connection resets the count.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 3;  // 最大重连次数
    /**
     * Set by the disconnect button before it calls disconnect, so the STATE_DISCONNECTED callback
     * that follows schedules no reconnect. connectBle clears it again.
     */
    private boolean isUserDisconnect = false;
    /**
     * The Gatt from the most recent connectBle call. writeCmd, setCharacteristicNotification and
     * the disconnect button all act on it, while earlier Gatts remain only in bluetoothGattList.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written on the GATT callback thread: set in onServicesDiscovered and set to null on
     * disconnect. writeCmd on the main thread uses it both as the write target and as the
     * connected check.
     */
    private BluetoothGattCharacteristic characteristic;

    private SeekBar seekBar_speed;
    private SeekBar seekBar_rgb;
    private TextView speed_value;
    private TextView  rgb_value;
    /**
     * Text of the speed slider's latest progress, refreshed on every progress change.
     */
    String speed_str;
    String rgb_str;


    /**
     * showBleStateChange reads the remembered device through this getter.
     */
    public BluetoothDevice getmBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Returns null before services are discovered and after any disconnect.
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    //扫描到有名称的设备时加入列表
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Advertisements from devices whose name is null are ignored entirely. Nothing on the
            // scan path removes entries, so a device found in an earlier scan stays listed.
            if (device.getName() != null) {
                if (!bluetoothDeviceArrayList.contains(device)) {
                    // The list is refreshed on the main thread, so an open Scan dialog shows the
                    // new entry at once.
                    bluetoothDeviceArrayList.add(device);
                    adapterFreshHandler.sendEmptyMessage(0);
                }
                // This log runs on every advertisement from a named device, including ones already
                // in the list.
                Log.e(TAG, "scan--" + device.getName());
            }
        }
    };

    /**
     * Built in initBlueTooth over bluetoothDeviceArrayList, so it is null until the permissions
     * are granted. It is handed to AlertDialog.Builder.setAdapter by the scan button.
     */
    private device adapter;
    /**
     * Each Gatt that connectBle opens, reconnects included, is appended here and never removed.
     * releaseResource disconnects and closes each entry. It stays null until initBlueTooth runs.
     */
    private List<BluetoothGatt> bluetoothGattList;
    //Adapter控制数据刷新
    private Handler adapterFreshHandler = new Handler() {
        // The message content is ignored: any message sent to this handler refreshes the device
        // list on the thread that created the handler.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            adapter.notifyDataSetChanged();
        }
    };

    private String TAG = "MainActivity";
    //此方法是连接状态改变，发现服务和接收数据  回调
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        // The branch is chosen only by newState; status is not checked. This runs on a Binder
        // thread, so the UI is reached only through handlers.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //newState:当前的连接状态 ；status:当前连接的状态 status==BluetoothGatt.GATT_SUCCESS。
            super.onConnectionStateChange(gatt, status, newState);
            // Resetting here gives a later drop a fresh set of three attempts. The characteristic
            // is still null at this point, so writes keep showing "not connected" until discovery
            // succeeds.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange Bluetooth connection");
                reconnectAttempts = 0;  // 重置重连计数器
                isReconnecting = false;  // 重置重连状态
                gatt.discoverServices();  // 发现服务
            }  else if (newState == BluetoothProfile.STATE_DISCONNECTED) {  // 连接断开
                Log.e(TAG, "onConnectionStateChange Bluetooth to break even");
                // The dropped Gatt is released here and never reused, because a reconnect opens a
                // new one through connectGatt. The closed object stays in bluetoothGattList and is
                // disconnected and closed again by releaseResource.
                gatt.close();

                // From here until the next successful discovery, writeCmd shows the not-connected
                // toast.
                characteristic = null;  // 清空特征引用

                // 如果不是用户主动断开连接且重连次数未达到最大值
                if (!isUserDisconnect && reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                    // Counts this attempt before scheduling it. The runnable is posted with a 50
                    // ms delay, whatever the log text says.
                    reconnectAttempts++;
                    Log.e(TAG, "Attempting reconnect #" + reconnectAttempts + " after 1 second");

                    // 延时后尝试重新连接
                    reconnectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skipped when no device was ever remembered. connectBle sets
                            // isReconnecting back to false straight away, so this flag is only
                            // true during the call.
                            if (mBluetoothDevice != null && !isReconnecting) {
                                isReconnecting = true;  // 标记为正在重连
                                // connectBle resets isReconnecting and isUserDisconnect, but not
                                // reconnectAttempts, which only a successful connect resets. It
                                // also opens a new Gatt and appends it to bluetoothGattList.
                                connectBle(mBluetoothDevice);  // 尝试重新连接设备
                            }
                        }
                    }, 50);
                } else {
                    // 用户主动断开或超过最大重连次数后更新 UI
                    adapterFreshHandler.sendEmptyMessage(0);  // 刷新 UI
                    // This branch is reached after a user disconnect or after the third failed
                    // reconnect. The counter is left at its value, so more automatic retries wait
                    // for a successful connection.
                    isReconnecting = false;  // 重置重连状态
                }
            }
        }

        // Runs after gatt.discoverServices from the connected branch. Any status other than
        // GATT_SUCCESS is only logged, leaving characteristic null.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onServicesDiscovered Bluetooth connection is normal");
                //为了只拿到特定的一条通道
                BluetoothGattService f_service = gatt.getService(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"));
                // A device without the car's service stays connected, but no characteristic is
                // taken, so commands still show "not connected".
                if (f_service == null) {
                    Log.e(TAG, "onServicesDiscovered service not found");
                    return;
                }
                // The characteristic is looked up by a fixed UUID inside that service. If it is
                // absent the field stays null, and writeCmd keeps reporting not connected.
                characteristic = f_service.getCharacteristic(UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"));
                // Starts a one-off read of the characteristic; its result only reaches
                // onCharacteristicRead, which logs it.
                gatt.readCharacteristic(characteristic);
                // Goes through the mBluetoothGatt field rather than the gatt argument, so it
                // affects whichever connection connectBle opened last.
                setCharacteristicNotification(characteristic, true);
                // Refreshes the device list once the characteristic is in place.
                adapterFreshHandler.sendEmptyMessage(0);
            } else {
                Log.e(TAG, "onServicesDiscovered Bluetooth connection failed");
            }
        }

        // Only logs; the value read is not stored or used elsewhere.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            //characteristic服务的回调，status是服务端回调的标志
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.e(TAG, "callback characteristic read status " + status + " in thread " + Thread.currentThread());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "read value: " + characteristic.getValue());
            }

        }

        // Logs, as hex, the bytes writeCmd last set on the characteristic once the write
        // completes.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.e(TAG, "write value: " + FormatUtil.bytesToHexString(characteristic.getValue()));

        }

        // Fires for each notification from the device. The value is logged as hex before the hook
        // is called.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Log.e(TAG, "接收：" + FormatUtil.bytesToHexString(characteristic.getValue()));
            bleWriteReceiveCallback();

        }
    };

    /**
     * Called on the GATT callback thread once per received notification, after logging. Its body
     * here is empty.
     */
    public void bleWriteReceiveCallback() {
    }

    /**
     * Ordering: the receiver is registered before the permission check, since initBlueTooth may
     * start a scan immediately. Every control is wired whether or not Bluetooth is ready, because
     * writeCmd checks for a connection on each send.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        setContentView(R.layout.activity_main);
        //隐藏 ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final Button disconnectBtn = findViewById(R.id.disconnect);
        // Stays disabled until connectBle enables it, so its handler, which calls
        // mBluetoothGatt.disconnect, cannot run before a Gatt exists.
        disconnectBtn.setEnabled(false);

        // Paired with unregisterReceiver in onDestroy.
        registerBleListenerReceiver();
        // 检查并请求权限
        checkAndRequestPermissions();

        // 检查GPS是否开启
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // Only on Android P and newer, and only as a reminder: a disabled GPS provider shows a
            // toast but blocks nothing.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, "Please turn on the GPS!", Toast.LENGTH_SHORT).show();
            }
        }

        //绑定控件
        addListener();
        // Each send method attaches a touch listener once; the listeners then send commands on
        // press and release.
        sendF1();
        sendB1();
        sendL1();
        sendR1();
        sendL2();
        sendR2();
        sendRGB_add();
        sendRGB_sub();
        sendRGB_stop();
        sendPlay1();
        sendPlay2();
        sendPlay3();
        sendPlay4();
        sendPlay5();
        sendPlay6();
        sendArm_up();
        sendArm_down();

        // Both sliders label every progress change but write only when a drag starts and when it
        // ends.
        speed_seek_val();
        rgb_seek_val();
        disconnect();
    }

    private static final int REQUEST_PERMISSIONS = 1;
    public static final int REQUEST_FINE_LOCATION_PERMISSION = 1001;
    public static final int PERMISSIONS_REQUEST_CODE = 101;
    /**
     * The one request code that checkAndRequestPermissions uses and onRequestPermissionsResult
     * checks.
     */
    private static final int REQUEST_CODE_ALL_PERMISSIONS = 102;
    // SharedPreferences 文件名
    private static final String PREFS_PERMISSION = "PermissionPrefs";
    /**
     * Key of a boolean in PermissionPrefs that is set to true each time a permission request is
     * sent.
     */
    private static final String PREF_PERMISSIONS_REQUESTED = "permissionsRequested";

    /**
     * Collects only the permissions still missing. Fine location is always checked, while
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are checked only on Android 12 (S) and newer, where
     * they exist. If none are missing, Bluetooth is set up synchronously; otherwise setup waits
     * for onRequestPermissionsResult.
     */
    private void checkAndRequestPermissions() {
        SharedPreferences prefs = getSharedPreferences(PREFS_PERMISSION, MODE_PRIVATE);
        boolean hasRequestedPermissions = prefs.getBoolean(PREF_PERMISSIONS_REQUESTED, false);

        List<String> permissions = new ArrayList<>();

        // 检查定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 检查蓝牙权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        // The request is asynchronous, so initBlueTooth has not run when this method returns on
        // this path.
        if (!permissions.isEmpty()) {
            // 标记已经请求过权限
            prefs.edit().putBoolean(PREF_PERMISSIONS_REQUESTED, true).apply();
            // 请求权限
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODE_ALL_PERMISSIONS);
        } else {
            // 权限已授予，初始化蓝牙
            initBlueTooth();
        }
    }

    /**
     * Example: results [GRANTED, DENIED] set allGranted to false and lead to the rationale check.
     * An empty grantResults array leaves allGranted true, so initBlueTooth runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Handling permission request results
        if (requestCode == REQUEST_CODE_ALL_PERMISSIONS) {
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                // Permission granted, initialize the program
                initBlueTooth();
            } else {
                // Permission denied, check if the user has permanently denied permission
                boolean shouldShowRationale = false;
                // shouldShowRequestPermissionRationale is true for a permission denied earlier
                // that may still be asked for, and false for one the user has blocked from further
                // requests.
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                // "Yes" calls checkAndRequestPermissions again, which asks only for permissions
                // that are still missing. "Cancel" leaves Bluetooth uninitialised, so the scan
                // button keeps showing its toast.
                if (shouldShowRationale) {
                    // Explain to the user and offer to request again
                    new AlertDialog.Builder(this)
                            .setTitle("Permission required")
                            .setMessage("Location and Bluetooth permissions are required to use application functions properly")
                            .setPositiveButton("Yes", (dialog, which) -> checkAndRequestPermissions())
                            .setNegativeButton("Cancel", null)
                            .show();
                } else {
                    // No further request is made from here; the app stays without Bluetooth until
                    // the permissions are granted in Settings.
                    Toast.makeText(this, "Partial permissions permanently denied, please go to Settings to manually enable them", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * With Bluetooth on, scanning starts at once. With it off, the user is asked to enable it and
     * the scan starts in onActivityResult. The list adapter and Gatt list are created on every
     * path, but if BluetoothManager is null the adapter field stays null.
     */
    private void initBlueTooth() {
        //检查蓝牙是否打开
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter != null) {
                if (!bluetoothAdapter.isEnabled()) {
                    openBle();
                } else {
                    Toast.makeText(this, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                    scanLeDevice(true);
                }
            } else {
                // The same enable request is sent when getAdapter returns null.
                openBle();
            }
        }
        // Created only here, after the permissions are granted, which is why the adapter and
        // bluetoothGattList are null before then.
        adapter = new device(bluetoothDeviceArrayList, this);
        bluetoothGattList = new ArrayList<>();
    }

    /**
     * Wires the scan button, which opens the device list in a dialog and restarts the scan.
     */
    private void addListener() {
        View scan = findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Bluetooth is set up only once the permissions are granted, so until then there is
                // no list to show and nothing to scan with.
                if (bluetoothAdapter == null) {
                    Toast.makeText(MainActivity.this, "Location and Bluetooth permissions are required to scan", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Refreshing first makes the dialog open with the current list. Entries found
                // later appear through adapterFreshHandler.
                adapter.notifyDataSetChanged();
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setAdapter(adapter,null);
                Dialog dialog = builder.create();
                dialog.show();
                // Each press restarts the scan and its 30-second timer.
                scanLeDevice(true);
            }
        });
    }

    /**
     * isUserDisconnect is set before the disconnect call so the resulting STATE_DISCONNECTED
     * callback sees it and skips reconnecting.
     */
    private void disconnect() {
        View disconnect = findViewById(R.id.disconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isUserDisconnect = true;
                // Disconnect is asynchronous: the Gatt is closed and the list refreshed later, in
                // onConnectionStateChange.
                mBluetoothGatt.disconnect(); // 断开连接
                Button disconnect_btn = findViewById(R.id.disconnect);
                disconnect_btn.setEnabled(false);
                disconnect_btn.setTextColor(Color.parseColor("#808080"));
                Button scan_btn = findViewById(R.id.scan);
                scan_btn.setTextColor(Color.parseColor("#00BFFF"));
            }
        });
    }

    /**
     * Opens the system enable-Bluetooth screen; the user's answer comes back to onActivityResult
     * with REQUEST_ENABLE_BT.
     */
    private void openBle() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Example: a scan started at 0 s and restarted at 20 s has its first stop removed, so it stops
     * at 50 s. Results reach mLeScanCallback.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mScanning = true;
            bluetoothAdapter.startLeScan(mLeScanCallback);
            // A stop still pending from an earlier scan is cancelled, so a restarted scan runs
            // its full SCAN_PERIOD.
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

        } else {
            // Stops at once but leaves any pending timed stop in scanHandler, which later calls
            // stopLeScan again.
            mScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    //连接蓝牙方法
    public void connectBle(BluetoothDevice  bluetoothDevice) {
        // The device is remembered even when it is null, but nothing else happens in that case.
        // Each call resets both flags, so a user disconnect followed by connectBle allows
        // reconnects again.
        mBluetoothDevice = bluetoothDevice;
        if (mBluetoothDevice != null) {
            isReconnecting = false;  // 重置重连状态
            isUserDisconnect = false;

            // autoConnect false asks for a direct connection. The outcome arrives later in
            // onConnectionStateChange, and each call creates a new Gatt that replaces the field
            // but is kept in the list.
            mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, bluetoothGattCallback);
            bluetoothGattList.add(mBluetoothGatt);
            // The buttons change as soon as the attempt starts, not when the connection succeeds.
            Button disconnect_btn = findViewById(R.id.disconnect);
            disconnect_btn.setEnabled(true);
            disconnect_btn.setTextColor(Color.parseColor("#00BFFF"));
            Button scan_btn = findViewById(R.id.scan);
            scan_btn.setTextColor(Color.parseColor("#008000"));
        }
    }
    //释放蓝牙连接方法
    public void bleDisConnectDevice(BluetoothDevice mBluetoothDevice) {
        // Acts on the latest Gatt whatever device is passed. isUserDisconnect is not set, so the
        // callback treats the drop as unplanned and may reconnect.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    // 方法的意思是：设置特征通知
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        // Returns silently before Bluetooth is set up or before any connection attempt.
        if (bluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    //写入数据
    protected void writeCmd(byte[] data) {
        // A non-null characteristic means services were discovered on the current connection. The
        // bytes are stored on the shared characteristic object and then queued;
        // writeCharacteristic returns false, among other cases, while another GATT operation on
        // this connection is still pending. A failed write is only logged and not retried.
        if (characteristic != null) {
            characteristic.setValue(data);

            if (mBluetoothGatt.writeCharacteristic(characteristic)) {
                Log.e(TAG, "Write to successful");
            } else {
                Log.e(TAG, "Write failed");
            }
        } else {
            Toast.makeText(this, "Bluetooth is not connected", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a RESULT_OK answer to the enable request starts a scan. If the user refuses, nothing is
     * scanned until the scan button is pressed or STATE_ON arrives.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_ENABLE_BT) {
            scanLeDevice(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending reconnect runnables are removed after the Gatts are released, as releasing a
        // connected Gatt reports a drop that schedules one, so no new connection starts after
        // destroy.
        releaseResource();
        reconnectHandler.removeCallbacksAndMessages(null);
        // Matches the registerReceiver call made in onCreate.
        unregisterReceiver(bleListenerReceiver);
    }

    //释放蓝牙资源的方法
    private void releaseResource() {
        // Called from onDestroy and when Bluetooth turns off. It walks every Gatt ever opened, and
        // because the list is not emptied, a later call repeats the work on the same objects.
        Log.e(TAG, "Disconnect the Bluetooth connection to release resources");
        // 蓝牙未初始化时列表为空
        if (bluetoothGattList == null) {
            return;
        }
        for (BluetoothGatt gatt : bluetoothGattList) {
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }
    }

    private void showBleStateChange(Intent intent) {
        String action = intent.getAction();
        // ACTION_STATE_CHANGED carries no device extra, so device is null for it and the "not the
        // current device" log is written.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        BluetoothDevice curDevice = getmBluetoothDevice();
        Log.e(TAG, "蓝牙监听广播…………………………" + action);
        // For the remembered device, connect and disconnect broadcasts are only logged; reconnect
        // logic lives in the GATT callback.
        if (curDevice != null && curDevice.equals(device)) {
            Log.e(TAG, "收到广播-->是当前连接的蓝牙设备");
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.e(TAG, "广播 蓝牙已经连接");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.e(TAG, "广播 蓝牙断开连接");
            }

        } else {
            Log.e(TAG, "收到广播-->不是当前连接的蓝牙设备");
        }

        //蓝牙状态改变
        // Before initBlueTooth has run there is nothing to scan with or clear, so state changes
        // are ignored; initBlueTooth checks the state itself once the permissions are granted.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && bluetoothAdapter != null) {
            // 获取蓝牙状态
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            // A missing EXTRA_STATE yields Integer.MIN_VALUE, which falls to the default branch
            // and does nothing.
            switch (blueState) {
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "STATE_TURNING_ON 蓝牙正在开启");
                    break;
                case BluetoothAdapter.STATE_ON:
                    Log.d(TAG, "STATE_ON 蓝牙开启");
                    // Turning Bluetooth on from outside the app also starts a 30-second scan.
                    scanLeDevice(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "STATE_TURNING_OFF 蓝牙正在关闭");
                    // Stops scanning as soon as Bluetooth starts turning off.
                    scanLeDevice(false);
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "STATE_OFF 蓝牙关闭");
                    // Empties the device list view and releases every Gatt. mBluetoothDevice and
                    // mBluetoothGatt keep their values.
                    adapter.clear();
                    releaseResource();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Every action below is routed to showBleStateChange through bleListenerReceiver.
     */
    private void registerBleListenerReceiver() {
        //初始化广播接收器，主要接收三个监听
        IntentFilter filter = new IntentFilter();
        //监听手机蓝牙状态
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //监听蓝牙已经连接
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        //监听蓝牙断开处理
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bleListenerReceiver, filter);
    }

    /**
     * Field initializers run before onCreate, so this is non-null when registerBleListenerReceiver
     * uses it, even though it is declared later.
     */
    private BroadcastReceiver bleListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showBleStateChange(intent);
        }
    };

    /**
     * Pattern shared by every touch button below: ACTION_DOWN dims the background to alpha 100 of
     * 255 and sends one command, and ACTION_UP restores alpha 255 and sends a release command.
     * Only those two actions are handled, so a cancelled gesture sends nothing. Returning false
     * leaves the event unconsumed, so the view's own touch handling still runs.
     */
    private void sendF1() {
        View F = findViewById(R.id.car_f);
        F.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                   if (event.getAction() == MotionEvent.ACTION_DOWN) {
                       View F1 = findViewById(R.id.car_f);
                       F1.getBackground().setAlpha(100);
                        String F_str = "F#";
                        byte[] dataF = F_str.getBytes();
                       writeCmd(dataF);
                   }
                   if (event.getAction() == MotionEvent.ACTION_UP) {
                       View F1 = findViewById(R.id.car_f);
                       F1.getBackground().setAlpha(255);
                       String F_str = "S#";
                       byte[] dataF = F_str.getBytes();
                       writeCmd(dataF);
                   }
                   return false;
                }
            });
    }

    /**
     * Same press and release pattern: "B#" on press, "S#" on release.
     */
    private void sendB1() {
        View B = findViewById(R.id.car_b);
        B.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View B1 = findViewById(R.id.car_b);
                    B1.getBackground().setAlpha(100);
                    String B_str = "B#";
                    byte[] dataB = B_str.getBytes();
                    writeCmd(dataB);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View B1 = findViewById(R.id.car_b);
                    B1.getBackground().setAlpha(255);
                    String B_str = "S#";
                    byte[] dataB = B_str.getBytes();
                    writeCmd(dataB);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "L#", release sends "S#".
     */
    private void sendL1() {
        View L1 = findViewById(R.id.car_l1);
        L1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View L11 = findViewById(R.id.car_l1);
                    L11.getBackground().setAlpha(100);
                    String L1_str = "L#";
                    byte[] dataL1 = L1_str.getBytes();
                    writeCmd(dataL1);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View L11 = findViewById(R.id.car_l1);
                    L11.getBackground().setAlpha(255);
                    String L1_str = "S#";
                    byte[] dataL1 = L1_str.getBytes();
                    writeCmd(dataL1);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "R#", release sends "S#".
     */
    private void sendR1() {
        View R1 = findViewById(R.id.car_r1);
        R1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View R11 = findViewById(R.id.car_r1);
                    R11.getBackground().setAlpha(100);
                    String R1_str = "R#";
                    byte[] dataR1 = R1_str.getBytes();
                    writeCmd(dataR1);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View R11 = findViewById(R.id.car_r1);
                    R11.getBackground().setAlpha(255);
                    String R1_str = "S#";
                    byte[] dataR1 = R1_str.getBytes();
                    writeCmd(dataR1);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "Q#", release sends "S#".
     */
    private void sendL2() {
        View L2 = findViewById(R.id.car_l2);
        L2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View L21 = findViewById(R.id.car_l2);
                    L21.getBackground().setAlpha(100);
                    String L2_str = "Q#";
                    byte[] dataL2 = L2_str.getBytes();
                    writeCmd(dataL2);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View L21 = findViewById(R.id.car_l2);
                    L21.getBackground().setAlpha(255);
                    String L2_str = "S#";
                    byte[] dataL2 = L2_str.getBytes();
                    writeCmd(dataL2);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "E#", release sends "S#".
     */
    private void sendR2() {
        View R2 = findViewById(R.id.car_r2);
        R2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View R21 = findViewById(R.id.car_r2);
                    R21.getBackground().setAlpha(100);
                    String R2_str = "E#";
                    byte[] dataR2 = R2_str.getBytes();
                    writeCmd(dataR2);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View R21 = findViewById(R.id.car_r2);
                    R21.getBackground().setAlpha(255);
                    String R2_str = "S#";
                    byte[] dataR2 = R2_str.getBytes();
                    writeCmd(dataR2);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "c#", release sends "x#", the same release command as the other two RGB buttons.
     */
    private void sendRGB_add() {
        View rgb_add = findViewById(R.id.rgb_add);
        rgb_add.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View rgb1 = findViewById(R.id.rgb_add);
                    rgb1.getBackground().setAlpha(100);
                    String a = "c#";
                    byte[] data_1 = a.getBytes();
                    writeCmd(data_1);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View rgb1 = findViewById(R.id.rgb_add);
                    rgb1.getBackground().setAlpha(255);
                    String a = "x#";
                    byte[] data_1 = a.getBytes();
                    writeCmd(data_1);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "b#", release sends "x#".
     */
    private void sendRGB_sub() {
        View rgb_sub = findViewById(R.id.rgb_sub);
        rgb_sub.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View rgb = findViewById(R.id.rgb_sub);
                    rgb.getBackground().setAlpha(100);
                    String b = "b#";
                    byte[] data_b = b.getBytes();
                    writeCmd(data_b);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View rgb = findViewById(R.id.rgb_sub);
                    rgb.getBackground().setAlpha(255);
                    String b = "x#";
                    byte[] data_b = b.getBytes();
                    writeCmd(data_b);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "s#", release sends "x#". Commands are case-sensitive bytes, so "s#" here
     * differs from the "S#" sent on driving-button release.
     */
    private void sendRGB_stop() { //设置关闭键
        View rgb_stop = findViewById(R.id.rgb_stop);
        rgb_stop.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View rgb = findViewById(R.id.rgb_stop);
                    rgb.getBackground().setAlpha(100);
                    String b = "s#";
                    byte[] data_b = b.getBytes();
                    writeCmd(data_b);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View rgb = findViewById(R.id.rgb_stop);
                    rgb.getBackground().setAlpha(255);
                    String b = "x#";
                    byte[] data_b = b.getBytes();
                    writeCmd(data_b);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "1#", release sends "n#".
     */
    private void sendPlay1() {
        View play1 = findViewById(R.id.play1);
        play1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p1 = findViewById(R.id.play1);
                    p1.getBackground().setAlpha(100);
                    String a = "1#";
                    byte[] data_1 = a.getBytes();
                    writeCmd(data_1);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p1 = findViewById(R.id.play1);
                    p1.getBackground().setAlpha(255);
                    String a = "n#";
                    byte[] data_1 = a.getBytes();
                    writeCmd(data_1);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "2#", release sends "n#".
     */
    private void sendPlay2() { //设置播放键
        View play2 = findViewById(R.id.play2);
        play2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p2 = findViewById(R.id.play2);
                    p2.getBackground().setAlpha(100);
                    String P2_str = "2#";
                    byte[] dataP2 = P2_str.getBytes();
                    writeCmd(dataP2);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p2 = findViewById(R.id.play2);
                    p2.getBackground().setAlpha(255);
                    String P2_str = "n#";
                    byte[] dataP2 = P2_str.getBytes();
                    writeCmd(dataP2);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "3#", release sends "n#".
     */
    private void sendPlay3() { //设置播放键
        View play3 = findViewById(R.id.play3);
        play3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p3 = findViewById(R.id.play3);
                    p3.getBackground().setAlpha(100);
                    String P3_str = "3#";
                    byte[] dataP3 = P3_str.getBytes();
                    writeCmd(dataP3);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p3 = findViewById(R.id.play3);
                    p3.getBackground().setAlpha(255);
                    String P3_str = "n#";
                    byte[] dataP3 = P3_str.getBytes();
                    writeCmd(dataP3);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "4#", release sends "n#".
     */
    private void sendPlay4() { //设置播放键
        View play4 = findViewById(R.id.play4);
        play4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p4 = findViewById(R.id.play4);
                    p4.getBackground().setAlpha(100);
                    String P4_str = "4#";
                    byte[] dataP4 = P4_str.getBytes();
                    writeCmd(dataP4);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p4 = findViewById(R.id.play4);
                    p4.getBackground().setAlpha(255);
                    String P4_str = "n#";
                    byte[] dataP4 = P4_str.getBytes();
                    writeCmd(dataP4);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "5#", but release sends "S#", like the driving buttons, while the other play
     * buttons send "n#".
     */
    private void sendPlay5() {
        View play5 = findViewById(R.id.play5);
        play5.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p5 = findViewById(R.id.play5);
                    p5.getBackground().setAlpha(100);
                    String P5_str = "5#";
                    byte[] dataP5 = P5_str.getBytes();
                    writeCmd(dataP5);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p5 = findViewById(R.id.play5);
                    p5.getBackground().setAlpha(255);
                    String P5_str = "S#";
                    byte[] dataP5 = P5_str.getBytes();
                    writeCmd(dataP5);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "6#", release sends "n#".
     */
    private void sendPlay6() { //设置播放键
        View play6 = findViewById(R.id.play6);
        play6.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View p6 = findViewById(R.id.play6);
                    p6.getBackground().setAlpha(100);
                    String P6_str = "6#";
                    byte[] dataP6 = P6_str.getBytes();
                    writeCmd(dataP6);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View p6 = findViewById(R.id.play6);
                    p6.getBackground().setAlpha(255);
                    String P6_str = "n#";
                    byte[] dataP6 = P6_str.getBytes();
                    writeCmd(dataP6);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "u#", release sends "m#", the same release command as the arm-down button.
     */
    private void sendArm_up() {
        View arm_up = findViewById(R.id.arm_up);
        arm_up.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View arm = findViewById(R.id.arm_up);
                    arm.getBackground().setAlpha(100);
                    String u_up = "u#";
                    byte[] data_u = u_up.getBytes();
                    writeCmd(data_u);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View arm = findViewById(R.id.arm_up);
                    arm.getBackground().setAlpha(255);
                    String u_up = "m#";
                    byte[] data_u = u_up.getBytes();
                    writeCmd(data_u);
                }
                return false;
            }
        });
    }

    /**
     * Press sends "d#", release sends "m#".
     */
    private void sendArm_down() {
        View arm_down = findViewById(R.id.arm_down);
        arm_down.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View arm = findViewById(R.id.arm_down);
                    arm.getBackground().setAlpha(100);
                    String d_down = "d#";
                    byte[] data_d = d_down.getBytes();
                    writeCmd(data_d);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View arm = findViewById(R.id.arm_down);
                    arm.getBackground().setAlpha(255);
                    String d_down= "m#";
                    byte[] data_d = d_down.getBytes();
                    writeCmd(data_d);
                }
                return false;
            }
        });
    }
    /**
     * Sends two writes per drag: "p#" when the drag starts, then the final progress followed by
     * "#" when it ends. Progress changes in between only update the label, including changes not
     * made by the user, since fromUser is ignored.
     */
    private void speed_seek_val() {
        speed_value = findViewById(R.id.speed_id);
        seekBar_speed = findViewById(R.id.seekBar_speed);

        seekBar_speed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            //当进度发生改变时
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speed_str = String.valueOf(progress);
                speed_value.setText(speed_str);
            }

            //当开始拖动滑动块时
            public void onStartTrackingTouch(SeekBar seekBar) {
                String speed_temp = "p#";
                byte[] speed_data = speed_temp.getBytes();
                writeCmd(speed_data);
            }

            //当停止拖动滑动块时发送当前数值
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a slider released at 75 sends the three bytes of "75#".
                String speed_data = seekBar.getProgress() + "#";
                byte[] speed_data_ = speed_data.getBytes();
                writeCmd(speed_data_);
            }
        });
    }

    /**
     * Same two-write sequence as the speed slider, with "g#" sent when the drag starts.
     */
    private void rgb_seek_val() {
        rgb_value = findViewById(R.id.rgb_id);
        seekBar_rgb = findViewById(R.id.seekBar_rgb);

        seekBar_rgb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            //当进度发生改变时
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rgb_str = String.valueOf(progress);
                rgb_value.setText(rgb_str);
            }

            //当开始拖动滑动块时
            public void onStartTrackingTouch(SeekBar seekBar) {
                String rgb_temp = "g#";
                byte[] rgb_data = rgb_temp.getBytes();
                writeCmd(rgb_data);
            }

            //当停止拖动滑动块时发送当前数值
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Example: a slider released at 0 sends "0#"; the value comes from getProgress,
                // not from the rgb_str label text.
                String rgb_data = seekBar.getProgress() + "#";
                byte[] rgb_data_ = rgb_data.getBytes();
                writeCmd(rgb_data_);
            }
        });
    }

}
