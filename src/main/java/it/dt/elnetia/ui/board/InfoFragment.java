/*
 * Info menu whose buttons report the user's choice to the host activity as a number, through
 * IndexSelectListener. onAttach takes the activity as that listener, and onCreateView inflates the
 * layout and makes this fragment the click listener of the two text buttons and the three image
 * buttons. The image buttons also get a touch listener that highlights the pressed icon and hides
 * the other two until the finger lifts. That touch listener returns false, so a completed tap
 * still reaches onClick. Exceptions while wiring or dispatching are printed and swallowed.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

public class InfoFragment extends Fragment implements View.OnClickListener {
	
	private IndexSelectListener menuListener;
	/**
	 * The image buttons that get both the click and the touch listener; the text buttons are wired
	 * on their own in onCreateView.
	 */
	private int[] infoButtonIds = { 
			R.id.emailInfoButton, R.id.starInfoButton, R.id.tutorialButton };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// IndexSelectListener, and nothing here catches it.
		menuListener = (IndexSelectListener) activity;
	}
	
	
	@Override
	public void onClick(View view) {
		try {
			// Ids map to indices as follows: altriGiochi 15, privacy 14, email 5, star 6, tutorial
			// 7. Any other id sends nothing, and a listener that is still null throws inside the
			// try, where the exception is printed.
			switch (view.getId()) {
			case R.id.altriGiochiButton:
				menuListener.onIndexSelected(15);
				break;
			case R.id.privacyButton:
				menuListener.onIndexSelected(14);
				break;
			case R.id.emailInfoButton:
				menuListener.onIndexSelected(5);
				break;
			case R.id.starInfoButton:
				menuListener.onIndexSelected(6);
				break;
			case R.id.tutorialButton:
				menuListener.onIndexSelected(7);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_info, container, false);
		try {
			Button altriGiochiButton = (Button) rootView.findViewById(R.id.altriGiochiButton);
			altriGiochiButton.setOnClickListener(this);
			Button privacyButton = (Button) rootView.findViewById(R.id.privacyButton);
			privacyButton.setOnClickListener(this);	
			setupInfoButtons(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}
	
	
	private void setupInfoButtons(final View rootView) {
		try {
			final LinearLayout infoButtonsLayout = (LinearLayout) rootView.findViewById(R.id.infoButtonLinearLayout);
			// If an id is not in the layout, findViewById returns null and the exception ends the
			// loop, so the buttons after it get no listeners.
			for(int id : infoButtonIds ) {
				final ImageButton imageButton = (ImageButton) rootView.findViewById(id);
				imageButton.setOnClickListener(this);
				imageButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// On a press, the shared layout changes background, and the pressed button
						// shows its active icon while the other two become invisible.
						if(event.getAction() == MotionEvent.ACTION_DOWN ) {
							infoButtonsLayout.setBackgroundResource(R.drawable.button_grigio_bucato);
							switch (v.getId()) {
							case R.id.emailInfoButton:
								((ImageButton) rootView.findViewById(R.id.emailInfoButton)).setImageResource(R.drawable.email_36);
								((ImageButton) rootView.findViewById(R.id.starInfoButton)).setVisibility(View.INVISIBLE);
								((ImageButton) rootView.findViewById(R.id.tutorialButton)).setVisibility(View.INVISIBLE);
								break;
							case R.id.starInfoButton:
								((ImageButton) rootView.findViewById(R.id.starInfoButton)).setImageResource(R.drawable.star_1_42);
								((ImageButton) rootView.findViewById(R.id.emailInfoButton)).setVisibility(View.INVISIBLE);
								((ImageButton) rootView.findViewById(R.id.tutorialButton)).setVisibility(View.INVISIBLE);
								break;
							case R.id.tutorialButton:
								((ImageButton) rootView.findViewById(R.id.tutorialButton)).setImageResource(R.drawable.open_book_36);
								((ImageButton) rootView.findViewById(R.id.emailInfoButton)).setVisibility(View.INVISIBLE);
								((ImageButton) rootView.findViewById(R.id.starInfoButton)).setVisibility(View.INVISIBLE);
								break;
							default:
								break;
							}
						} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							// On release or cancel, all three icons and visibilities are restored
							// whichever button was pressed.
							infoButtonsLayout.setBackgroundResource(R.drawable.button_grigio);
							((ImageButton) rootView.findViewById(R.id.emailInfoButton)).setImageResource(R.drawable.email_black_36);
							((ImageButton) rootView.findViewById(R.id.starInfoButton)).setImageResource(R.drawable.star_1_black_42);
							((ImageButton) rootView.findViewById(R.id.tutorialButton)).setImageResource(R.drawable.open_book_black_36);
							((ImageButton) rootView.findViewById(R.id.emailInfoButton)).setVisibility(View.VISIBLE);
							((ImageButton) rootView.findViewById(R.id.starInfoButton)).setVisibility(View.VISIBLE);
							((ImageButton) rootView.findViewById(R.id.tutorialButton)).setVisibility(View.VISIBLE);
						}
						// Returning false leaves the event unconsumed, so the button's own touch
						// handling still runs and turns a completed tap into onClick.
						return false;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
