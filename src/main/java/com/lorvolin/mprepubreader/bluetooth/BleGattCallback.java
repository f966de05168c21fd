/*
 * Handles GATT events for the BLE connection held by a BleBluetoothService and turns notified tag
 * frames into actions. On connect it starts service discovery and posts a connected event. On
 * disconnect it clears the device cache, posts a disconnected event and tells the service to
 * disconnect. After discovery it subscribes to one characteristic, so frames then arrive in
 * onCharacteristicChanged. Each frame is decoded by MprCodeHandler up to three times: a browse
 * marker opens a web page; otherwise a version marker may be saved to preferences, and the code
 * with its stored version goes into the service's pendingCode and appVersion before fetchPdfMark
 * runs.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.text.TextUtils;

import app.bluetooth.BluetoothEvent;
import app.settings.AppPrefs;

import com.lorvolin.codescanner.isli.ISLITagResult;
import com.lorvolin.mprepubreader.activity.WebViewBrowseActivity;
import com.lorvolin.mprepubreader.bluetooth.devices.BluetoothDeviceCache;
import com.lorvolin.ndk.MprCodeHandler;

import java.util.Arrays;
import java.util.UUID;

final class BleGattCallback extends BluetoothGattCallback {
    /**
     * Owning service; these callbacks read its gatt and eventBus and write its pendingCode and
     * appVersion.
     */
    final BleBluetoothService service;

    BleGattCallback(BleBluetoothService service) {
        this.service = service;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Connecting and disconnecting states are ignored.
        if(newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery is started on the service's own gatt handle, not the one passed in. A null
            // handle skips discovery, but the connected event is still posted.
            if(service.gatt != null) {
                service.gatt.discoverServices();
            }
            service.eventBus.post(new BluetoothEvent("BLUETOOTH_DEVICE_CONNECTED_EVENT", gatt.getDevice()));
        } else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
            // The device cache is cleared before listeners hear of the disconnect, and the service
            // is told to disconnect only after the event is posted.
            BluetoothDeviceCache.clearCache();
            service.eventBus.post(new BluetoothEvent("BLUETOOTH_DEVICE_DISCONNECTED_EVENT", gatt.getDevice()));
            service.disconnect();
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A failed discovery subscribes to nothing.
        if(status == BluetoothGatt.GATT_SUCCESS) {
            // All three UUIDs here use the Bluetooth base UUID form
            // 0000xxxx-0000-1000-8000-00805F9B34FB. If the service is missing, setup ends without
            // subscribing.
            UUID serviceUuid = UUID.fromString("0000180D-0000-1000-8000-00805F9B34FB");
            BluetoothGattService gattService;
            if((gattService = this.service.findService(serviceUuid)) == null) {
                return;
            }

            BluetoothGattCharacteristic characteristic;
            if((characteristic = gattService.getCharacteristic(UUID.fromString("00002A37-0000-1000-8000-00805F9B34FB"))) != null && (characteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                this.service.enableNotification(characteristic);
                BluetoothGattDescriptor descriptor;
                // 0x2902 is the client characteristic configuration descriptor. Writing
                // ENABLE_NOTIFICATION_VALUE to it asks the peripheral to start sending
                // notifications for this characteristic.
                if((descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"))) != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }

        }
    }

    /**
     * The read and write callbacks are left empty; nothing here waits on their results, including
     * the descriptor write made after discovery.
     */
    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Frames are dropped before decoding whenever BleBluetoothService.isRapidClick returns
        // true for this service.
        if(BleBluetoothService.isRapidClick(service)) {
            return;
        }
        characteristic.getProperties();
        byte[] value = characteristic.getValue();
        if(value != null && value.length > 0) {
            boolean hasCode = false;
            // A tag frame has a fixed header and at least one non-zero byte in the code part
            if(value.length > 12 && value[0] == 14 && value[1] == 0 && value[2] == 2 && value[3] == 0 && value[4] == 0 && value[5] == 0 && value[6] == 0) {
                // The index runs from 6 to 12, which the earlier length check (more than 12 bytes)
                // keeps in range.
                for(int index = 0; index < 7; index++) {
                    if(value[index + 6] != 0) {
                        hasCode = true;
                        break;
                    }
                }
            }

            if(hasCode) {
                // The code part starts at byte 7. MprCodeHandler fills codeType[0] and realCode[0]
                // through the one-element arrays, and its boolean result decides whether they are
                // used.
                byte[] codeBytes = Arrays.copyOfRange(value, 7, value.length);
                String[] codeType = new String[1];
                String[] realCode = new String[1];
                String browseCode;
                if(MprCodeHandler.convertTorealcode(codeBytes, codeType, realCode)) {
                    // For type "000000", the digits from index 10 on must read 99999; a
                    // 15-character real code ending in 99999 gives browseCode as its first 10
                    // characters. For type "000001", the digits from index 12 must read 999, and
                    // browseCode becomes "0001" plus the whole real code.
                    if(codeType[0].equals("000000")) {
                        if(parseMarker(realCode[0], 10) == 99999L) {
                            browseCode = realCode[0].substring(0, 10);
                        } else {
                            browseCode = null;
                        }
                    } else if(codeType[0].equals("000001") && parseMarker(realCode[0], 12) == 999L) {
                        browseCode = "0001" + realCode[0];
                    } else {
                        browseCode = null;
                    }
                } else {
                    browseCode = null;
                }

                // codeWithVersion stays empty when the third decode below fails. defaultVersion is
                // used only when the stored version is an empty string.
                String defaultVersion = "0";
                String codeWithVersion = "";
                // Codes that point to a web page are opened in the browser
                if(browseCode != null) {
                    String fullCode;
                    // A 10-character code gets a leading "0" for the URL (11 characters) and keeps
                    // its 10 characters as the code extra. A 19-character one ("0001" plus a
                    // 15-character real code) keeps all 19 for the URL and sends characters 4 to
                    // 15, the first 12 of the real code, as the code extra. Any other length sends
                    // empty strings.
                    if(browseCode.length() == 10) {
                        fullCode = "0".concat(browseCode);
                    } else if(browseCode.length() == 19) {
                        String shortCode = browseCode.substring(4, 16);
                        fullCode = browseCode;
                        browseCode = shortCode;
                    } else {
                        fullCode = "";
                        browseCode = "";
                    }

                    Intent intent = new Intent(service, WebViewBrowseActivity.class);
                    intent.putExtra("isIsliCode", true);
                    intent.putExtra("code", browseCode);
                    // fullCode is appended directly after ISLITagResult.baseUrl, with no
                    // separator.
                    intent.putExtra("url", ISLITagResult.baseUrl + fullCode + "&clientType=phone");
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(intent);
                    // A browse tag ends handling here: it neither saves a version nor starts the
                    // book lookup.
                    return;
                }

                // The second decode of the same bytes reads markers just below the browse marker
                // as a version. For type "000000" the version is 99999 minus the marker (99997
                // gives "2"). For "000001" it is 999 minus the marker (998 gives "1"). Either way,
                // versions 1 to 35 fit.
                byte[] versionBytes = Arrays.copyOfRange(value, 7, value.length);
                String[] versionCodeType = new String[1];
                String[] versionRealCode = new String[1];
                if(MprCodeHandler.convertTorealcode(versionBytes, versionCodeType, versionRealCode)) {
                    if(versionCodeType[0].equals("000000")) {
                        long versionMarker = parseMarker(versionRealCode[0], 10);
                        if(versionMarker >= 99964L && versionMarker <= 99998L) {
                            AppPrefs prefs = AppPrefs.getInstance();
                            // A marker in range means the real code is longer than 10 characters,
                            // so this substring cannot run past its end; the 12-character key
                            // below relies on the same check.
                            String versionKey = "" + versionRealCode[0].substring(0, 10);
                            String version = "" + (99999L - versionMarker);
                            prefs.setBluetoothVersion(versionKey, version);
                        }
                    } else if(versionCodeType[0].equals("000001")) {
                        long versionMarker = parseMarker(versionRealCode[0], 12);
                        if(versionMarker >= 964L && versionMarker <= 998L) {
                            AppPrefs prefs = AppPrefs.getInstance();
                            String versionKey = "" + versionRealCode[0].substring(0, 12);
                            String version = "" + (999L - versionMarker);
                            prefs.setBluetoothVersion(versionKey, version);
                        }
                    }
                }

                // The third decode builds the lookup code whether or not a version was just saved.
                // A failed decode, a null result, or a real code shorter than 10 characters leaves
                // codeWithVersion empty.
                byte[] tagBytes = Arrays.copyOfRange(value, 7, value.length);
                String[] tagCodeType = new String[1];
                String[] tagRealCode = new String[1];
                if(MprCodeHandler.convertTorealcode(tagBytes, tagCodeType, tagRealCode) && tagCodeType[0] != null && tagRealCode[0] != null && tagRealCode[0].length() >= 10) {
                    AppPrefs.getInstance();
                    // The key has 12 characters only for type "000001" codes of at least 12
                    // characters; otherwise it has 10.
                    String versionKey = tagRealCode[0].substring(0, tagCodeType[0].equals("000001") && tagRealCode[0].length() >= 12 ? 12 : 10);
                    // A missing preference yields "1"; only a stored empty string falls back to
                    // defaultVersion "0".
                    String storedVersion = AppPrefs.getPrefs().getString("bluetoothisli_version_" + versionKey, "1");
                    String version = !TextUtils.isEmpty(storedVersion) ? storedVersion : defaultVersion;
                    // The type and real code are joined, then "-" and the version; a stored
                    // version "3" makes the string end in "-3".
                    codeWithVersion = tagCodeType[0] + tagRealCode[0] + "-" + version;
                }

                // Splitting on "-" recovers the code and the version. The empty string from a
                // failed decode splits into one part and returns here.
                String[] parts = codeWithVersion.split("-");
                if(parts.length < 2) {
                    return;
                }
                // The code and version are stored on the service before fetchPdfMark, which
                // receives the code as its argument.
                service.pendingCode = parts[0];
                service.appVersion = parts[1];
                BleBluetoothService.fetchPdfMark(service, service.pendingCode);
            }
        }
    }

    /**
     * Parses the text after position start as a long. Null, a string no longer than start, or
     * non-numeric text gives -1, which lies outside every marker range checked above. For example,
     * ("12345678909999", 10) gives 9999.
     */
    private static long parseMarker(String code, int start) {
        if(code == null || code.length() <= start) {
            return -1L;
        }
        try {
            return Long.parseLong(code.substring(start));
        } catch(NumberFormatException e) {
            return -1L;
        }
    }
}
