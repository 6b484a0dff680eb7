/*
 * Loads the photo of one call-history record for a CallDetailView and lets the user save or share
 * the downloaded file. initialize creates the settings store and registers a registration-state
 * listener. loadHistory then replaces any running fetch with a new HistoryPhotoFetcher job, and
 * for missed calls it sends a PhotoRequest first. The fetcher reports through onFinish, which
 * decodes the file and posts either the photo or a failure toast to the main executor. savePhoto
 * and sharePhoto act on filePath, which only a successful fetch sets, and destroy cancels the job
 * and removes the listener.
 */
package app.calldetail;

import messaging.JsonMessages;
import app.message.BaseMessage;
import app.service.ResponseReceiver;
import app.service.ServiceLocator;
import zalroza.settings.SettingsStore;
import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.FileCopier;
import app.support.Logger;
import app.support.ToastUtils;
import app.util.FileUriUtils;
import app.util.ImageFileUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;

import java.io.File;

public class CallDetailPresenter implements HistoryCallback, HistoryPhotoFetcher.FetchCallback {

	public CallDetailView view;
	public HistoryPhotoFetcher task;
	public Context context;
	public String filePath;
	/**
	 * Start of the latest load; used only to log the elapsed time in debug builds.
	 */
	public long requestTime = 0;
	public SettingsStore settings;
	/**
	 * True after a photo is shown and reset on a failed load; the registration listener reloads
	 * only while it is false.
	 */
	public boolean photoLoaded = false;
	public int regState = ServiceLocator.getInstance().getRegState();
	public ResponseReceiver regListener = new ResponseReceiver() {
		@Override
		public void onRegState(int regState, String accountid) {
			super.onRegState(regState, accountid);
			Logger.i("CallDetailPresenter", "onRegState = " + regState +
					" regState=" + CallDetailPresenter.this.regState
					+ " hasGetPhoto=" + photoLoaded);
			// Reload the photo once the state changes to 101 and no photo has been shown yet
			if (!photoLoaded &&
					CallDetailPresenter.this.regState != regState &&
					regState == 101) {
				// The stored previous state is compared first, so only a change into 101 schedules
				// a reload. With stored 0, a 101 callback schedules one, and a second 101 callback
				// does nothing. The stored value is then updated below.
				AppExecutors.getMainExecutor().executeDelayed(new Runnable() {
					@Override
					public void run() {
						view.loadInfo();
					}
				}, 1000);
			}
			CallDetailPresenter.this.regState = regState;
		}
	};

	public CallDetailPresenter(Context context, CallDetailView view) {
		this.view = view;
		this.context = context;
		this.view.onResult(this);
	}

	/**
	 * Runs on the main executor from onFinish; the bitmap is null if decoding failed, which clears
	 * the image.
	 */
	public final void showPhoto(Bitmap bitmap) {
		view.showProgress(false);
		view.showPhoto(bitmap);
		photoLoaded = true;
	}

	@Override
	public void loadHistory(HistoryBean caInfo) {
		Logger.i("CallDetailPresenter", "request....");
		// Only one fetch is kept: the previous job is destroyed before a new one replaces it.
		if (task != null) {
			task.destroy();
		}
		task = new HistoryPhotoFetcher();
		requestTime = System.currentTimeMillis();
		view.showInfo(caInfo);
		view.showProgress(true);
		if (caInfo.bMissed) {
			// settings is created only in initialize, so that must run before a missed-call
			// record is loaded.
			new PhotoRequest(caInfo.id).send(settings.getLastCallinUser());
		}
		HistoryPhotoFetcher.WriteTask writeTask =
				new HistoryPhotoFetcher.WriteTask();
		writeTask.taskId = caInfo.id;
		writeTask.userId = caInfo.from;
		// settings is read here for every record, not only missed ones, so initialize must have
		// run before any load.
		writeTask.requestKey = settings.getLastCallinUser();
		if (caInfo.bMissed) {
			writeTask.type = HistoryFilter.MISSED;
		} else {
			writeTask.type = HistoryFilter.SAVED;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			writeTask.imagePath = ImageFileUtils.getTempPath(caInfo.id+caInfo.time);
		} else {
			writeTask.imagePath = ImageFileUtils.getTmpPath(caInfo.id+caInfo.time);
		}
		writeTask.callback = this;
		task.enqueue(writeTask);
	}

	@Override
	public void savePhoto() {

		// Does nothing until a load has succeeded and set filePath.
		if (!TextUtils.isEmpty(filePath)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ImageFileUtils.saveImageToGallery(filePath, "history");
				ToastUtils.showToastAsync(context, context.getString(R.string.main_shot_photo),
						Toast.LENGTH_SHORT, true, true);
			} else {
				String imagePath = ImageFileUtils.getImagePath("history");
				FileCopier.copyFile(new File(filePath),
						new File(imagePath));
				// On older releases the copy goes to a plain file path, so a media-scanner
				// broadcast lets it appear in the gallery.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(new File(imagePath));
				intent.setData(uri);
				context.sendBroadcast(intent);
				
				ToastUtils.showToastAsync(context, context.getString(R.string.main_shot_photo) + " " + imagePath,
						Toast.LENGTH_SHORT, true, true);
			}
		}
		
	}
	
	/**
	 * Releases the fetch task and stops listening for registration changes
	 */
	@Override
	public void destroy() {
		if (task != null) {
			task.destroy();
		}
		ServiceLocator.getInstance().removeListener(regListener);
	}

	@Override
	public void initialize() {
		settings = new SettingsStore(context);
		ServiceLocator.getInstance().addListener(regListener);
	}

	
	/**
	 * Shares the downloaded photo
	 */
	@Override
	public void sharePhoto() {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// The shared copy gets a .jpg name and is made only once; later shares reuse it.
			File outputFile = new File(filePath + ".jpg");
			if (!outputFile.exists()){
				FileCopier.copyFile(file, outputFile);
			}
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			// If the copy is missing, the share goes out with subject and text but no stream.
			if (outputFile.exists() && outputFile.isFile()) {
				sharingIntent.setType("image/png");
				// Uri of the file that the receiving app is able to read
				Uri fileUri = FileUriUtils.getUri(context, outputFile, sharingIntent);
				sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			}
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.history_iamge_share));
            sharingIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.history_iamge_share)+"...");
			// Needed because startActivity is called on a Context that may not be an Activity.
			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.history_iamge_share)));
		}
		
	}

	@Override
	public void start() {}

	@Override
	public void onFinish(final int resCode, final String text) {
		Logger.d("CallDetailPresenter",
				FeatureFlags.isDebug() ?
						"onResult--->resCode: " + resCode + " text: " + text
								+ " time=" + (System.currentTimeMillis() - requestTime) : ""
		);

		// Code 1 means text is the downloaded file path. Decoding happens on the calling thread,
		// and only the display is posted to the main executor.
		if (resCode == 1) {

			filePath = text;

			final Bitmap bitmap = BitmapFactory.decodeFile(filePath);

			AppExecutors.getMainExecutor().execute(()-> showPhoto(bitmap));

		} else {
			/**
			 * Report the failure to the user
			 */
			AppExecutors.getMainExecutor().execute(new Runnable() {
				@Override
				public void run() {
					// Code 4 shows the no-photo message and any other failure the timeout message.
					// Clearing photoLoaded lets a later registration change retry.
					photoLoaded = false;
					view.showProgress(false);
					ToastUtils.showToastResId(
							context, 
							(resCode == 4) ? 
									R.string.history_photo_nophoto : R.string.history_photo_timeout, 
							Toast.LENGTH_LONG);
				}
			});
		}

	}
	/**
	 * Sent for missed calls before the fetch; getKey builds the message from the record id, and
	 * transform parses the reply with JsonMessages.parseShsAck.
	 */
	public class PhotoRequest extends BaseMessage {
		public int requestId;
		public PhotoRequest(int id) {
			this.requestId = id;
		}
		@Override
		public String transform(String originMessage) {
			return JsonMessages.parseShsAck(originMessage);
		}

		@Override
		public String getKey() {
			return JsonMessages.buildShsMessage(requestId);
		}

	}
}
