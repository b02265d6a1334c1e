/*
 * Shows the splash screen layout, inflated unattached in onCreateView so that the fragment can
 * place the returned view in its container.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.R;

public class HomeFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_splashscreen, container, false);

		return v;
	}

}
