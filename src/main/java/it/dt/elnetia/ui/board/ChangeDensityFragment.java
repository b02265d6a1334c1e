/*
 * Shows the wait screen for a density change: onCreateView logs the call and inflates that layout
 * without attaching it, leaving the fragment to add the returned view.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.board.DebugLog;
import it.dt.elnetia.ui.R;

public class ChangeDensityFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		DebugLog.logInfo("ChangeDensityFragment onCreateView");
		View v = inflater.inflate(R.layout.fragment_wait_change_density_screen, container, false);
		return v;
	}

}
