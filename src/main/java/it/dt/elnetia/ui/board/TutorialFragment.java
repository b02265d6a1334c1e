/*
 * Shows the tutorial as HTML text from a string resource in a transparent WebView. A click on its
 * close button goes back through the main activity.
 */
package it.dt.elnetia.ui.board;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.R;

public class TutorialFragment extends Fragment implements OnClickListener{

	@Override
	public void onClick(View v) {
		if(CustomApplication.getMainActivity()!=null){
			CustomApplication.getMainActivity().onBackPressed();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_tutorial, container, false);
		try{
			WebView tutorialText = (WebView) v.findViewById(R.id.tutorialWebView);
			tutorialText.loadData(getResources().getString(R.string.tutorial_text), "text/html", null);
			// The transparent background lets the fragment's layout show behind the HTML text.
			tutorialText.setBackgroundColor(Color.TRANSPARENT);
			CustomButton chiudiTutorialButton = (CustomButton) v.findViewById(R.id.chiudiTutorialCustomButton);
			chiudiTutorialButton.setOnClickListener(this);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}

}
