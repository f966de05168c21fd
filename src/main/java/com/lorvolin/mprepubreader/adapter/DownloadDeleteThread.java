/*
 * Background thread that clears one DownLoadFileEntity for a DownloadListAdapter, reaching that
 * adapter's store through the given ItemClickListener3.
 */
package com.lorvolin.mprepubreader.adapter;

import android.text.TextUtils;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;
import app.database.DownloadStatusDao;
import app.settings.AppPrefs;
import app.audio.FileUtils;

final class DownloadDeleteThread extends Thread {
   final DownLoadFileEntity downloadEntity;
   final ItemClickListener3 listener;

   DownloadDeleteThread(ItemClickListener3 listener, DownLoadFileEntity entity) {
      this.listener = listener;
      this.downloadEntity = entity;
   }

   // Removes the download's records, its saved flag and its file
   @Override
   public final void run() {
      // The listener's adapter must be a DownloadListAdapter, or this cast throws.
      DownloadStatusDao store = ((DownloadListAdapter)this.listener.adapter).downloadStore;
      DownLoadFileEntity entity = this.downloadEntity;
      store.getEntitiesByPrefix(entity.prefix_code);
      AppPrefs.getSingleton();
      String path = entity.fileSavePath;
      // The save path itself is the preference key, and commit writes it before the file is
      // deleted.
      AppPrefs.getEditor().putBoolean(path, false).commit();
      if (!TextUtils.isEmpty(entity.fileSavePath)) {
         FileUtils.deleteFile(entity.fileSavePath);
      }

      ((DownloadListAdapter)this.listener.adapter).downloadStore.deleteByDownloadUrl(entity.downLoadUrl);
   }
}
