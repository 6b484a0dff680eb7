/*
 * Shows the selectable functions in a popup list and forwards the chosen item to a
 * SwitchPresenter. The constructor inflates the popup and adapter, then creates the presenter,
 * which registers itself as listener through onResult and is initialized right away. showAt opens
 * the popup and asks the presenter to load the list. Results come back through showFunctions,
 * which replaces the adapter's items, and a tap on a row calls switchTo with that item's id.
 */
package app.ixtavio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.support.FragmentUtil;

import com.solvevik.zalroza.ritto.R;
import com.solvevik.zalroza.ritto.bean.IxtaVioBean;

import java.util.List;

public class IxtaVioView implements FuncListView{

	public ListView listView;
	public PopupWindow popupWindow;
	public Activity activity;
	public IxtaVioAdapter adapter;
	public SwitchPresenter listener;
	
	// change camera when the switch item was selected 
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IxtaVioBean bean = adapter.getItem(position);
			// The bean's id is passed, not the row position, so the presenter receives whatever id
			// the server gave for that function.
			listener.switchTo(bean.id);
		}

	};
	
	public IxtaVioView(Activity activity) {
		this.activity = activity;
		// initView comes first so that the adapter exists before the presenter can deliver a list
		// to showFunctions.
		initView();
		initPresenter();
	}
	
	/**
	 * create the presenter and initialize it
	 */
	private void initPresenter() {
		// The presenter's constructor calls onResult, which sets listener. initialize then
		// creates the requests and settings store that start and switchTo use.
		new IxtaVioPresenter(activity, this).initialize();
	}
	
	/**
	 * initialize the UI views.
	 */
	public final void initView() {
		LayoutInflater inflater = activity.getLayoutInflater();
		// No parent is given, so the popup's width and height come only from the two dimension
		// resources below.
		View view = inflater.inflate(R.layout.camera_switch, null);
		listView = (ListView) view.findViewById(R.id.set_list);
		listView.setOnItemClickListener(itemClickListener);
		listView.setSelector(R.drawable.list_item_selector);
		adapter = new IxtaVioAdapter(activity) ;
		listView.setAdapter(adapter);
		int width = activity.getResources().getDimensionPixelSize(R.dimen.main_funclist_width);
		int height = activity.getResources().getDimensionPixelSize(R.dimen.main_funclist_height);
		popupWindow = new PopupWindow(view, width, height);
		// Outside-touchable and focusable together with a background drawable let the popup take
		// key and touch input while it is shown.
		popupWindow.setOutsideTouchable(true) ;
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.BLACK);
		popupWindow.setBackgroundDrawable(dw);
	}
	
	/**
	 * add presenter(Listener) to this view
	 * @param result
	 */
	@Override
	public void onResult(Object result) {
		// Any argument other than a SwitchPresenter causes a ClassCastException here.
		setListener((SwitchPresenter) result);
	}
	
	public void showAt(View view) {
		popupWindow.showAsDropDown(view);
		// Every opening of the popup sends a new list request, so the items shown refresh each
		// time.
		listener.start();
	}
	
	@Override
	public void showFunctions(List<IxtaVioBean> functions) {
		// Results that arrive after the activity has gone are dropped rather than touching its
		// views.
		if (!FragmentUtil.isActivityAlive(activity)) return;
		
		// A null or empty list leaves the previous items in place, so the popup never clears
		// itself.
		if (functions!=null && functions.size()>0) {
			adapter.setItems(functions);
		} 
	}
	
	public static class IxtaVioAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<IxtaVioBean> items;

		public IxtaVioAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List<IxtaVioBean> list) {
			items = list;
			notifyDataSetChanged();
			}

		@Override
		public IxtaVioBean getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			// With no items yet, the count is 0, so the list never calls getItem or getView on a
			// null list.
			return items == null ? 0 : items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows store their ViewHolder as a tag, so a recycled row reuses its two TextViews
			// instead of looking them up again.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.camera_switch_item, null);
				holder.idView = (TextView) convertView.findViewById(R.id.camera_id);
				holder.nameView = (TextView) convertView.findViewById(R.id.camera_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameView.setText(items.get(position).name);
			// The id view is always emptied, so recycled rows show only the name.
			holder.idView.setText("");

			return convertView;
		}
	}

	public static class ViewHolder {
		// camera name
		public TextView nameView;

		// camera id
		public TextView idView;
	}
	
	public void setListener(SwitchPresenter listener) {
		this.listener = listener;
	}

}
