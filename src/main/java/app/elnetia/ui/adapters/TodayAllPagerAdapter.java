/*
 * Pages two separate StatisticsFragment instances, both created in the constructor. As set up
 * here, the only difference between them is the page number that getItem stores. Position 0 maps
 * to the first fragment and every other position to the second. refreshFragments asks both to
 * update their statistics, whether or not they are showing.
 */
package app.elnetia.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import it.dt.elnetia.ui.board.StatisticsFragment;

public class TodayAllPagerAdapter extends FragmentPagerAdapter {

	private final StatisticsFragment todayFragment;
	private final StatisticsFragment allTimeFragment;

	public TodayAllPagerAdapter(FragmentManager fm) {
		super(fm);
		todayFragment = new StatisticsFragment();
		allTimeFragment = new StatisticsFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		switch (position) {
			case 0:
				// The titles are fixed text rather than resources and are padded with a space on
				// each side.
				return " di oggi ";
			case 1:
				return " di sempre ";
		}

		return "No title";
	}

	@Override
	public Fragment getItem(int position) {
		try {
			Fragment fragment = null;
			switch (position) {
				case 0:
					fragment = todayFragment;
					break;
				// Any position other than 0, including ones past getCount(), gets the second
				// fragment.
				default:
					fragment = allTimeFragment;
					break;
			}

			Bundle args = new Bundle();
			// One-based page number: 1 for the first fragment, 2 for the second.
			args.putInt("CURRENT_PAGE", position + 1);
			fragment.setArguments(args);
			return fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	public void refreshFragments() {
		if (todayFragment != null) {
			todayFragment.updateStatistics();
		}
		if (allTimeFragment != null) {
			allTimeFragment.updateStatistics();
		}
	}


}
