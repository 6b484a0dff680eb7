package app.internalserver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solvevik.zalroza.ritto.R;

/**
 * The connect pane of the two-pane settings: picks the external or internal server, as
 * ServerChooseActivity does on phones, and reports the choice to the mode listener.
 */
public class ServerConnectFragment extends Fragment {

    public interface OnModeChangeListener {
        void onModeChange(boolean isInternal);
    }

    public OnModeChangeListener modeListener;

    public void setModeListener(OnModeChangeListener listener) {
        this.modeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_server_choose, container, false);
        // The settings screen draws the title bar.
        view.findViewById(R.id.titleLayout).setVisibility(View.GONE);
        TextView btnUp = view.findViewById(R.id.btn_up);
        btnUp.setText(R.string.settings_server_exter);
        btnUp.setOnClickListener(v -> modeListener.onModeChange(false));
        TextView btnDown = view.findViewById(R.id.btn_down);
        btnDown.setText(R.string.settings_server_inter);
        btnDown.setOnClickListener(v -> modeListener.onModeChange(true));
        return view;
    }
}
