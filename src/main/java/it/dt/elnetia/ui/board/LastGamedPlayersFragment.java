/*
 * Lists the names returned by ChallengerManager.getChallengers in a ListView, or shows an empty
 * panel when there are none. onCreateView shows the empty panel first, attaches an empty adapter
 * and then calls loadLastGamedPlayers. That method reads the list again on every call and rebuilds
 * the adapter from it.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.elnetia.state.ChallengerManager;
import app.elnetia.ui.adapters.LastGamedPlayerAdapter;
import app.board.DebugLog;
import it.dt.elnetia.ui.R;

import java.util.ArrayList;
import java.util.List;

public class LastGamedPlayersFragment extends Fragment {
    private ListView listView;
    private LastGamedPlayerAdapter adapter;
    private LinearLayout emptyLayout;

    /**
     * Reads the challenger list on every call; nothing is cached between calls.
     */
    public void loadLastGamedPlayers()
    {
        try
        {
            DebugLog.logInfo("ItemSearchLastGamedPlayerOnlineFragment refresh: ");
            List<String> sfidantiList = ChallengerManager.getInstance().getChallengers();
            // A null or empty list, or an adapter not yet built, ends at the empty panel when the
            // views exist and changes nothing otherwise.
            if ((sfidantiList == null) || (sfidantiList.size() == 0) || (adapter == null))
            {
                if ((emptyLayout != null) && (listView != null))
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                return;
            }

            // A non-empty list that arrives before the views are bound is ignored.
            if ((emptyLayout == null) || (listView == null))
            {
                return;
            }

            // Clearing before adding keeps repeated calls from appending duplicate rows.
            adapter.clear();
            DebugLog.logInfo("ItemSearchLastGamedPlayerOnlineFragment show sfidantiList: " + sfidantiList);
            DebugLog.logInfo("ItemSearchLastGamedPlayerOnlineFragment show prima gameFriendOnlineAdapter.getCount(): " + adapter.getCount());
            for (String sfidante : sfidantiList)
            {
                adapter.add(sfidante);
            }
            DebugLog.logInfo("ItemSearchLastGamedPlayerOnlineFragment show dopo gameFriendOnlineAdapter.getCount(): " + adapter.getCount());
            adapter.notifyDataSetChanged();
            // Decided from the adapter count rather than the source list, so the panel matches
            // what is on screen.
            if (adapter.getCount() > 0) {
                emptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            if (listView != null)
            {
                listView.requestLayout();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("CURRENT_PAGE", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.game_item_search_last_gamed_player_list_online, container, false);
        try
        {
            emptyLayout = (LinearLayout)rootView.findViewById(R.id.nonCiSonoSfidantiLinearLayout);
            // Visible until loadLastGamedPlayers finds at least one name.
            emptyLayout.setVisibility(View.VISIBLE);

            adapter = new LastGamedPlayerAdapter(getActivity(), R.layout.game_last_gamed_player_online_item, new ArrayList<String>());
            listView = (ListView) rootView.findViewById(R.id.itemSearchLastGamedPlayerListView);

            listView.setAdapter(adapter);

            // Called after listView and adapter are set; called any earlier, it would only show
            // the empty panel.
            loadLastGamedPlayers();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return rootView;
    }

}
