package app.calldetail;

import app.session.Callback;

import android.graphics.Bitmap;

import com.solvevik.zalroza.ritto.bean.HistoryBean;

public interface CallDetailView extends Callback {

	void showProgress(boolean bShow);
	
	/**
	 * Show info card on the Fragment
	 */
	void showInfo(HistoryBean caInfo);
	
	/**
	 * Show photo of the call
	 */
	void showPhoto(Bitmap bitmap);
	/**
	 * Re-requests the history photo. The fragment skips it once a photo is shown.
	 */
	void loadInfo();
}
