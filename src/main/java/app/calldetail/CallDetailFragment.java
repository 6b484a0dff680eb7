/*
 * Shows one call-history record, its text and a photo loaded by a HistoryCallback presenter, with
 * buttons to save and share that photo. The record comes from the "history_info" argument in
 * onCreate. The presenter is attached through onResult, which the presenter's constructor calls.
 * Once the views are bound, onViewCreated starts the presenter and asks it to load the record, and
 * the presenter answers through showInfo, showProgress and showPhoto.
 */
package app.calldetail;

import app.support.FragmentUtil;
import app.support.Logger;
import app.util.AppUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.HistoryBean;

public class CallDetailFragment extends Fragment
		implements CallDetailView, View.OnClickListener{
	public ImageView infoImage;

	public ImageView shareButton;
	public ImageView saveButton;
	public TextView infoText;
	public HistoryBean history;
	public HistoryCallback presenter;
	public ProgressBar progressBar;
	public String tag = "CallDetailFragment";
	/**
	 * Set once a non-null bitmap is shown and never cleared here; loadInfo skips reloading while
	 * it is true.
	 */
	public boolean photoShown = false;

	@Override
	public void showProgress(boolean bShow) {
		if (bShow) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		if (args != null) {
			// Stays null when the arguments or this key are missing, and then no load is ever
			// requested.
			history = (HistoryBean) args.getSerializable("history_info");
		}

	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		infoImage = view.findViewById(R.id.call_info_image);
		infoText = view.findViewById(R.id.call_info_text);
		shareButton = view.findViewById(R.id.call_info_share);
		shareButton.setOnClickListener(this);
		saveButton = view.findViewById(R.id.call_info_save);
		progressBar = view.findViewById(R.id.progress_bar);
		saveButton.setOnClickListener(this);

		// Nothing is loaded if no presenter has been attached by the time the view exists.
		if (presenter != null) {
			// start runs before the first history load.
			presenter.start();
			if (history != null) presenter.loadHistory(history);
		}
	}

	@Override
	public void onResult(Object presenter) {
		// The presenter's constructor passes itself here, so the view is wired to it as soon as it
		// is built.
		setPresenter((HistoryCallback) presenter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.destroy();
	}

	public void setPresenter(HistoryCallback presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.call_info_save:
				// Acts only when AppUtils.isClickAllowed() returns true.
				if (AppUtils.isClickAllowed()) {
					// The save button goes to savePhoto and the share button to sharePhoto.
					presenter.savePhoto();
				}
				break;
			case R.id.call_info_share:
				if (AppUtils.isClickAllowed()) {
					presenter.sharePhoto();
				}
				break;
		}
	}

	@Override
	public void showInfo(HistoryBean caInfo) {
		if (caInfo != null) {
			infoText.setText(caInfo.time);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_call_info, null);
	}



	@Override
	public void showPhoto(Bitmap bitmap) {
		// A result can arrive after the activity is gone, so the image is left alone then.
		if(!FragmentUtil.isActivityAlive(getActivity())) return;
		if (bitmap != null) {
			photoShown = true;
			Logger.i(tag,"showPhoto,bitmap is not null...");
			infoImage.setImageBitmap(bitmap);
		} else {
			Logger.i(tag,"showPhoto,bitmap is null...");
			infoImage.setImageDrawable(null);
		}
	}

	@Override
	public void loadInfo() {
		// The presenter calls this after a registration change; it reloads only when a presenter
		// and record exist and no photo is on screen yet.
		if (presenter != null && !photoShown) {
			if (history != null) presenter.loadHistory(history);
		}
	}
}
