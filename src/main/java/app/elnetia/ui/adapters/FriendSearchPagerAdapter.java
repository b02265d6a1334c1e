/*
 * Supplies the pages of a fragment pager: position 0 shows the last-gamed players, 1 the online
 * friends and 2 the nickname search, and each page title uses the string resource that matches its
 * page. getItem gives each fragment a fresh Bundle and, for the nickname page only, passes along
 * the listener last stored by setSearchListener. That listener reaches the fragment only inside
 * getItem, so one set later takes effect on the next getItem for that page. refreshSearches and
 * updateResults call the held fragments directly rather than through the pager.
 */
package app.elnetia.ui.adapters;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.games.PlayerBuffer;

import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.board.FriendsOnlineFragment;
import it.dt.elnetia.ui.board.GameSearchPlayerFragment;
import it.dt.elnetia.ui.board.LastGamedPlayersFragment;
import it.dt.elnetia.ui.board.NicknameSearchFragment;

/**
 * Three fixed pages. Each fragment is created once, and the same instance is returned every time
 * getItem() asks for its position.
 */
public class FriendSearchPagerAdapter extends FragmentPagerAdapter {

	private final LastGamedPlayersFragment challengedFragment;
	private final NicknameSearchFragment nicknameSearchFragment;
	private final FriendsOnlineFragment friendsOnlineFragment;

	/**
	 * Stays null until setSearchListener is called and is passed on as it is, null included.
	 */
	private GameSearchPlayerFragment searchListener;

	public FriendSearchPagerAdapter(FragmentManager fm) {
		super(fm);
		challengedFragment = new LastGamedPlayersFragment();
		nicknameSearchFragment = new NicknameSearchFragment();
		friendsOnlineFragment = new FriendsOnlineFragment();

	}

	@Override
	public int getCount() {
		// Fixed page count; the pager only asks for positions 0 to 2.
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Resources resources;
		switch (position) {
			case 0:
				resources = CustomApplication.getAppContext().getResources();
				// Each title is padded with one space on each side of the resource text.
				return " " + resources.getString(R.string.sfidati_search_dialog_message) + " ";
			case 1:
				resources = CustomApplication.getAppContext().getResources();
				return " " + resources.getString(R.string.amici_search_dialog_message) + " ";
			case 2:
				resources = CustomApplication.getAppContext().getResources();
				return " " + resources.getString(R.string.con_nickname_search_dialog_message) + " ";
		}

		// Reached only for positions outside 0 to 2.
		return "No title";
	}

	@Override
	public Fragment getItem(int position) {
		try {
			Bundle args = new Bundle();
			// The page number is one-based, so position 0 is stored as 1 and position 2 as 3.
			args.putInt("CURRENT_PAGE", position + 1);
			DebugLog.logInfo("SearchPlayerFragmentPagerAdapter getItem position: " + position);
			switch (position) {
				case 0:
					challengedFragment.setArguments(args);
					return challengedFragment;
				case 1:
					friendsOnlineFragment.setArguments(args);
					return friendsOnlineFragment;
			}

			// Position 2, and any position other than 0 or 1, falls through to the nickname page.
			nicknameSearchFragment.setArguments(args);
			nicknameSearchFragment.onSearchResult(searchListener);

			return nicknameSearchFragment;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returned only when building the arguments or handing them over threw; the stack trace
		// has been printed.
		return null;
	}

	/**
	 * Reloads the data on all three pages: the last-gamed list, the nickname page's views and the
	 * friends list with false passed to loadFriends.
	 */
	public void refreshSearches() {
		if (challengedFragment != null) {
			challengedFragment.loadLastGamedPlayers();
		}
		if (nicknameSearchFragment != null) {
			nicknameSearchFragment.onViewsReady();
		}
		if (friendsOnlineFragment != null) {
			friendsOnlineFragment.loadFriends(false);
		}
	}

	public void setSearchListener(GameSearchPlayerFragment fragment) {
		searchListener = fragment;
	}

	/**
	 * Only the online-friends page receives the player buffer and both flags.
	 */
	public void updateResults(PlayerBuffer friend, boolean isCheck, boolean isRequestChallenge) {
		if (friendsOnlineFragment != null) {
			friendsOnlineFragment.showFriends(friend, isCheck, isRequestChallenge);
		}
	}
}
