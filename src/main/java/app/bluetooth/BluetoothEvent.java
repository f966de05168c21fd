/*
 * Event object carrying an action string and one payload: a string value, a Bluetooth device or a
 * read-history entry, depending on the constructor. Fields the chosen constructor does not set
 * stay null. The read-history constructor fixes the action to
 * BLUETOOTH_UPDATE_DOWNLOAD_BOOK_EVENT, and getType returns the action.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

public final class BluetoothEvent {
    private BluetoothDevice device;
    private String action;
    private String extra;
    private ReadHistoryEntity book;

    public BluetoothEvent(final String action, final String value) {
        super();
        this.action = action;
        this.extra = value;
    }

    public final BluetoothDevice getDevice() {
        return this.device;
    }

    public final String getType() {
        return this.action;
    }

    public final String getValue() {
        return this.extra;
    }

    public final ReadHistoryEntity getReadHistory() {
        return this.book;
    }

    public BluetoothEvent(final ReadHistoryEntity book) {
        super();
        this.action = "BLUETOOTH_UPDATE_DOWNLOAD_BOOK_EVENT";
        this.book = book;
    }

    public BluetoothEvent(final String action, final BluetoothDevice value) {
        super();
        this.action = action;
        if(value != null) {
            this.device = value;
        }
    }
}
