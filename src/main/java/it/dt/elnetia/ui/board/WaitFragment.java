/*
 * Shows a wait message built from the app name in capitals, a line break and the multiplayer sync
 * text. When progress is above zero, a progress count follows.
 */
package it.dt.elnetia.ui.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

public class WaitFragment extends Fragment{
	
	CustomTextView messageView = null;
	
	/**
	 * Does nothing before onCreateView has bound messageView. A progress of 3 ends the text with
	 * "... 3", and zero or less shows no number.
	 */
	public void updateWaitMessage(int progress){
		try{
			if(messageView!=null){
				messageView.setText(getResources().getString(R.string.app_name).toUpperCase()
						+"\n"
						+getResources().getString(R.string.sync_message_wait_dialog_in_multiplayer)
						+(progress>0 ? "... "+progress : ""));
			}
			
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_wait, container, false);
		try{
			messageView = (CustomTextView) v.findViewById(R.id.messageTextViewWaitSyncPlayerFragment);
			// Passing -1 shows the message without a number until a positive progress value is
			// passed.
			updateWaitMessage(-1);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}

}
