/*
 * Online menu that shows either a sign-in button or, once signed in, the leaderboard and sign-out
 * buttons, and passes each click's view id to the host's IndexChangeListener. The signed-in flag
 * is kept in the fragment's arguments under GOOGLE_SIGN_IN_KEY_NAME, so onCreateView rebuilds the
 * same visibility each time the view is recreated. setSignedIn updates both the flag and the
 * buttons on screen.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexChangeListener;

public class SettingsFragment extends Fragment implements OnClickListener {

    /**
     * Key of the signed-in flag in the arguments bundle; it is written by updateButtonsVisibility
     * and read in onCreateView.
     */
    public static String GOOGLE_SIGN_IN_KEY_NAME = "googleSignInKey";

    // instance of the interface to deliver action events
    private IndexChangeListener listener;

    private int[] buttonIds = new int[]{R.id.googlePlusAccediButton,R.id.classificheButton,R.id.signOutGoogleButton};

    private void updateButtonsVisibility(View v,boolean showButtonSignOut){
        if(v==null){
            return;
        }
        try{
            // Writing the flag into the arguments keeps it for the next onCreateView. If
            // getArguments() returns null, this throws, the catch below prints it, and no
            // visibility changes.
            getArguments().putBoolean(GOOGLE_SIGN_IN_KEY_NAME,showButtonSignOut);
            for(int buttonId : buttonIds){
                Button button = v.findViewById(buttonId);
                int visibility = View.GONE;
                // With showButtonSignOut true, the sign-in button is GONE while leaderboard and
                // sign-out are VISIBLE; with false, it is the reverse.
                if(button.getId()==R.id.googlePlusAccediButton){
                    visibility = !showButtonSignOut ? View.VISIBLE : View.GONE;
                }
                else{
                    visibility = showButtonSignOut ? View.VISIBLE : View.GONE;
                }
                button.setVisibility(visibility);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindButtonListeners(View v){
        try{
            for(int buttonId : buttonIds){
                Button button = v.findViewById(buttonId);
                button.setOnClickListener(this);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSignedIn(boolean signIn) {
        // getView() is null before onCreateView and after the view is destroyed, so the call then
        // returns early without saving the flag.
        updateButtonsVisibility(getView(),signIn);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (IndexChangeListener) activity;
    }

    @Override
    public void onClick(View vClicked){
        try {
            // Sign-out hides its buttons first, and its id is still passed to the listener
            // afterwards.
            if (vClicked.getId() == R.id.signOutGoogleButton) {
                setSignedIn(false);
            }
            listener.onIndexChanged(vClicked.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_menu_online, container, false);
        try{
            bindButtonListeners(v);

            Bundle configBoard = getArguments();
            boolean signIn = false;
            // A missing key leaves signIn false, so a fragment created without the flag starts
            // with the sign-in button showing.
            if (configBoard.containsKey(SettingsFragment.GOOGLE_SIGN_IN_KEY_NAME)) {
                signIn = configBoard.getBoolean(SettingsFragment.GOOGLE_SIGN_IN_KEY_NAME);

            }
            updateButtonsVisibility(v,signIn);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }
}
