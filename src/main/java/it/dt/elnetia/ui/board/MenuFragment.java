/*
 * Home menu that forwards button taps to the host activity's IndexChangeListener, passing the
 * tapped view's resource id itself rather than a number. onCreateView inflates the layout, then
 * setupMenuButtons goes through the ten ids in buttonIds. Each button gets this fragment as its
 * click listener, a touch listener that swaps background, text colour and top icon between a
 * pressed look and a normal look, and the vanish animation. Because the touch listener returns
 * false, taps still reach onClick. onAttach must run before a click for the listener to be set,
 * and onClick checks it for null.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexChangeListener;

public class MenuFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Set from the host activity in onAttach; it stays null until then.
	 */
	private IndexChangeListener menuListener;

	/**
	 * Each id needs a matching case in both switches of the touch listener, or a touch on that
	 * button returns early and keeps its icon.
	 */
	private int[] buttonIds = new int[] {
        R.id.giocaDaSoloButton,
        R.id.classificheButton,
        R.id.statisticaButton,
        R.id.opzioniButton,
        R.id.tutorialButton,
    	R.id.profiloUtenteImageButton,
        R.id.privacyButton,
        R.id.emailInfoButton,
        R.id.starInfoButton,
        R.id.altriGiochiButton
    };
	
	private void setupMenuButtons(View view)
	{
        try
        {
            for (int id : buttonIds)
            {
                // A missing id or a view that is not a Button throws here. The outer catch then
                // stops the loop, so later buttons get no listener and no animation.
                Button btn = (Button) view.findViewById(id);
                btn.setOnClickListener(this);
                btn.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Every branch that reaches setCompoundDrawablesWithIntrinsicBounds
                        // assigns a drawable first, and the others return early, so the icon set
                        // there is never null.
                        Drawable image = null;
                        try {
                            Button btn = (Button) v;
                            // Only ACTION_DOWN, and ACTION_UP or ACTION_CANCEL, change the look.
                            // Any other action leaves it as it is.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                btn.setBackgroundResource(R.drawable.rect_background_button_menu_home_trasparent);
                                btn.setTextColor(getResources().getColor(R.color.color_grigio));
                                // Pressed icons are the plain _36 drawables and released ones are
                                // the _black_ drawables of the same name, so a new button needs
                                // both drawables.
                                switch (v.getId()) {
                                    case R.id.giocaDaSoloButton:
                                        image = getResources().getDrawable(R.drawable.gioca_36);
                                        break;
                                    case R.id.classificheButton:
                                        image = getResources().getDrawable(R.drawable.classifica_36);
                                        break;
                                    case R.id.statisticaButton:
                                        image = getResources().getDrawable(R.drawable.statistics_36);
                                        break;
                                    case R.id.opzioniButton:
                                        image = getResources().getDrawable(R.drawable.setting_36);
                                        break;
                                    case R.id.tutorialButton:
                                        image = getResources().getDrawable(R.drawable.open_book_36);
                                        break;
                                    case R.id.profiloUtenteImageButton:
                                        image = getResources().getDrawable(R.drawable.omino_36);
                                        break;
                                    case R.id.privacyButton:
                                        image = getResources().getDrawable(R.drawable.info_36);
                                        break;
                                    case R.id.emailInfoButton:
                                        image = getResources().getDrawable(R.drawable.email_36);
                                        break;
                                    case R.id.starInfoButton:
                                        image = getResources().getDrawable(R.drawable.stella_36);
                                        break;
                                    case R.id.altriGiochiButton:
                                        image = getResources().getDrawable(R.drawable.altri_giochi_36);
                                        break;
                                    default:
                                        // An unknown id returns here after the background and text
                                        // colour have already changed, so only the icon stays the
                                        // same.
                                        return false;
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                btn.setBackgroundResource(R.drawable.rect_background_button_menu_home);
                                btn.setTextColor(Color.BLACK);
                                switch (v.getId()) {
                                    case R.id.giocaDaSoloButton:
                                        image = getResources().getDrawable(R.drawable.gioca_black_36);
                                        break;
                                    case R.id.classificheButton:
                                        image = getResources().getDrawable(R.drawable.classifica_black_36);
                                        break;
                                    case R.id.statisticaButton:
                                        image = getResources().getDrawable(R.drawable.statistics_black_36);
                                        break;
                                    case R.id.opzioniButton:
                                        image = getResources().getDrawable(R.drawable.setting_black_36);
                                        break;
                                    case R.id.tutorialButton:
                                        image = getResources().getDrawable(R.drawable.open_book_black_36);
                                        break;
                                    case R.id.profiloUtenteImageButton:
                                        image = getResources().getDrawable(R.drawable.omino_black_36);
                                        break;
                                    case R.id.privacyButton:
                                        image = getResources().getDrawable(R.drawable.info_black_36);
                                        break;
                                    case R.id.emailInfoButton:
                                        image = getResources().getDrawable(R.drawable.email_black_36);
                                        break;
                                    case R.id.starInfoButton:
                                        image = getResources().getDrawable(R.drawable.stella_black_36);
                                        break;
                                    case R.id.altriGiochiButton:
                                        image = getResources().getDrawable(R.drawable.altri_giochi_black_36);
                                        break;
                                    default:
                                        return false;
                                }
                            } else {
                                return false;
                            }
                            // The icon goes above the text, left, right and bottom are cleared,
                            // and its size is the drawable's own intrinsic size.
                            btn.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Returning false lets the button's normal handling go on, so the click
                        // listener still fires on a tap.
                        return false;
                    }
                });
                // Load the animation
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.vanish);

                // Set the animation on the button
                btn.startAnimation(myFadeInAnimation);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement IndexChangeListener.
		menuListener = (IndexChangeListener) activity;
	}

	@Override
	public void onClick(View v)
	{
		try
        {
            if ((menuListener != null) && (v != null))
            {
                // The raw R.id value is passed on, so the listener must tell the buttons apart by
                // resource id.
                menuListener.onIndexChanged(v.getId());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_home, container, false);
		try
        {
            this.setupMenuButtons(rootView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		return rootView;
	}
}
