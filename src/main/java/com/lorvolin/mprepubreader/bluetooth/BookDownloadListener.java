/*
 * Adapts the download manager's callbacks to the Bluetooth service. It writes the book id, current
 * file, read history and downloading flag into the service's fields, and posts BluetoothEvents
 * that the connected screen uses to show or hide download progress. Events carry the current GATT
 * device when one exists, otherwise an empty string. The request, pause and cancel callbacks do
 * nothing. Every posting callback dereferences service.eventBus, which initialize sets and
 * onDestroy clears.
 */
package com.lorvolin.mprepubreader.bluetooth;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.biz.db.DownLoadFileTable;
import com.lorvolin.mprepubreader.entity.ReadHistoryEntity;

import app.bluetooth.BluetoothEvent;
import download.ui.DownloadCallback;

final class BookDownloadListener implements DownloadCallback {
    final BleBluetoothService service;

    BookDownloadListener(BleBluetoothService service) {
        this.service = service;
    }

    @Override
    public final void onRequestStart(ReadHistoryEntity entity) {
    }

    @Override
    public final void onRequestFailed(ReadHistoryEntity entity) {
    }

    @Override
    public final void onDownloadPrepared(ReadHistoryEntity entity) {
        // The readHistory set here becomes the "bookentity" of screens that openNote opens later.
        this.service.readHistory = entity;
        this.service.currentBookId = entity.bookId;
        this.service.downloading = true;
        this.service.eventBus.post((new BluetoothEvent(entity)));
    }

    @Override
    public final void onDownloadStart(DownLoadFileTable.FileEntity fileEntity) {
        // The MESSAGE event makes the connected screen show its progress view with the default
        // text.
        service.downloadFile = fileEntity;
        if (service.gatt != null) {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_MESSAGE_EVENT",
                    service.gatt.getDevice())));
        } else {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_MESSAGE_EVENT", "")));
        }

    }

    @Override
    public final void onDownloadResumed(DownLoadFileTable.FileEntity fileEntity) {
        // Checks for a live GATT, like onDownloadStart.
        if (service.gatt != null) {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT",
                    service.gatt.getDevice())));
        } else {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT", "")));
        }
    }

    @Override
    public final void onDownloadPaused(DownLoadFileTable.FileEntity fileEntity) {
    }

    @Override
    public final void onDownloadCancelled(DownLoadFileTable.FileEntity fileEntity) {
    }

    @Override
    public final void onDownloadError(DownLoadFileTable.FileEntity fileEntity) {
        if (!TextUtils.isEmpty(this.service.currentBookId) && this.service.currentBookId.equals(fileEntity.fileId)) {
            int percent = (int) (Float.valueOf(fileEntity.fileLoadSize) / Float.valueOf(fileEntity.fileSize) * 100.0F);
            this.service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOADING_EVENT", String.valueOf(percent))));
        }

    }

    @Override
    public final void onFailed(String message) {
        // Checks for a live GATT like the other stop events.
        service.downloading = false;
        if (service.gatt != null) {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT",
                    service.gatt.getDevice())));
        } else {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT", "")));
        }
    }

    @Override
    public final void onDownloadComplete(DownLoadFileTable.FileEntity fileEntity) {
        // Clears the flag set in onDownloadPrepared; the stop event returns the screen to its
        // connected view and closes the popup.
        service.downloading = false;
        if (service.gatt != null) {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT", service.gatt.getDevice())));
        } else {
            service.eventBus.post((new BluetoothEvent("BLUETOOTH_BOOK_DOWNLOAD_STOP_EVENT", "")));
        }
    }
}
