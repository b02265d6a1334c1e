/*
 * Lets the user build a list of opponents in an edit text, one name per line, and send an
 * invitation. A placeholder string in that field stands for an empty list. A
 * FriendSearchPagerAdapter supplies the search pages and gets this fragment as its search
 * listener. updateFriendList passes result buffers to the adapter, and appendFriend adds a chosen
 * name to the list. The invite button passes the trimmed list to
 * MainActivity.showMultiplayerDialog and then goes back. The view fields are set only in
 * onCreateView, so resetSearch and appendFriend work only after it.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.games.PlayerBuffer;

import app.elnetia.ui.adapters.FriendSearchPagerAdapter;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 */
public class GameSearchPlayerFragment extends Fragment implements View.OnClickListener {

    private CustomButton inviteButton =null;
    private CustomButton cancelButton =null;
    private CustomButton backButton =null;
    private IndexSelectListener listener =null;
    private CustomTextView titleView =null;
    private EditText searchEditText =null;
    private LinearLayout friendsLayout=null;
    private ViewPager viewPager=null;
    private FriendSearchPagerAdapter pagerAdapter =null;
    public GameSearchPlayerFragment() {
        // Required empty public constructor
    }

    /**
     * Restores the title and the placeholder text, clears the adapter's searches and, when asked,
     * goes back to the first page. Views that have not been created raise an exception, which the
     * catch block prints.
     */
    public void resetSearch(boolean toPageOne){
        try {
            this.titleView.setText(getActivity().getResources().getString(R.string.seleziona_sfidante_dialog_title));
            // The list of chosen opponents is shown only when GoogleGameManager reports a player
            // count of exactly 4.
            friendsLayout.setVisibility(GoogleGameManager.getInstance().getPlayerCount() == 4 ? View.VISIBLE : View.GONE);
            this.searchEditText.setText(getActivity().getResources().getString(R.string.almeno_uno_sfidante_search_dialog_message));
            if (pagerAdapter != null) {
                pagerAdapter.refreshSearches();
            }
            if (this.viewPager!=null && toPageOne){
                    this.viewPager.setCurrentItem(0);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Null or empty names are ignored.
     */
    public void appendFriend(String friendName){
        try {
            if(friendName!=null && !friendName.equals("")){
                DebugLog.logInfo("GameSearchFriendOnlineDialog onClick elencoSfidantiA4GiocatoriEditText.getText(): "+ searchEditText.getText());
                // A name already on a line of the text is skipped.
                if (searchEditText!=null && searchEditText.getText() != null && !Arrays.asList(searchEditText.getText().toString().trim().split("\n")).contains(friendName)) {
                    // The placeholder is cleared first, so it is not kept as a line above the
                    // first real name.
                    if(searchEditText.getText().toString().trim().equals(getActivity().getResources().getString(R.string.almeno_uno_sfidante_search_dialog_message))){
                        searchEditText.setText("");
                    }
                    // An empty field gets the name alone, and otherwise it is added on a new line.
                    // For example, "Ann" plus "Bob" gives "Ann\nBob".
                    searchEditText.setText((searchEditText.getText().toString().trim().equals("")?"":searchEditText.getText()+"\n")+friendName);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The append and search flags go to the adapter unchanged, and nothing happens before the view
     * exists.
     */
    public void updateFriendList(PlayerBuffer playerBuffer,boolean append,boolean search){
        try {
            if(pagerAdapter!=null){
                pagerAdapter.updateResults(playerBuffer, append, search);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws a ClassCastException if the host activity does not implement
        // IndexSelectListener.
        this.listener=(IndexSelectListener) activity;
    }

    @Override
    public void onClick(View view) {
        try{
            if(view.getId()==R.id.invitaButtonGameSearchPlayerCustomDialog){
                // An empty or blank field sends nothing.
                if(searchEditText.getText()!=null && !searchEditText.getText().toString().trim().equals("")) {
                    // Nothing is sent while a line of the list is this user's own Player 2
                    // display name.
                    if(Arrays.asList(searchEditText.getText().toString().trim().split("\n")).contains(GoogleGameManager.getInstance().getDisplayNameUserPlayer())) {
                        return;
                    } else if (searchEditText.getText().toString().trim().equals(getActivity().getResources().getString(R.string.almeno_uno_sfidante_search_dialog_message))) {
                        return;//non fare nulla.
                    } else if (getActivity() != null) {
                        ((MainActivity) getActivity()).showMultiplayerDialog(false, true, searchEditText.getText().toString().trim());
                    } else {
                        return;
                    }
                    ((MainActivity)getActivity()).onBackPressed();
                }
            }else if(view.getId()==R.id.annullaButtonGameSearchPlayerCustomDialog){
                // Cancel only resets the list to the placeholder, and the search results stay as
                // they are.
                searchEditText.setText(getActivity().getResources().getString(R.string.almeno_uno_sfidante_search_dialog_message));
            }else if(view.getId()==R.id.indietroSearchPlayerMultiplayerButton){
                if (getActivity() != null)
                    ((MainActivity) getActivity()).onBackPressed();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_game_search_player_online, container, false);
        try {
            DebugLog.logInfo("GameSearchPlayerOnlineFragment onCreateView");
            this.titleView = (CustomTextView) rootView.findViewById(R.id.titleInfoPlayerOnlineDialog);
            this.searchEditText = (EditText) rootView.findViewById(R.id.elencoSfidantiA4PlayerEditText);
            this.friendsLayout = (LinearLayout) rootView.findViewById(R.id.elencoSfidantiA4PlayerLinearLayout);

            viewPager = rootView.findViewById(R.id.searchPlayerPager);
            // Up to three pages on each side of the current one stay alive.
            this.viewPager.setOffscreenPageLimit(3);
            this.pagerAdapter = new FriendSearchPagerAdapter(getChildFragmentManager());
            // Registering this fragment lets the search pages reach it, for example to add a name
            // with appendFriend.
            this.pagerAdapter.setSearchListener(this);
            this.viewPager.setAdapter(this.pagerAdapter);
            PagerTabStrip mPagerTabStrip = rootView.findViewById(R.id.searchPlayerPagerTabStrip);
            Typeface typeface =Typeface.createFromAsset(getActivity().getAssets(),getActivity().getResources().getString(R.string.fontTypeface));
            for (int i = 0; i < mPagerTabStrip.getChildCount(); ++i) {
                View nextChild = mPagerTabStrip.getChildAt(i);
                if (nextChild instanceof TextView) {
                    TextView textViewToConvert = (TextView) nextChild;
                    textViewToConvert.setTypeface(typeface);
                }
            }
            mPagerTabStrip.setDrawFullUnderline(false);

            this.inviteButton = (CustomButton) rootView.findViewById(R.id.invitaButtonGameSearchPlayerCustomDialog);
            this.inviteButton.setVisibility(View.VISIBLE);
            this.inviteButton.setOnClickListener(this);
            this.cancelButton = (CustomButton) rootView.findViewById(R.id.annullaButtonGameSearchPlayerCustomDialog);
            this.cancelButton.setVisibility(View.VISIBLE);
            this.cancelButton.setOnClickListener(this);
            this.backButton = (CustomButton) rootView.findViewById(R.id.indietroSearchPlayerMultiplayerButton);
            this.backButton.setVisibility(View.VISIBLE);
            this.backButton.setOnClickListener(this);
            // This must follow the view assignments above, because resetSearch writes to
            // titleView, friendsLayout and searchEditText.
            this.resetSearch(true);
        }catch(Exception e){
            e.printStackTrace();
        }
        return rootView;
    }
}
