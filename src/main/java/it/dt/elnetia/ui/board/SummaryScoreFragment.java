/*
 * Shows a score summary: both teams' scores, win counters read from the shared game state, player
 * names and photos, and buttons whose clicks reach the host's IndexSelectListener as fixed
 * indices. onCreateView binds every view and then calls showResult with values from the fragment
 * arguments, so arguments must be set before the view is created. When fineMano is true, the
 * result header pulses through two animations that restart each other until animationStopped is
 * set. The host drives the new-game button's countdown through updateContinueButton, and
 * startCountdown is its first step.
 */
package it.dt.elnetia.ui.board;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import app.board.BoardLayout;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

public class SummaryScoreFragment extends Fragment implements OnClickListener{

	// instance of the interface to deliver action events
	private IndexSelectListener listener;

	private CustomButton newGameButton;
	private CustomButton menuButton;
	private CustomTextView headerText;
	private CustomTextView userScoreText;
	private CustomTextView androidScoreText;
	private CustomTextView winnerUserText;
	private CustomTextView winnerAndroidText;
	private LinearLayout winnerLayout;
	private ImageView userPhoto;
	private ImageView opponentPhoto;
	private CustomTextView userNameText;
	private CustomTextView opponentNameText;
	private LinearLayout userHeaderLayout;
	private LinearLayout opponentHeaderLayout;
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Last countdown shown. It is used to notify the host only when the count drops by exactly
	 * one, and it keeps its value when a negative countdown is passed.
	 */
	private int previousCountdown;
	/**
	 * Set by showResult. While it is false, the show and hide animation listeners keep starting
	 * each other, which gives an endless pulse on the header.
	 */
	private boolean animationStopped = false;
	private LinearLayout shareLayout;

	public SummaryScoreFragment(){

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (IndexSelectListener) activity;
	}

	/**
	 * A negative countdown shows the plain button label and the share row. Zero or more hides the
	 * share row and appends the number when it is above zero. Within the last ten, a drop of one
	 * from the previous call sends 13 on reaching 1 and 12 otherwise: 4 then 3 sends 12, 2 then 1
	 * sends 13, 1 then 0 sends 12, and 12 then 11 or 5 then 3 sends nothing.
	 */
	public void updateContinueButton(int countdown){
		try{
			DebugLog.logInfo("XXXXXXXXXXXXXXXXXX SummaryScoreFragment changeLabelContinueGameMultiplayerButton value: "+countdown);
			if(newGameButton!=null){
				if(countdown<0){
					newGameButton.setVisibility(View.VISIBLE);
					newGameButton.setText(getResources().getString(R.string.new_game_button_summary_score));
					shareLayout.setVisibility(View.VISIBLE);
				}
				else {
						newGameButton.setVisibility(View.VISIBLE);
						newGameButton.setText(getResources().getString(R.string.new_game_button_summary_score)+(countdown>0 ? " "+countdown : ""));
						shareLayout.setVisibility(View.GONE);
						if(countdown<=10){
							try{
								// notify the host each time the countdown drops by one
								if(listener!=null){
									// The first call never notifies, since previousCountdown is 0 and
									// a drop of one would need -1, which takes the other branch.
									if(listener!=null && (previousCountdown-countdown)==1){
										listener.onIndexSelected( (countdown==1) ? 13 : 12);
									}
								}
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
						// Updated for every non-negative value, including those above ten, so 11
						// then 10 still counts as a drop of one.
						previousCountdown = countdown;
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Fills the user side of the header. The photo comes from the main activity's URI through
	 * ImageManager, or is the launcher icon when there is no URI. The name comes from
	 * GoogleGameManager, or is the default user team name when that is empty. Photo, name and
	 * header are all made visible.
	 */
	public synchronized void loadUserProfile(){
		try{
			if(CustomApplication.getMainActivity()!=null && CustomApplication.getMainActivity().getProfilePhotoUri()!=null){
				ImageManager imageManagerGlobal = ImageManager.create(getContext());
				imageManagerGlobal.loadImage(userPhoto,CustomApplication.getMainActivity().getProfilePhotoUri());
			}
			else{
				userPhoto.setImageResource(R.drawable.ic_launcher);
			}
			userPhoto.setVisibility(View.VISIBLE);

			ViewTreeObserver userPhotoObserver = userPhoto.getViewTreeObserver();
			if (userPhotoObserver.isAlive()) {
				// The listener removes itself on the first layout pass, so the resize below runs
				// once for each call of this method.
				userPhotoObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						try{
							userPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// Make the photo square
							((LinearLayout.LayoutParams)userPhoto.getLayoutParams()).width = BoardLayout.offsetY;
							((LinearLayout.LayoutParams)userPhoto.getLayoutParams()).height = BoardLayout.offsetY;
							userPhoto.requestLayout();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			if(GoogleGameManager.getInstance().getNameUserPlayer()!=null && !GoogleGameManager.getInstance().getNameUserPlayer().equals("")){
				userNameText.setText(GoogleGameManager.getInstance().getNameUserPlayer() + " ");
			}
			else{
				userNameText.setText(getResources().getString(R.string.user_team_name) + " ");
			}
			userNameText.setVisibility(View.VISIBLE);

			userHeaderLayout.setVisibility(View.VISIBLE);
		}
		catch (Exception e){
			Log.e("Elnetia","Exception BoardGameFragment setPhotoUserProfileViewUri");
			e.printStackTrace();
		}
	}

	/**
	 * Fills the scores and win counters, then both player headers, then the result header. The
	 * counters use the multiplayer or singleplayer keys of the game state, chosen by the
	 * inizio_partita_multiplayer flag. When fineMano is true, the header shows win, draw or loss
	 * from the two scores, and only a win sends index 11 to the host. Otherwise the header is
	 * hidden and its animation cleared.
	 */
	public void showResult(int punteggioCoppiaUtente,int punteggioCoppiaAndroid,boolean fineMano){
		try{
			userScoreText.setText(""+punteggioCoppiaUtente);
			androidScoreText.setText(""+punteggioCoppiaAndroid);
			if(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")){
				winnerUserText.setText(""+StateGameManager.getInstance().getStateGame().getIntValue("winner_multiplayer_game_user"));
				winnerAndroidText.setText(""+StateGameManager.getInstance().getStateGame().getIntValue("winner_multiplayer_game_opponent"));
			}
			else{
				winnerUserText.setText(""+StateGameManager.getInstance().getStateGame().getIntValue("winner_singleplayer_game_user"));
				winnerAndroidText.setText(""+StateGameManager.getInstance().getStateGame().getIntValue("winner_singleplayer_game_opponent"));
			}
			winnerLayout.setVisibility(View.VISIBLE);
			loadUserProfile();
			
			opponentPhoto.setImageResource(R.drawable.ic_launcher);
			opponentPhoto.setVisibility(View.VISIBLE);
			ViewTreeObserver opponentPhotoObserver = opponentPhoto.getViewTreeObserver();
			if (opponentPhotoObserver.isAlive()) {
				opponentPhotoObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						try{
							opponentPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// Make the photo square
							((LinearLayout.LayoutParams)opponentPhoto.getLayoutParams()).width = BoardLayout.offsetY;
							((LinearLayout.LayoutParams)opponentPhoto.getLayoutParams()).height = BoardLayout.offsetY;
							opponentPhoto.requestLayout();
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
					
			// Opponent name: the manager's default name when it is not empty. Otherwise it is
			// blank in multiplayer and the default team name in singleplayer.
			if(GoogleGameManager.getInstance().getDefaultName()!=null && !GoogleGameManager.getInstance().getDefaultName().equals("")){
				opponentNameText.setText(" "+GoogleGameManager.getInstance().getDefaultName());
			}
			else{
				if(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")){
					opponentNameText.setText("");
				}
				else{
					opponentNameText.setText(""+getResources().getString(R.string.android_team_name));
				}
			}
			opponentNameText.setVisibility(View.VISIBLE);

			opponentHeaderLayout.setVisibility(View.VISIBLE);

			// Must be set before the show animation starts, because that animation's end listener
			// reads this flag to decide whether to start the hide animation.
			animationStopped = (!fineMano);
			if(fineMano){
				// Example: 6 to 4 picks the winner text, 5 to 5 the draw text and 3 to 7 the loss
				// text.
				headerText.setText((punteggioCoppiaUtente > punteggioCoppiaAndroid ? R.string.winner_summary_score :
						(punteggioCoppiaUtente == punteggioCoppiaAndroid ? R.string.equal_summary_score :
								R.string.lose_summary_score )));
				headerText.setVisibility(View.VISIBLE);
				headerText.startAnimation(showAnimation);
				if(punteggioCoppiaUtente > punteggioCoppiaAndroid){
					if(listener!=null){
						listener.onIndexSelected(11);
					}
				}
			}
			else{
				// animationStopped is already true here, so neither listener restarts the pulse
				// after the animation is cleared.
				headerText.clearAnimation();
				headerText.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public void clearSummary(){
	}

	/**
	 * The rematch was accepted: the button leaves its plain state (share hidden) and then shows
	 * the seconds that the next-hand timer pushes through updateContinueButton.
	 */
	public void startCountdown(){
		updateContinueButton(0);
	}

	@Override
	public void onClick(View vClicked){
		if(vClicked.getId()==R.id.detailsScoreCustomButton){
			if(listener == null){
				return;
			}
			listener.onIndexSelected(4);
		}
		else if(vClicked.getId()==R.id.newGameSummaryCustomButton){
			if(listener == null){
				return;
			}
			listener.onIndexSelected(1);
		}
		else if(vClicked.getId()==R.id.menuGameSummaryCustomButton){
			if(listener == null){
				return;
			}
			listener.onIndexSelected(25);
		}
		else if(vClicked.getId()==R.id.shareGameSummaryCustomButton){
			if(listener == null){
				return;
			}
			listener.onIndexSelected(16);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_summary_score, container, false);
		// An exception at any step is printed and the remaining steps are skipped. Fields not yet
		// bound stay null, but the view is still returned.
		try{
			Button detailsScoreButton = (Button) v.findViewById(R.id.detailsScoreCustomButton);
			detailsScoreButton.setOnClickListener(this);
			newGameButton = (CustomButton) v.findViewById(R.id.newGameSummaryCustomButton);
			newGameButton.setOnClickListener(this);
			menuButton = (CustomButton) v.findViewById(R.id.menuGameSummaryCustomButton);
			menuButton.setOnClickListener(this);
			LinearLayout footer = (LinearLayout) v.findViewById(R.id.footerSummaryScoreLinearLayout);
			winnerLayout = (LinearLayout) v.findViewById(R.id.winnerGameSummaryLinearLayout);

			CustomTextView titleSummaryScore = (CustomTextView) v.findViewById(R.id.titleSummaryScore);
			titleSummaryScore.setText(" "+getActivity().getResources().getString(R.string.title_summary_score));

			// Both animations must be loaded before showResult runs at the end of this method,
			// because showResult starts showAnimation.
			showAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.accendi_esito_partita_animazione);
			hideAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.spegni_esito_partita_animazione);

			headerText = (CustomTextView) v.findViewById(R.id.headerHalfTextView);
			showAnimation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animationEnd) {
					try{
						if(!animationStopped){
							headerText.startAnimation(hideAnimation);
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});
			hideAnimation.setAnimationListener(new AnimationListener(){

				@Override
				public void onAnimationEnd(Animation animationEnd) {
					try{
						if(!animationStopped){
							headerText.startAnimation(showAnimation);
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}						
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {

				}

			});

			userNameText = (CustomTextView) v.findViewById(R.id.nameUserTextViewSummaryScore);
			opponentNameText = (CustomTextView) v.findViewById(R.id.nameOpponentTextViewSummaryScore);
			userHeaderLayout = (LinearLayout) v.findViewById(R.id.headerUserLinearLayoutSummaryScore);
			opponentHeaderLayout = (LinearLayout) v.findViewById(R.id.headerOpponentLinearLayoutSummaryScore);
			userScoreText = (CustomTextView) v.findViewById(R.id.punteggioUserTextView);
			androidScoreText = (CustomTextView) v.findViewById(R.id.punteggioAndroidTextView);
			winnerUserText = (CustomTextView) v.findViewById(R.id.winnerGameUserTextView);
			winnerAndroidText = (CustomTextView) v.findViewById(R.id.winnerGameAndroidTextView);
			shareLayout = (LinearLayout) v.findViewById(R.id.shareGameSummaryLinearLayout);
			CustomButton shareButton = (CustomButton) v.findViewById(R.id.shareGameSummaryCustomButton);
			shareButton.setOnClickListener(this);

			userPhoto = (ImageView) v.findViewById(R.id.photoUserProfileViewSummaryScore);
			opponentPhoto = (ImageView) v.findViewById(R.id.photoOpponentProfileViewSummaryScore);

			// Missing argument keys fall back to a score of 0 for each side and to fineMano true.
			showResult( getArguments().getInt("PUNTEGGIO_COPPIA_UTENTE",0), 
					getArguments().getInt("PUNTEGGIO_COPPIA_ANDROID",0),
					getArguments().getBoolean("FINE_PARTITA",true));

		}
		catch (Exception e){
			e.printStackTrace();
		}
		return v;
	}
}
