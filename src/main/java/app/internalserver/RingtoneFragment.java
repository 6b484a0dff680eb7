package app.internalserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.support.SpUtils;
import app.util.RingtoneUtils;

/**
 * Lists the ringtones of RingtoneUtils with the stored one checked; a tap stores the new index.
 */
public class RingtoneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, RingtoneUtils.ringtoneNames));
        listView.setItemChecked(RingtoneUtils.getRingtoneIndex(getContext()), true);
        // Stored as text and read back by RingtoneUtils.getRingtoneIndex.
        listView.setOnItemClickListener((parent, view, position, id) ->
                SpUtils.saveValue(getContext(), "ringtone", String.valueOf(position)));
        return listView;
    }
}
