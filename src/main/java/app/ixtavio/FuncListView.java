package app.ixtavio;

import app.session.Callback;

import com.solvevik.zalroza.ritto.bean.IxtaVioBean;

import java.util.List;

/**
 * IxtaVioPresenter calls showFunctions on the main executor.
 */
public interface FuncListView extends Callback {

	public void showFunctions(List<IxtaVioBean> functions);
}
