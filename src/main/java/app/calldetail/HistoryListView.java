package app.calldetail;

import app.session.Callback;

import com.solvevik.zalroza.ritto.bean.HistoryBean;

import java.util.List;

public interface HistoryListView extends Callback {

	void showStatusCode(int status);

	/**
	 * histories is a raw List, so its element type is unchecked.
	 */
	void showList(List histories,
				  HistoryBean caInfo, boolean bMore, boolean reset);
}
