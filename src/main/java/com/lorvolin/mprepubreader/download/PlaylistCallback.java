/*
 * Handles the reply to the playlist request sent by M3u8DownloadManager.downloadM3u8Head. It
 * writes the body over fileSavePath/fileId.m3u8 and parses it as an HLS media playlist. From that
 * it fills the manager's entityList with one entry per segment and a final entry for the key file,
 * then starts the first entry. Request failures and a missing file stop the task through the
 * manager; parse errors only notify the manager's listener.
 */
package com.lorvolin.mprepubreader.download;

import android.net.Uri;
import android.support.mdroid.cache.CacheDirectoryUtils;

import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class PlaylistCallback implements Callback {
    final M3u8DownloadManager manager;
    final String playlistUrl;

    PlaylistCallback(M3u8DownloadManager manager, String playlistUrl) {
        this.manager = manager;
        this.playlistUrl = playlistUrl;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        // Goes through manager.stop, so state "0" is saved and the download manager is notified.
        manager.stop(manager.curM3u8DownInfo);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        M3u8DownloadManager m3u8DownloadManager = this.manager;
        File file = new File(CacheDirectoryUtils.appendAndBuild(new StringBuilder().append(m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().fileSavePath).append(File.separator), m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().fileId, ".m3u8"));
        // Overwrite mode, so a playlist from an earlier attempt is replaced.
        m3u8DownloadManager.writeCaches((ResponseBody) response.body(), file, false);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            // Stopped like a failed playlist request, so the task is stored and shown as stopped.
            m3u8DownloadManager.stop(m3u8DownloadManager.curM3u8DownInfo);
            e.printStackTrace();
            return;
        }
        Uri uri = Uri.parse(this.playlistUrl);
        try {
            // A missing file stops the task before parsing is reached.
            HlsMediaPlaylist hlsMediaPlaylist = (HlsMediaPlaylist) new HlsPlaylistParser().parse(uri, fileInputStream);
            // The list is rebuilt from scratch on each reply.
            m3u8DownloadManager.entityList.clear();
            String keyUri = "";
            int i = 0;
            while (true) {
                if (i < hlsMediaPlaylist.segments.size()) {
                    HlsMediaPlaylist.Segment segment = hlsMediaPlaylist.segments.get(i);
                    keyUri = segment.fullSegmentEncryptionKeyUri;
                    DownLoadFileEntity m3u8TempObj = new DownLoadFileEntity();
                    m3u8TempObj.downLoadUrl = segment.url;
                    m3u8TempObj.fileId = segment.url;
                    // Each segment is saved under the last element of its URL path, e.g.
                    // "a/b/s1.ts" becomes fileSavePath/s1.ts.
                    m3u8TempObj.fileSavePath = m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().fileSavePath + File.separator + segment.url.split("/")[segment.url.split("/").length - 1];
                    m3u8DownloadManager.entityList.add(m3u8TempObj);
                    i++;
                } else {
                    DownLoadFileEntity m3u8TempObj2 = new DownLoadFileEntity();
                    // Uses the key URI of the last segment read. Because this entry is always
                    // appended, the list has segments plus one entries and the key is the last
                    // entry, which complete treats as the final step.
                    m3u8TempObj2.fileId = keyUri;
                    m3u8TempObj2.downLoadUrl = keyUri;
                    m3u8TempObj2.fileSavePath = m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().fileSavePath + File.separator + "video.key";
                    m3u8DownloadManager.entityList.add(m3u8TempObj2);
                    // Keeps the old position before the reset to 0, so with an interrupted
                    // position of 7, files 0 to 6 that have data are skipped.
                    m3u8DownloadManager.lastFilePostion = m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().filePosition;
                    m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().filePosition = 0;
                    m3u8DownloadManager.curM3u8DownInfo.setFileList(m3u8DownloadManager.entityList);
                    m3u8DownloadManager.downloadM3u8(m3u8DownloadManager.entityList.get(m3u8DownloadManager.curM3u8DownInfo.getDownloadFile().filePosition));
                    return;
                }
            }
        } catch (IOException e) {
            // Calls the outer listener directly, so no stopped state is written to the database
            // here.
            m3u8DownloadManager.listener.stop(m3u8DownloadManager.curM3u8DownInfo);
            e.printStackTrace();
        }
    }
}
