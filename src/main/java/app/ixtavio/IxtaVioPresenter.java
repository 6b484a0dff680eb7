/*
 * Loads a list of selectable functions from the last stored server and switches to one of them,
 * reporting progress through toasts and a FuncListView. The view builds the presenter, whose
 * constructor hands itself back through onResult, and must then call initialize before start or
 * switchTo, because both use the requests and settings store created there. Network sends run on
 * the disk I/O executor. Results come back through listCallback and switchCallback, and only the
 * parsed list is passed to the view on the main executor.
 */
package app.ixtavio;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import messaging.JsonMessages;
import app.message.BaseMessage;
import app.message.ResultCallback;
import app.json.JsonParser;
import zalroza.settings.SettingsStore;
import app.support.AppExecutors;
import app.support.FeatureFlags;
import app.support.Logger;
import app.support.ToastUtils;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.IxtaVioList;

public class IxtaVioPresenter implements SwitchPresenter {

	public Context context;
	public SwitchRequest switchRequest;
	public FuncListRequest listRequest;
	public FuncListView view;
	public SettingsStore storage;


	/**
	 * constructor
	 * @param context
	 * @param view
	 */
	public IxtaVioPresenter(Context context, FuncListView view) {
		this.context = context;
		this.view = view;
		// This sets the view's listener before initialize runs.
		this.view.onResult(this);

	}

	/**
	 * switch to the function with the given index
	 * @param index
	 */
	@Override
	public void switchTo(final int index) {

		// initialize must have run first, since switchRequest and storage are null until
		// then.
		AppExecutors.getDiskIoExecutor().execute(new Runnable(){

			@Override
			public void run() {
				// The index has to be set before send, because SwitchRequest builds its message
				// from the index at that point.
				switchRequest.setIndex(index);
				String server = storage.getLastCallinUser();
				if (!TextUtils.isEmpty(server)) {
					switchRequest.send(server);
				}
			}
		});
	}

	/**
	 * initialize the requests and the settings store
	 */
	@Override
	public void initialize() {

		// listCallback and switchCallback are field initializers, so they already exist when
		// initialize wires them here.
		listRequest = new FuncListRequest();
		listRequest.setResultCallback(listCallback);

		switchRequest = new SwitchRequest();
		switchRequest.setResultCallback(switchCallback);

		storage = new SettingsStore(context);

	}

	@Override
	public void destroy() {
	}

	/**
	 * request the functions list from the last server
	 */
	@Override
	public void start() {

		AppExecutors.getDiskIoExecutor().execute(new Runnable(){

			@Override
			public void run() {
				// The same stored value serves as the target for both the list request and the
				// switch request.
				String server = storage.getLastCallinUser();
				if (TextUtils.isEmpty(server)) {
					ToastUtils.showToastResId(context, R.string.opendoor_none, Toast.LENGTH_SHORT);
				} else {
					listRequest.send(server);
				}
			}
		});
	}


	/**
	 * callback for the result of loading the functions list.
	 */
	public ResultCallback listCallback = new ResultCallback() {
		@Override
		public void onResult(int msgId, String msg) {

			// 2: timeout, 0: success
			if (msgId == 2) {
				ToastUtils.showToastResId(context, R.string.history_msg_timeout, Toast.LENGTH_SHORT);
			} else if (msgId == 0) {

				// Parsing happens on the callback's thread, and only the view update is posted to
				// the main executor; a null parse result never reaches the view.
				IxtaVioList result = new JsonParser().fromJson(msg, IxtaVioList.class);

				AppExecutors.getMainExecutor().execute(new Runnable() {

					@Override
					public void run() {
						if (result != null) {
							view.showFunctions(result.lists);
						}
					}

				});


			}

		}


	};

	/**
	 * callback for the result of switching to the selected function
	 */
	public ResultCallback switchCallback = new ResultCallback() {

		@Override
		public void onResult(int msgId, String msg) {
			// Every nonzero msgId, timeouts included, is reported as a failed switch.
			if (msgId == 0) {
				ToastUtils.showToastResId(context, R.string.sw_success, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.showToastResId(context, R.string.sw_fail, Toast.LENGTH_SHORT);
			}
		}
	};

	public static class SwitchRequest extends BaseMessage {

		public SwitchRequest() {
			super(3000);
		}

		public int index;

		@Override
		public String getKey() {
			// The message is built from the current index, so a request sent twice without
			// setIndex repeats the same target.
			return JsonMessages.buildIxtaVioMessage(this.index);
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public String transform(String msg) {
			return JsonMessages.parseIxtaVioAck(msg);
		}
	}

	public static class FuncListRequest extends BaseMessage {

		@Override
		public String getKey() {
			return JsonMessages.buildIxtaVioListMessage();
		}

		@Override
		public String transform(String msg) {
			// The raw reply is logged only when the feature flag is on; otherwise an empty string
			// is logged.
			Logger.d("SwitchFuntionPresenter", FeatureFlags.isEnabled()? "Function List, onReceiveMsg: " + msg: "");
			return JsonMessages.parseIxtaVioList(msg);
		}
	}
}
