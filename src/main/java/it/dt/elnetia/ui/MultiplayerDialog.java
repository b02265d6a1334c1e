/*
 * Waiting-room dialog for creating an online table: it lists the players found so far as strings
 * in GamePlayersOnlineAdapter, shows a countdown, and offers a cancel button. Only showWithPlayers
 * displays it, because show() is overridden empty. That method needs GoogleGameManager.hasUser(),
 * may start the session, and starts up to three timers: 40 s without players, 30 s before the
 * cancel button appears, and a 90 s countdown for non-friend matches. A cancel click, a list tap
 * or a timer end lead to dismiss, which empties the list and cancels every timer; cancel and the
 * two leave-timers also call clearInvitesAndLeave(false).
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.elnetia.ui.adapters.GamePlayersOnlineAdapter;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;

import java.util.ArrayList;
import java.util.List;

/*
 * DIALOG CHE MOSTRA LA LISTA DEGLI SFIDANI QUANDO SI CREA UN TAVOLO ONLINE
 */
@SuppressWarnings("deprecation")
public class MultiplayerDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener,DialogInterface.OnCancelListener
{
	/**
	 * updatePlayersList and playSoundTimer do nothing with this field once detachActivity sets it
	 * null. The timers instead use the constructor's mainActivity parameter, which detachActivity
	 * does not clear.
	 */
	private MainActivity activity;
	
	private CustomTextView titoloText,attendereText, modalitaDiGiocoText;
	/**
	 * Shared by the outside countdown (updateCountdownTimer) and the internal 90 s one; its
	 * current text is the previous time that playSoundTimer compares against.
	 */
	private TextView countDownTimerText;
	
	private GamePlayersOnlineAdapter gamePlayersOnlineAdapter;
	private ListView playersGameSearchListView;
	/**
	 * Created once in the constructor and restarted by showWithPlayers; resetAndShowCreating and
	 * dismiss cancel all three.
	 */
	private CountDownTimer senzaUtentiCountDownTimer, annullaButtonCountDownTimer, matchNotRandomCountDownTimer;
	
	private CustomButton annullaButton;
	
	/**
	 * 0 until the first update with players, then 2; it both marks that the height was measured
	 * and multiplies the measured row height.
	 */
	private int listHeightFactor = 0;
	
	public MultiplayerDialog(final MainActivity mainActivity)
	{
		super(mainActivity);

		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.game_room_online);

			activity = mainActivity;
						
			titoloText = (CustomTextView)findViewById(R.id.titleInfoPlayerOnlineDialog);
			attendereText = (CustomTextView)findViewById(R.id.waitPlayerOnlineDialog);
			countDownTimerText = (CustomTextView)findViewById(R.id.countDownTimerOnlineDialog);
			modalitaDiGiocoText = (CustomTextView)findViewById(R.id.modalitaDiGiocoOnlineDialog);
								
			titoloText.setVisibility(View.VISIBLE);
			
			// Starts empty; updatePlayersList replaces its contents on each update.
			gamePlayersOnlineAdapter = new GamePlayersOnlineAdapter(mainActivity, R.layout.game_players_online_item, new ArrayList<String>());

			// Lista dei giocatori
			playersGameSearchListView = (ListView)findViewById(R.id.playersGameSearchListView);
			playersGameSearchListView.setAdapter(gamePlayersOnlineAdapter);
			playersGameSearchListView.setOnItemClickListener(this);

			// configuro il bottone di annullamento
			annullaButton = (CustomButton)findViewById(R.id.firstButtonCustomDialog);
			annullaButton.setText(mainActivity.getResources().getString(R.string.annulla_online_button));
			// INVISIBLE rather than GONE keeps the button's space in the layout until it is
			// revealed.
			annullaButton.setVisibility(View.INVISIBLE);
			annullaButton.setOnClickListener(this);
			
			// imposto il colore di background del context della dialog trasparente
			getWindow().setBackgroundDrawable(new ColorDrawable(0));

			setCanceledOnTouchOutside(false);
			setCancelable(false);

			// onTick cancels this timer as soon as the adapter has an entry, and a cancelled
			// CountDownTimer skips onFinish. onFinish therefore acts only when the list stayed
			// empty for 40 s: it leaves the room, dismisses and calls showPopup(10).
			senzaUtentiCountDownTimer = new CountDownTimer(40000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog senzaUtentiCountDownTimer onTick: "+(millisUntilFinished/1000));
						DebugLog.logInfo("MultiplayerDialog senzaUtentiCountDownTimer onTick gamePlayersOnlineAdapter.getCount(): "+gamePlayersOnlineAdapter.getCount());
						if (gamePlayersOnlineAdapter != null && gamePlayersOnlineAdapter.getCount()>0)
						{
							this.cancel();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void onFinish()
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog senzaUtentiCountDownTimer onFinish gamePlayersOnlineAdapter.getCount(): "+gamePlayersOnlineAdapter.getCount());
						if (gamePlayersOnlineAdapter != null && gamePlayersOnlineAdapter.getCount() == 0)
						{
							try
							{
								// Leaving comes before dismiss, and a failure here is caught so
								// the dialog still closes.
								GoogleGameManager.getInstance().clearInvitesAndLeave(false);
							} 
							catch (Exception e1)
							{
								e1.printStackTrace();
							}
														
							dismiss();

							DebugLog.logInfo("MultiplayerDialog senzaUtentiCountDownTimer onFinish mainActivity != null: "+(mainActivity != null));
							// mainActivity is the constructor parameter captured by the timer, not
							// the activity field, so detachActivity does not stop this call.
							if (mainActivity != null)
							{
								mainActivity.showPopup(10);
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};

			// After 30 s with no players the cancel button becomes visible. updatePlayersList
			// cancels this timer once a player shows up, because it then shows the button itself.
			annullaButtonCountDownTimer = new CountDownTimer(30000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog annullaButtonCountDownTimer onTick");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				@Override
				public void onFinish()
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog annullaButtonCountDownTimer onFinish");
						if (annullaButton != null)
						{
							annullaButton.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};

			// 90 s countdown shown as mm:ss in countDownTimerText. It is started only when
			// isFriendMatchOnline is false, and it is cancelled when updateCountdownTimer receives
			// a non-empty value from outside.
			matchNotRandomCountDownTimer = new CountDownTimer(90000, 1000)
			{
				@Override
				public void onTick(long millisUntilFinished)
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog matchNonRandomCountDownTimer onTick: "+(millisUntilFinished/1000));
						// Example: 75400 ms left gives timerValue 75, minutes 1, seconds 15 and
						// the text "01:15"; 9000 ms gives "00:09".
						int timerValue = (int) (millisUntilFinished / 1000);
			            int minutes = timerValue / 60;
			            int seconds = timerValue - minutes * 60;
			            String secondsStr = "" + seconds;
			            String timer = "" + (minutes < 10 ? "0" : "" ) + minutes + ":" + (seconds >= 10 ? "" : "0" ) + secondsStr;
			            updateMatchNotRandomCountDownTimer(timer);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void onFinish()
				{
					try
					{
						DebugLog.logInfo("MultiplayerDialog matchNonRandomCountDownTimer onFinish");
						if (mainActivity != null)
						{
							// The timer then ends like a click on cancel: after the popup, onClick
							// leaves the room and dismisses.
							mainActivity.showPopup(10);
						}
						onClick(annullaButton);						
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empty, so a plain show() never displays this dialog; showWithPlayers calls super.show()
	 * after it has set up the texts and timers.
	 */
	@Override
	public void show()
	{

	}

	/**
	 * Stops all three timers, hides the countdown and switches the waiting text to the
	 * table-creation string. It does not show or hide the dialog itself.
	 */
	public void resetAndShowCreating()
	{
		try
		{
			if (senzaUtentiCountDownTimer != null)
			{
				senzaUtentiCountDownTimer.cancel();
			}

			if (annullaButtonCountDownTimer != null)
			{
				annullaButtonCountDownTimer.cancel();
			}

			if (matchNotRandomCountDownTimer != null)
			{
				matchNotRandomCountDownTimer.cancel();
			}

			updateCountdownTimer("");

			if (attendereText != null)
			{
				attendereText.setText(activity.getResources().getString(R.string.creazione_tavolo));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless GoogleGameManager.hasUser() is true. In that case the texts and the list
	 * are set first, the session starts when either friend flag is set, then the timers start and
	 * the dialog appears.
	 */
	public void showWithPlayers(final List<String> sfidantiList, final boolean isFriendMatchOnline, final boolean firstPlayerFriendMatchOnline, final String displayNamePlayersParam)
	{
		try
		{
			DebugLog.logInfo("MultiplayerDialog show isSignedIn: "+GoogleGameManager.getInstance().hasSignedInAccount());
			DebugLog.logInfo("MultiplayerDialog show isAuthFirebase: "+GoogleGameManager.getInstance().hasUser());
			DebugLog.logInfo("MultiplayerDialog show fisrtPlayerFriendMatchBool: "+firstPlayerFriendMatchOnline);
			DebugLog.logInfo("MultiplayerDialog show displayNamePlayersParam: "+displayNamePlayersParam);

			if (GoogleGameManager.getInstance().hasUser())
			{
				// The cancel button starts hidden; updatePlayersList or the 30 s timer reveals it.
				annullaButton.setVisibility(View.INVISIBLE);

				attendereText.setText(activity.getResources().getString(R.string.in_attesa_di_sfidanti));

				modalitaDiGiocoText.setText(GoogleGameManager.getInstance().getPlayerCountText());

				updatePlayersList(sfidantiList);						

				updateCountdownTimer("");
				
				// startSession receives isFriendMatchOnline itself, so a call made only because
				// firstPlayerFriendMatchOnline is set passes false.
				if (isFriendMatchOnline || firstPlayerFriendMatchOnline)
				{
					// creazione sessione
					GoogleGameManager.getInstance().startSession(isFriendMatchOnline, displayNamePlayersParam);
				}

				if (senzaUtentiCountDownTimer != null)
				{
					senzaUtentiCountDownTimer.start();
				}

				if (annullaButtonCountDownTimer != null)
				{
					annullaButtonCountDownTimer.start();
				}

				// Friend matches get no internal 90 s countdown.
				if (!isFriendMatchOnline)
				{
					if (matchNotRandomCountDownTimer != null)
					{
						matchNotRandomCountDownTimer.start();
					}
				}
				
				super.show();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty value takes over the countdown: the internal 90 s timer is cancelled so the two
	 * do not overwrite the same text, and the tick check runs against the text shown before. A
	 * null or empty value hides the countdown.
	 */
	public void updateCountdownTimer(final String timerValue)
	{
		try
		{
			DebugLog.logInfo("MultiplayerDialog updateCountdownTimer time: "+timerValue);
			if (timerValue != null && !timerValue.equals(""))
			{
				if (matchNotRandomCountDownTimer != null)
				{
					matchNotRandomCountDownTimer.cancel();
				}
				
				// Reads the old text before setText below replaces it.
				playSoundTimer(timerValue, countDownTimerText.getText().toString());
				countDownTimerText.setVisibility(View.VISIBLE);
				countDownTimerText.setText(timerValue);
			}
			else
			{
				countDownTimerText.setVisibility(View.GONE);
				countDownTimerText.setText("");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces the adapter contents with sfidantiList on the UI thread; a null or empty list hides
	 * the list view. It returns at once after detachActivity, since it needs the activity to post
	 * the work.
	 */
	public void updatePlayersList(final List<String> sfidantiList)
	{
		try
		{
			if (activity == null)
			{
				return;
			}

			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						playersGameSearchListView.setVisibility((sfidantiList != null && sfidantiList.size() != 0)?View.VISIBLE:View.GONE);

						gamePlayersOnlineAdapter.clear();

						// With a null list only the clear and hide above happen; the cancel button
						// and the 30 s timer are left as they are.
						if (sfidantiList != null)
						{
							DebugLog.logInfo("MultiplayerDialog show sfidantiList: "+sfidantiList.toString());
							DebugLog.logInfo("MultiplayerDialog show prima gamePlayersOnlineAdapter.getCount(): "+gamePlayersOnlineAdapter.getCount());
							for (String player : sfidantiList)
							{
								gamePlayersOnlineAdapter.add(player);
							}
							DebugLog.logInfo("MultiplayerDialog show dopo gamePlayersOnlineAdapter.getCount(): "+gamePlayersOnlineAdapter.getCount());
							gamePlayersOnlineAdapter.notifyDataSetChanged();

							// With players present the cancel button shows now, so the 30 s timer
							// that would reveal it is no longer needed.
							annullaButton.setVisibility((gamePlayersOnlineAdapter.getCount()>0)?View.VISIBLE:View.INVISIBLE);
							if (gamePlayersOnlineAdapter.getCount()>0)
							{
								annullaButtonCountDownTimer.cancel();
							}

							if (playersGameSearchListView != null)
							{
								// listHeightFactor is 0 only before the first update with players,
								// so the height is measured just once. Later calls only request a
								// new layout.
								if (listHeightFactor == 0 && gamePlayersOnlineAdapter.getCount() > 0)
								{
									listHeightFactor = 2;

									final ViewTreeObserver viewTreeObserver = playersGameSearchListView.getViewTreeObserver();            
									if (viewTreeObserver.isAlive()) 
									{
										viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
										{
											@Override
											public void onGlobalLayout() 
											{
												try
												{
													// Removed first so the measurement runs once; the
													// requestLayout below would otherwise trigger this
													// listener again.
													playersGameSearchListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

													DebugLog.logInfo("MultiplayerDialog *ONLINE* updatePlayersList viewTreeObserver playersGameSearchListView.getHeight(): "+playersGameSearchListView.getHeight());

													// aggiungo 10 all'altezza di ogni riga
													int height = ((playersGameSearchListView.getHeight() / gamePlayersOnlineAdapter.getCount())+10 )* listHeightFactor;

													// Example for the height above: a list measured at
													// 300 px with 3 players gives (300 / 3 + 10) * 2 =
													// 220 px, with integer division. The cast holds only
													// while the list's parent is a LinearLayout;
													// otherwise the exception is caught and the height
													// stays unchanged.
													LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playersGameSearchListView.getLayoutParams();
													params.height = height;

													// At this point the layout is complete and the
													// dimensions of playersGameSearchListView and any child views
													// are known.

													playersGameSearchListView.requestLayout();
												}
												catch (Exception ex)
                                				{
                                    				ex.printStackTrace();
                                				}
											}
										});
									}
								}
								else
								{
									// Reached on every update after the first measurement, and on
									// updates with no players before it; the height set earlier is
									// kept.
									playersGameSearchListView.requestLayout();
								}
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Parses both texts as minutes:seconds around the last colon. When the new time is at most
	 * 0:10 and exactly one second below the previous one, it calls activity.onIndexSelected with
	 * 13 on the final second and 12 otherwise. Example: "00:06" after "00:07" gives 12, "00:01"
	 * after "00:02" gives 13, and "00:05" after "00:07" gives nothing. An empty previous text
	 * skips the check, and text that does not parse throws inside the try, where it is caught.
	 */
	private void playSoundTimer(final String time, final String timePrecedente)
	{
		try
		{
			DebugLog.logInfo("MultiplayerDialog managerAudioTimer time: "+time);
			DebugLog.logInfo("MultiplayerDialog managerAudioTimer timePrecedente: *"+timePrecedente+"*");
			if (time != null && !time.trim().equals("") && timePrecedente != null && !timePrecedente.trim().equals(""))
			{
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer time.length(): "+time.length());
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer timePrecedente.length(): "+timePrecedente.length());

				int index = time.trim().lastIndexOf(":");
				int indexPrecedente = timePrecedente.trim().lastIndexOf(":");

				DebugLog.logInfo("MultiplayerDialog managerAudioTimer index: "+index);
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer indexPrecedente: "+indexPrecedente);

				int valueMinuti = Integer.parseInt(time.trim().substring(0, index));
				int valueSecondi = Integer.parseInt(time.trim().substring(index+1));

				int valuePrecedenteMinuti = Integer.parseInt(timePrecedente.trim().substring(0, indexPrecedente));
				int valuePrecedenteSecondi = Integer.parseInt(timePrecedente.trim().substring(indexPrecedente+1));

				DebugLog.logInfo("MultiplayerDialog managerAudioTimer valueMinuti: "+valueMinuti);
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer valueSecondi: "+valueSecondi);
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer ***************************");
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer valuePrecedenteMinuti: "+valuePrecedenteMinuti);
				DebugLog.logInfo("MultiplayerDialog managerAudioTimer valuePrecedenteSecondi: "+valuePrecedenteSecondi);

				if (valueMinuti == 0 && valueSecondi <= 10)
				{
					try
					{
						if (activity != null && (valuePrecedenteSecondi-valueSecondi) == 1)
						{
							activity.onIndexSelected((valueSecondi == 1)?13:12);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same display as updateCountdownTimer, but it does not cancel the 90 s timer, since that
	 * timer is its caller.
	 */
	private void updateMatchNotRandomCountDownTimer(final String timerValue)
	{
		try
		{
			DebugLog.logInfo("MultiplayerDialog updateMatchNotRandomCountdownTimer time: "+timerValue);
			if (timerValue != null && !timerValue.equals(""))
			{
				playSoundTimer(timerValue, countDownTimerText.getText().toString());
				countDownTimerText.setVisibility(View.VISIBLE);
				countDownTimerText.setText(timerValue);
			}
			else
			{
				countDownTimerText.setVisibility(View.GONE);
				countDownTimerText.setText("");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Every close path in this class goes through here. The list is cleared first with
	 * updatePlayersList(null), then all three timers are cancelled so none fires on a closed
	 * dialog.
	 */
	@Override
	public void dismiss()
	{
		try
		{
			updatePlayersList(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (senzaUtentiCountDownTimer != null)
		{
			senzaUtentiCountDownTimer.cancel();
		}

		if (annullaButtonCountDownTimer != null)
		{
			annullaButtonCountDownTimer.cancel();
		}

		if (matchNotRandomCountDownTimer != null)
		{
			matchNotRandomCountDownTimer.cancel();
		}
		
		super.dismiss();
	}

	/**
	 * Any click, whether on the cancel button or the call from the 90 s timer, leaves the room
	 * with clearInvitesAndLeave(false) and then dismisses, even when leaving throws.
	 */
	@Override
	public void onClick(View v)
	{
			try 
			{
				GoogleGameManager.getInstance().clearInvitesAndLeave(false);		
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			dismiss();
	}
	
	/**
	 * Empty; this class never registers it with setOnCancelListener, and the dialog is not
	 * cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{

	}

	/**
	 * A tap on a player only dismisses: unlike the cancel button it does not call
	 * clearInvitesAndLeave, and the position is not used.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id)
	{
		dismissAfterSelection(position);		
	}

	private void dismissAfterSelection(int position)
	{
		dismiss();
	}
	
	/**
	 * Clears only the field; the timers keep their own captured mainActivity.
	 */
	public void detachActivity()
	{
		activity = null;		
	}

}
