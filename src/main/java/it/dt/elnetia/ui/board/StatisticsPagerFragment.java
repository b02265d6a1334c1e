/*
 * Shows statistics pages in a ViewPager, fed by a TodayAllPagerAdapter on the child fragment
 * manager, under a tab strip whose labels get the app's asset font. Two buttons sit below: reset
 * sends index 24 to the host's IndexSelectListener, and close goes back through the main activity.
 * Outside code may call resetPager at any time; once the view exists it reloads the adapter's
 * fragments and returns to the first page.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.elnetia.ui.adapters.TodayAllPagerAdapter;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

public class StatisticsPagerFragment extends Fragment implements OnClickListener{

	// instance of the interface to deliver action events
	private IndexSelectListener listener;

	private ViewPager statisticsPager;
	
	private TodayAllPagerAdapter pagerAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement IndexSelectListener; any other activity fails this cast
		// with a ClassCastException.
		listener = (IndexSelectListener) activity;
	}
	
	/**
	 * The null checks let this run before onCreateView has built the pager, in which case it does
	 * nothing. Any failure while refreshing is printed and swallowed.
	 */
	public void resetPager(){
		try{
			if(this.pagerAdapter!=null){
				pagerAdapter.refreshFragments();
			}
			if(statisticsPager!=null){
				statisticsPager.setCurrentItem(0);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View vClicked){
		if(vClicked!=null){
			if(vClicked.getId()==R.id.azzeramentoStatisticheCustomButton){
				if(listener!=null){
					listener.onIndexSelected(24);
				}
			}
			else if(vClicked.getId()==R.id.chiusuraStatisticheCustomButton){
				if(CustomApplication.getMainActivity()!=null){
					CustomApplication.getMainActivity().onBackPressed();
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_statistics, container, false);
		try{
		
			statisticsPager = (ViewPager) v.findViewById(R.id.statisticsPager);
			// Keeps up to two pages on each side of the current one alive, so swiping between
			// nearby pages does not rebuild them.
			statisticsPager.setOffscreenPageLimit(2);
	
			pagerAdapter = new TodayAllPagerAdapter(getChildFragmentManager());
			statisticsPager.setAdapter(pagerAdapter);
	
			final PagerTabStrip strip = (PagerTabStrip) v.findViewById(R.id.statisticsPagerTabStrip);
			Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),getResources().getString(R.string.fontTypeface));
			// Only the TextView children present in the strip at this point get the font; labels
			// added later keep the default typeface.
			for ( int i=0; i<strip.getChildCount(); i++ ){
				View nextChild = strip.getChildAt(i);
				if ( nextChild instanceof TextView ){
					TextView textViewToConvert = (TextView) nextChild;
					textViewToConvert.setTypeface(typeface);
				}
			}
			
			strip.setDrawFullUnderline(false);
			CustomButton buttonAzzeramentoStats = (CustomButton) v.findViewById(R.id.azzeramentoStatisticheCustomButton);
			buttonAzzeramentoStats.setOnClickListener(this);
			CustomButton buttonChiusuraStats = (CustomButton) v.findViewById(R.id.chiusuraStatisticheCustomButton);
			buttonChiusuraStats.setOnClickListener(this);
			
						
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}
}
