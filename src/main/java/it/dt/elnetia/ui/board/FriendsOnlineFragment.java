/*
 * Shows the signed-in player's friends, switching panel visibility as a request starts and its
 * result arrives. onCreateView binds every view, wires both buttons to loadFriends, attaches an
 * empty adapter and fires the first request. loadFriends shows the loading panel and hands the
 * fetch to MainActivity.loadAllFriends. showFriends then picks the panel from its two flags and
 * the buffer, and refills the adapter. Both methods check the bound views first, so a call made
 * before onCreateView has run changes no panel and shows no result.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.elnetia.ui.adapters.FriendsOnlineAdapter;
import app.board.DebugLog;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;

import java.util.ArrayList;

/**
 * Friends list with five mutually exclusive states: loading, failed, consent prompt
 * (consentLayout), empty, and list. loadFriends starts a request through MainActivity, and
 * showFriends applies a result.
 */
public class FriendsOnlineFragment extends Fragment
{

	private CustomButton refreshButton;
    private CustomButton consentButton;
	private LinearLayout loadingLayout;
    private LinearLayout failedLayout;
    private LinearLayout emptyLayout;
	private LinearLayout consentLayout;
	private ListView listView;
	/**
	 * Fed only by showFriends, which clears it and re-adds every player, so it never holds entries
	 * from two results.
	 */
	private FriendsOnlineAdapter adapter;

	/**
	 * showResolution is passed unchanged to MainActivity.loadAllFriends; the consent button sends
	 * true and every other caller false.
	 */
	public void loadFriends(boolean showResolution)
	{
        try
        {
            DebugLog.logInfo("ItemSearchFriendsPlayerOnlineFragment refresh");
            // A detached fragment has no activity to cast, so no request is sent.
            if (getActivity() == null)
            {
                return;
            }
            // When the list is already showing, it stays on screen with the old entries until
            // showFriends replaces them, instead of flashing the loading panel.
            if ((listView != null) && (loadingLayout != null) && (failedLayout != null) && (emptyLayout != null))
            {
                if (listView.getVisibility() != View.VISIBLE)
                {
                    loadingLayout.setVisibility(View.VISIBLE);
                    failedLayout.setVisibility(View.GONE);
                    consentLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
            ((MainActivity) getActivity()).loadAllFriends(showResolution);
        }
        catch (Exception e)
        {
            // Errors here, including a host activity that is not MainActivity, are printed and
            // swallowed, so the loading panel may stay up.
            e.printStackTrace();
        }
	}

	/**
	 * The checks run in a fixed order: consent flag, then buffer and adapter, then item count. For
	 * example, (false, true) shows the consent panel, (false, false) the failed panel, and (true,
	 * true) with an empty buffer the empty panel.
	 */
	public void showFriends(com.google.android.gms.games.PlayerBuffer playerBuffer, boolean showConsensoCheckAvailable, boolean showUserChoice)
	{
        try
        {
            DebugLog.logInfo("ItemSearchFriendsPlayerOnlineFragment refresh");

            // Views are null until onCreateView runs, and a result arriving earlier is dropped,
            // not queued.
            if ((listView == null) || (loadingLayout == null) || (failedLayout == null) || (emptyLayout == null))
            {
                return;
            }

            // Every path below ends with the loading panel hidden.
            loadingLayout.setVisibility(View.GONE);


            if (!showConsensoCheckAvailable)
            {
                // showUserChoice is read only when the consent check is unavailable.
                if (!showUserChoice)
                {
                    consentLayout.setVisibility(View.GONE);
                    failedLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    consentLayout.setVisibility(View.VISIBLE);
                    failedLayout.setVisibility(View.GONE);
                }
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                return;
            }

            // A missing buffer is shown as a failure, the same as the (false, false) case above.
            if ((playerBuffer == null) || (adapter == null))
            {
                consentLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                return;
            }
            failedLayout.setVisibility(View.GONE);
            consentLayout.setVisibility(View.GONE);

            // Clearing first makes a second result replace the first: 3 players followed by 2
            // leaves 2 rows.
            adapter.clear();

            for (com.google.android.gms.games.Player player : playerBuffer)
            {
                adapter.add(player);
            }
            DebugLog.logInfo("GameSearchFriendOnlineDialog show dopo gameFriendOnlineAdapter.getCount(): " + adapter.getCount());
            // Rows are added one at a time and the list is notified once, after the loop.
            adapter.notifyDataSetChanged();
            if (adapter.getCount() > 0)
            {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

            }
            else
            {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            }
            // Asks the list to lay itself out again now that its rows have changed.
            listView.requestLayout();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments().getInt("CURRENT_PAGE", 0);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.game_item_search_friends_player_list_online, container, false);
		try
		{
			refreshButton = (CustomButton)rootView.findViewById(R.id.ricaricaDatiAmiciCustomButton);
			// The refresh button reloads with showResolution false, while the consent button below
			// passes true.
			refreshButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					loadFriends(false);
				}
			});

            consentButton = (CustomButton)rootView.findViewById(R.id.accediPerConsensoElencoAmiciCustomButton);
            consentButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    loadFriends(true);
                }
            });

			loadingLayout = (LinearLayout)rootView.findViewById(R.id.caricamentoDatiAmiciInCorsoLinearLayout);
			// Shown from the start, so something is visible before the first result.
			loadingLayout.setVisibility(View.VISIBLE);

			failedLayout = (LinearLayout)rootView.findViewById(R.id.caricamentoDatiAmiciFallitoLinearLayout);

			emptyLayout = (LinearLayout)rootView.findViewById(R.id.nonCiSonoAmiciLinearLayout);
			consentLayout = (LinearLayout)rootView.findViewById(R.id.consensoElencoAmiciLinearLayout);

			// Created empty here; showFriends treats a null adapter as a failure, so this must run
			// before any result can be shown.
			adapter = new FriendsOnlineAdapter(getActivity(), R.layout.game_friend_online_item, new ArrayList<com.google.android.gms.games.Player>());
			listView = (ListView)rootView.findViewById(R.id.itemSearchFriendsPlayerListView);

			listView.setAdapter(adapter);

			// Runs after every field is assigned, so the null check in loadFriends passes and the
			// loading panel is set.
			loadFriends(false);

		}
		catch (Exception e)
		{
			// If a lookup or cast throws, the fields after it stay null, and the null checks in
			// loadFriends and showFriends then skip the view updates.
			e.printStackTrace();
		}
		return rootView;
	}
}
