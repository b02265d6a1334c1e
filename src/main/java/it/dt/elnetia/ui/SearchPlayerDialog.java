/*
 * Lets the player type a nickname to challenge, above a friends list backed by a
 * FriendsOnlineAdapter that starts empty. The first button checks the trimmed nickname and hands
 * it to MainActivity.showMultiplayerDialog. The second button clears the field. The back button
 * passes the multiPlayerButton id to the main activity's onIndexChanged, and a back-key cancel
 * does the same through onCancel. Tapping a list row only dismisses the dialog, and detachActivity
 * clears the stored activity.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.elnetia.ui.adapters.FriendsOnlineAdapter;
import app.multiplayer.GoogleGameManager;

import java.util.ArrayList;

public class SearchPlayerDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener,DialogInterface.OnCancelListener
{
	private View lineaDiSeparazione;
	private EditText nicknameEditText;
	private CustomButton firstButton, secondButton, indietroButton;
	private MainActivity activity;
	private FriendsOnlineAdapter friendsOnlineAdapter;
	private ListView friendsGameSearchFriendListView;
	
    public SearchPlayerDialog(MainActivity mainActivity)
    {
        super(mainActivity);

        try
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.game_search_friend_online);
            activity = mainActivity;

            lineaDiSeparazione = (View)findViewById(R.id.lineaDiSeparazioneGameSearchFriendOnlineView);
            nicknameEditText = (EditText)findViewById(R.id.nicknameGameSearchFriendEditText); 
        	CustomTextView digitaNicknameCustomText = (CustomTextView)findViewById(R.id.digitaNicknameGameSearchFriendCustomText);
        	digitaNicknameCustomText.setText("  "+mainActivity.getResources().getString(R.string.digita_nickname_dialog_title));
    		digitaNicknameCustomText.setVisibility(View.VISIBLE);

            firstButton = (CustomButton)findViewById(R.id.firstButtonGameSearchFriendCustomDialog);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setOnClickListener(this);
            
            secondButton = (CustomButton)findViewById(R.id.secondButtonGameSearchFriendCustomDialog);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(this);    
            
            indietroButton = (CustomButton)findViewById(R.id.indietroSearchFriendMultiplayerButton);
        	indietroButton.setVisibility(View.VISIBLE);
        	indietroButton.setOnClickListener(this);
            
    		// The adapter is created with an empty list.
    		friendsOnlineAdapter = new FriendsOnlineAdapter(mainActivity, R.layout.game_friend_online_item, new ArrayList<>());
			
			// Lista degli amici
			friendsGameSearchFriendListView = (ListView)findViewById(R.id.friendsGameSearchFriendListView);
			friendsGameSearchFriendListView.setAdapter(friendsOnlineAdapter);
			friendsGameSearchFriendListView.setOnItemClickListener(this);

        	// imposto il colore di background del context della dialog trasparente
        	getWindow().setBackgroundDrawable(new ColorDrawable(0));
        	
	    	// The back key cancels the dialog and reaches onCancel, while touches outside are
	    	// ignored.
	    	setCanceledOnTouchOutside(false);
	    	setCancelable(true);
	    	setOnCancelListener(this);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    @Override
    public void show()
    {
        
    }

    @Override
	public void onClick(View v)
    {
    	try
    	{
	    	if (v.getId() == R.id.firstButtonGameSearchFriendCustomDialog)
	    	{
	    		// Nothing happens for an empty nickname or one equal to getDisplayNameUserPlayer,
	    		// and the dialog stays open.
	    		if (nicknameEditText.getText() == null || nicknameEditText.getText().toString().trim().equals("") || nicknameEditText.getText().toString().trim().equals(GoogleGameManager.getInstance().getDisplayNameUserPlayer()))
	    		{
	    			return;
	    		}
	    		// After detachActivity a valid nickname is ignored and the dialog stays open.
	    		if (activity == null)
	    		{
	    			return;
	    		}
	    		// Passes the trimmed nickname, then falls through to dismiss below.
	    		activity.showMultiplayerDialog(false, true, nicknameEditText.getText().toString().trim());
	    	}
	    	else if (v.getId() == R.id.secondButtonGameSearchFriendCustomDialog)
	    	{
	    		// The early return skips dismiss, so the field is emptied and the dialog stays
	    		// open for a new entry.
	    		nicknameEditText.setText("");
	    		return;
	    	}
	    	else if (v.getId() == R.id.indietroSearchFriendMultiplayerButton)
			{
	    		// Reads the application's current main activity, not the stored field, so this
	    		// step still runs after detachActivity.
	    		if (CustomApplication.getMainActivity() != null)
	    		{
	    			CustomApplication.getMainActivity().onIndexChanged(R.id.multiPlayerButton);
	    		}
			}
	    	else
	    	{
	    		// Any other view leaves the dialog open.
	    		return;
	    	}
    	
	    	// Only a valid confirm or the back button reaches this line. Since dismiss does not
	    	// call onCancel, onIndexChanged runs just once on the back-button path.
	    	dismiss();		    	
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		
    }
    
    private void dismissAfterSelection(int position)
    {
    	dismiss();
    }

	@Override
	public void onCancel(DialogInterface dialog)
	{
    		// The back-key path takes the same step as the back button, because cancel skips
    		// onClick.
    		if (CustomApplication.getMainActivity() != null)
    		{
    			CustomApplication.getMainActivity().onIndexChanged(R.id.multiPlayerButton);
    		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	{
		// A tap on any row closes the dialog through dismissAfterSelection.
		dismissAfterSelection(position);
	}

	public void detachActivity()
	{
		activity = null;
	}
	
}
