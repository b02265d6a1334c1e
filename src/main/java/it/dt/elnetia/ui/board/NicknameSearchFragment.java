/*
 * Lets the player type a nickname and choose that player as an opponent. onCreateView binds the
 * field and two buttons and makes this fragment the listener for both, so onClick tells them apart
 * by view id. Submit passes the trimmed text to MainActivity.handleOpponentSelected, and the other
 * button empties the field.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.multiplayer.GoogleGameManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.CustomEditTextNoEnterKey;
import it.dt.elnetia.ui.R;

public class NicknameSearchFragment extends Fragment implements View.OnClickListener
{
    private CustomEditTextNoEnterKey nicknameEditText;
    private CustomButton submitButton;
    private CustomButton clearButton;

    /**
     * Empty body; onCreateView calls it once the field and both buttons are bound.
     */
    public void onViewsReady()
    {
    }

    public void onSearchResult(GameSearchPlayerFragment gameSearchPlayerFragment)
    {
    }

    public void onClick(View v) {
    	if (v.getId() == R.id.firstButtonGameSearchPlayerCustomDialog)
        {
        	// The text is trimmed before both checks and before it is passed on, so "  Bob "
        	// submits "Bob". Blank input, or a name equal to getDisplayNameUserPlayer(), does
        	// nothing.
        	if ((nicknameEditText.getText() != null) && (!nicknameEditText.getText().toString().trim().equals("")) &&
					(!nicknameEditText.getText().toString().trim().equals(GoogleGameManager.getInstance().getDisplayNameUserPlayer()))) {
                // With no main activity available, a valid nickname is dropped.
                if (CustomApplication.getMainActivity() != null)
                {
                    CustomApplication.getMainActivity().handleOpponentSelected(nicknameEditText.getText().toString().trim());
                }

            }
        }
        else if (v.getId() == R.id.secondButtonGameSearchPlayerCustomDialog)
        {
        	// The clear button only empties the field and never sends anything.
        	nicknameEditText.setText("");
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

		View rootView = inflater.inflate(R.layout.game_item_digitnickname_search_player_online, container, false);
		try
		{
			nicknameEditText = (CustomEditTextNoEnterKey)rootView.findViewById(R.id.nicknameGameSearchPlayerEditText);
			submitButton = (CustomButton)rootView.findViewById(R.id.firstButtonGameSearchPlayerCustomDialog);
			submitButton.setVisibility(View.VISIBLE);
			// Both buttons share this listener, so every new button needs its own id branch in
			// onClick.
			submitButton.setOnClickListener(this);
			clearButton = (CustomButton)rootView.findViewById(R.id.secondButtonGameSearchPlayerCustomDialog);
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setOnClickListener(this);
			this.onViewsReady();
		}
		catch (Exception e)
		{
			// A failed lookup is printed and the layout is still returned, with some buttons
			// possibly unwired.
			e.printStackTrace();
		}
		return rootView;
	}
}
