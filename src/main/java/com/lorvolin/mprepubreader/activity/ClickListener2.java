/*
 * Forwards download callbacks to the activity chosen by mode by posting a task onto one of its
 * views, so the UI update runs on the main thread. Each callback casts the stored activity to the
 * type its mode expects, so an activity of the wrong class throws ClassCastException. The int
 * given to each task tells it which event happened.
 */
package com.lorvolin.mprepubreader.activity;

import android.app.Activity;

import com.lorvolin.mprepubreader.entity.DownLoadFileEntity;

import java.util.Iterator;

import app.download2.DownloadCallback;

// mode 0: FileDownLoadStatusActivity, 1: MyDownLoadActivity, otherwise TextPlayerActivity
final class ClickListener2
	implements DownloadCallback
{
	public final int mode;
	final Activity activity;
	
	
    public ClickListener2(Activity activity ,int mode)
	{
    	this.mode = mode;
		this.activity = activity;
	}
	
    @Override
    public final void onError(DownLoadFileEntity entity)
    {
    	// Only modes 0 and 1 react to errors; other modes ignore them.
    	switch (mode) {
    	default:
    		break;
		case 0:
			FileDownLoadStatusActivity fileDownLoadStatusActivity = (FileDownLoadStatusActivity)activity;
            // Before the task is posted, every listed entity with the same download URL takes the
            // failed entity's state, so entries sharing one URL show the same status.
            Iterator<DownLoadFileEntity> iterator = fileDownLoadStatusActivity.currentEntities.iterator();
            while(iterator.hasNext())
            {
                DownLoadFileEntity sameUrlEntity = iterator.next();
                if(sameUrlEntity.downLoadUrl.equals(entity.downLoadUrl))
                    sameUrlEntity.fileDownLoadState = entity.fileDownLoadState;
            }
            // For DownloadStatusRunnable, 3 means error; onStart, onDownloading and onFinished
            // pass 0, 1 and 2.
            fileDownLoadStatusActivity.downloadListView.post(new DownloadStatusRunnable(this, entity, 3));
    		break;
		case 1:
			MyDownLoadActivity myDownLoadActivity = (MyDownLoadActivity)activity;
			// DownloadProgressTask uses its own codes: 0 for start, 1 for finished and 2 for
			// error.
			myDownLoadActivity.listView.post(new DownloadProgressTask(this, entity, 2));
			break;
    	}
    }

    @Override
    public final void onStart(DownLoadFileEntity entity)
    {
    	switch(mode){
    	default:
    		break;
    	case 0:
    		FileDownLoadStatusActivity fileDownLoadStatusActivity = (FileDownLoadStatusActivity)activity;
    		fileDownLoadStatusActivity.downloadListView.post(new DownloadStatusRunnable(this, entity, 0));
    		break;
    	case 1:
    		MyDownLoadActivity myDownLoadActivity = (MyDownLoadActivity)activity;
    		myDownLoadActivity.listView.post(new DownloadProgressTask(this, entity, 0));
    		break;
    	}
        
    }

    @Override
    public final void onFinished(DownLoadFileEntity entity)
    {
    	switch (mode) {
		default:
			// The entity is not passed on here; the task gets only code 8.
			TextPlayerActivity textPlayerActivity = (TextPlayerActivity)activity;
			textPlayerActivity.rootView.post(new MultiTaskRunnable(this, 8));
			break;
		case 0:
			FileDownLoadStatusActivity fileDownLoadStatusActivity = (FileDownLoadStatusActivity)activity;
			fileDownLoadStatusActivity.downloadListView.post(new DownloadStatusRunnable(this, entity, 2));
			break;
		case 1:
			MyDownLoadActivity myDownLoadActivity = (MyDownLoadActivity)activity;
			myDownLoadActivity.listView.post(new DownloadProgressTask(this, entity, 1));
			break;
		}
    }

	@Override
	public void onDownloading(DownLoadFileEntity entity) {
		// Only mode 0 handles progress; mode 1 gets no progress updates.
		switch (mode) {
		case 0:
			FileDownLoadStatusActivity fileDownLoadStatusActivity = (FileDownLoadStatusActivity)activity;
			fileDownLoadStatusActivity.downloadListView.post(new DownloadStatusRunnable(this, entity, 1));
			break;

		default:
			break;
		}
	}
}
