package app.calldetail;

import app.session.Callback;

import com.solvevik.zalroza.ritto.bean.HistoryBean;

import java.util.List;

public interface HistoryListView extends Callback {

	void showStatusCode(int status);

	/**
	 * packageInfos is a raw List, so its element type is unchecked.
	 */
	void showList(List packageInfos,
				  HistoryBean caInfo, boolean bMore, boolean reset);
}
