/*
 * Shows the score details for the two sides: each side's list of cards, its header with a photo
 * and a team name, its score, and a face image that compares the two scores. onCreate reads the
 * page number and card type from the arguments. onCreateView then finds the views and builds a
 * fixed set of forty card ImageViews, ten per suit, which every later refresh reuses. Callers pass
 * in card lists with setUserCards and setAndroidCards and then call refresh, which rebuilds both
 * columns. changeTypeCard redraws the same forty views with images of another card type, without
 * creating new views.
 */
package it.dt.elnetia.ui.board;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import app.board.BitmapManager;
import app.board.BoardLayout;
import app.board.DebugLog;
import app.elnetia.state.StateGameManager;
import app.multiplayer.GoogleGameManager;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailsScoreFragment extends Fragment {

	/**
	 * Page number read from the "CURRENT_PAGE" argument in onCreate, with 0 when the argument is
	 * absent.
	 */
	private int currentPage;
	private ImageView faceImage;
	private CustomTextView userNameView;
	private CustomTextView androidNameView;
	private LinearLayout userTeamLayout;
	private LinearLayout androidTeamLayout;
	private ImageView userPhoto;
	private ImageView androidPhoto;
	private ScrollView userScroll;
	private ScrollView androidScroll;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is returned even if a lookup below throws, because the catch only
		// prints the stack trace.
		View rootView = inflater.inflate(R.layout.fragment_item_details_score, container, false);
		try {			
			userCardsLayout = (LinearLayout) rootView.findViewById(R.id.elencoCarteUtenteLinearLayout);
			androidCardsLayout = (LinearLayout) rootView.findViewById(R.id.elencoCarteAndroidLinearLayout);
			faceImage = (ImageView) rootView.findViewById(R.id.dettaglioFaceHeaderImageView);
			userScoreView = (CustomTextView) rootView.findViewById(R.id.dettaglioPuntiUtenteTextView);
			androidScoreView = (CustomTextView) rootView.findViewById(R.id.dettaglioPuntiAndroidTextView);
			userNameView = (CustomTextView) rootView.findViewById(R.id.nameUserTextViewDetailsScore);
			androidNameView = (CustomTextView) rootView.findViewById(R.id.nameAndroidTextViewDetailsScore);
			userTeamLayout = (LinearLayout) rootView.findViewById(R.id.headerUserLinearLayoutDetailsScore);
			androidTeamLayout = (LinearLayout) rootView.findViewById(R.id.headerAndroidLinearLayoutDetailsScore);
			userPhoto = (ImageView) rootView.findViewById(R.id.photoUserProfileViewDetailsScore);
			androidPhoto = (ImageView) rootView.findViewById(R.id.photoAndroidProfileViewDetailsScore);
			userScroll = (ScrollView) rootView.findViewById(R.id.elencoCarteUtenteScrollView);
			androidScroll = (ScrollView) rootView.findViewById(R.id.elencoCarteAndroidScrollView);

			// Builds the forty reusable card views once, ten ranks for each of the four suits.
			// Loop index i maps to card rank i+1, so index 0 holds rank 1 and index 9 holds rank
			// 10.
			for(byte i = 0; i < 10; i++ ) {
				
				//Denari
				final Bitmap denariCardImage = BitmapManager.getCardBitmap((byte) 100, (byte) (i+1), typeCard);
				// The application context is used instead of the activity, so these views do not
				// keep a reference to the activity.
				denariCardViews[i] = new ImageView(this.getActivity().getApplicationContext());
				// The view shows the bitmap at 0.8 scale, but the listener below sizes the view to
				// the full bitmap width and height.
				denariCardViews[i].setImageBitmap(BoardLayout.scaleBitmap(denariCardImage, 0.8f, 0.8f));
				ViewTreeObserver vto = denariCardViews[i].getViewTreeObserver(); 
				// A listener is added only while the observer is alive; when it is not, the view
				// keeps its default size.
				if( vto.isAlive() ) {
					final byte cardIndex = i;
					ViewTreeObserver.OnGlobalLayoutListener layoutListenerDenari = new ViewTreeObserver.OnGlobalLayoutListener() { 
						@Override 
						public void onGlobalLayout() {
							try {
								// The listener removes itself first, so the size is applied only
								// on the first layout pass after the view joins a parent. The cast
								// needs that parent to be a LinearLayout.
								denariCardViews[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this); 
								((LinearLayout.LayoutParams)denariCardViews[cardIndex].getLayoutParams()).width = denariCardImage.getWidth();
								((LinearLayout.LayoutParams)denariCardViews[cardIndex].getLayoutParams()).height = denariCardImage.getHeight();
								denariCardViews[cardIndex].requestLayout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					};
					// Layout params do not exist yet because the view has no parent, so sizing is
					// deferred until refresh adds the view to a card column.
					vto.addOnGlobalLayoutListener(layoutListenerDenari);
				}

				//Coppe
				final Bitmap coppeCardImage = BitmapManager.getCardBitmap((byte) 99, (byte) (i+1), typeCard);
				// Same setup as the denari card, for the coppe card of rank i+1.
				coppeCardViews[i] = new ImageView(this.getActivity().getApplicationContext());
				coppeCardViews[i].setImageBitmap(BoardLayout.scaleBitmap(coppeCardImage, 0.8f, 0.8f));
				vto = coppeCardViews[i].getViewTreeObserver(); 
				if( vto.isAlive() ) {
					final byte cardIndex = i;
					ViewTreeObserver.OnGlobalLayoutListener layoutListenerCoppe = new ViewTreeObserver.OnGlobalLayoutListener() { 
						@Override 
						public void onGlobalLayout() {
							try {
								coppeCardViews[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this); 
								((LinearLayout.LayoutParams)coppeCardViews[cardIndex].getLayoutParams()).width = coppeCardImage.getWidth();
								((LinearLayout.LayoutParams)coppeCardViews[cardIndex].getLayoutParams()).height = coppeCardImage.getHeight();
								coppeCardViews[cardIndex].requestLayout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					};
					vto.addOnGlobalLayoutListener(layoutListenerCoppe);
				}

				//Spade
				final Bitmap spadeCardImage = BitmapManager.getCardBitmap((byte) 115, (byte) (i+1), typeCard);
				// Same setup as the denari card, for the spade card of rank i+1.
				spadeCardViews[i] = new ImageView(this.getActivity().getApplicationContext());
				spadeCardViews[i].setImageBitmap(BoardLayout.scaleBitmap(spadeCardImage, 0.8f, 0.8f));
				vto = spadeCardViews[i].getViewTreeObserver(); 
				if( vto.isAlive() ) {
					final byte cardIndex = i;
					ViewTreeObserver.OnGlobalLayoutListener layoutListenerSpade = new ViewTreeObserver.OnGlobalLayoutListener() { 
						@Override 
						public void onGlobalLayout() {
							try {
								spadeCardViews[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this); 
								((LinearLayout.LayoutParams)spadeCardViews[cardIndex].getLayoutParams()).width = spadeCardImage.getWidth();
								((LinearLayout.LayoutParams)spadeCardViews[cardIndex].getLayoutParams()).height = spadeCardImage.getHeight();
								spadeCardViews[cardIndex].requestLayout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					};
					vto.addOnGlobalLayoutListener(layoutListenerSpade);
				}

				//Bastoni
				final Bitmap bastoniCardImage = BitmapManager.getCardBitmap((byte) 98, (byte) (i+1), typeCard);
				// Same setup as the denari card, for the bastoni card of rank i+1.
				bastoniCardViews[i] = new ImageView(this.getActivity().getApplicationContext());
				bastoniCardViews[i].setImageBitmap(BoardLayout.scaleBitmap(bastoniCardImage, 0.8f, 0.8f));
				vto = bastoniCardViews[i].getViewTreeObserver(); 
				if( vto.isAlive() ) {
					final byte cardIndex = i;
					ViewTreeObserver.OnGlobalLayoutListener layoutListenerBastoni = new ViewTreeObserver.OnGlobalLayoutListener() { 
						@Override 
						public void onGlobalLayout() {
							try {
								bastoniCardViews[cardIndex].getViewTreeObserver().removeGlobalOnLayoutListener(this); 
								((LinearLayout.LayoutParams)bastoniCardViews[cardIndex].getLayoutParams()).width = bastoniCardImage.getWidth();
								((LinearLayout.LayoutParams)bastoniCardViews[cardIndex].getLayoutParams()).height = bastoniCardImage.getHeight();
								bastoniCardViews[cardIndex].requestLayout();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} 
					};
					vto.addOnGlobalLayoutListener(layoutListenerBastoni);
				}
			}

			// Fills the columns right away with whatever card lists were set before the view was
			// created.
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Card type passed to BitmapManager when the card images are loaded. It comes from the
	 * "TYPE_CARD" argument and later from changeTypeCard.
	 */
	private String typeCard;

	/**
	 * Each suit array is indexed by rank minus one. A card is drawn by one shared view, so the
	 * same view object is moved between columns on each refresh.
	 */
	private ImageView [] denariCardViews = new ImageView[10];
	private ImageView [] coppeCardViews = new ImageView[10];
	private ImageView [] spadeCardViews = new ImageView[10];
	private ImageView [] bastoniCardViews = new ImageView[10];

	/**
	 * Both lists are held by reference. A null list is replaced by an empty one on the next
	 * refresh.
	 */
	private List<StateGameManager.CardGame> androidCards;
	private List<StateGameManager.CardGame> userCards;

	private LinearLayout userCardsLayout = null;
	private LinearLayout androidCardsLayout = null;

	public void setAndroidCards(List<StateGameManager.CardGame> androidCards) {
		this.androidCards = androidCards;
	}

	public void setUserCards(List<StateGameManager.CardGame> userCards) {
		this.userCards = userCards;
	}

	private CustomTextView userScoreView = null;
	private CustomTextView androidScoreView = null;
	
	/**
	 * Rebuilds the whole screen from the card lists and the current game state. It returns early
	 * until onCreateView has found both card columns. Any exception ends the method early, so
	 * later steps such as the score update are skipped.
	 */
	public void refresh() {
		try {
			if(userCardsLayout == null || androidCardsLayout == null ) return;
			final StateGameManager.GameState state = StateGameManager.getInstance().getStateGame();

			
			// Android
			refreshUserHeader();
		
			// The opponent side always shows the launcher icon. It is sized to a square of
			// BoardLayout.offsetY on the next layout pass.
			androidPhoto.setImageResource(R.drawable.ic_launcher);					
			androidPhoto.setVisibility(View.VISIBLE);
			ViewTreeObserver vto2 = androidPhoto.getViewTreeObserver(); 
			// A new one-shot listener is added on every refresh, and each one removes itself after
			// it runs once.
			if( vto2.isAlive() ) 
				vto2.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressWarnings("deprecation")
							@SuppressLint("NewApi")
							@Override 
							public void onGlobalLayout() {
								try {
									androidPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
									((LinearLayout.LayoutParams)androidPhoto.getLayoutParams()).width = BoardLayout.offsetY;
									((LinearLayout.LayoutParams)androidPhoto.getLayoutParams()).height = BoardLayout.offsetY;
									androidPhoto.requestLayout();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
						});
			//Team Name
			
			if(GoogleGameManager.getInstance().getDefaultName() != null && !GoogleGameManager.getInstance().getDefaultName().equals("")) {
				// A non-empty default name is shown with a leading space. Otherwise the label is
				// left blank when the state flag "inizio_partita_multiplayer" is true, and shows
				// the android team string when it is not.
				androidNameView.setText(" " + GoogleGameManager.getInstance().getDefaultName());
			} else {
				if(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) {
					androidNameView.setText("" );
				} else {
					androidNameView.setText("" + getResources().getString(R.string.android_team_name));
				}
			}
			androidNameView.setVisibility(View.VISIBLE);
			androidTeamLayout.setVisibility(View.VISIBLE);

			// Null lists become empty lists, so the loops below and the size logs can run before
			// any setter is called.
			if(userCards == null ) userCards = new ArrayList<StateGameManager.CardGame>();
			DebugLog.logInfo("ItemDetailScoreFragment refresh utenteArrayList.size(): " + userCards.size());
			if(androidCards == null ) androidCards = new ArrayList<StateGameManager.CardGame>();
			DebugLog.logInfo("ItemDetailScoreFragment refresh androidArrayList.size(): " + androidCards.size());

			// Clearing both columns first detaches the shared card views from their old parent, so
			// they can be added again.
			userCardsLayout.removeAllViews();
			androidCardsLayout.removeAllViews();

			// CARTE UTENTE E ANDROID
			final byte cardMargin = 5;
			// Each card is looked up by suit in the matching array at index symbol minus one. For
			// example, a coppe card with symbol 7 uses coppeCardViews[6]. Symbols must be between
			// 1 and 10; any other value throws, and the outer catch then ends the refresh. An
			// unknown suit uses the coppe array.
			for(byte i = 0; i < userCards.size(); i++ ) {
				final StateGameManager.CardGame cardGame = userCards.get(i);
				ImageView imageView = null;
				if(cardGame != null) {
					switch (cardGame.getSeed()) {
					case 99: // coppe
						imageView = coppeCardViews[cardGame.getSymbol()-1];
						break;
					case 115: // spade
						imageView = spadeCardViews[cardGame.getSymbol()-1];
						break;		
					case 98: // bastoni
						imageView = bastoniCardViews[cardGame.getSymbol()-1];
						break;
					case 100: // denari
						imageView = denariCardViews[cardGame.getSymbol()-1];
						break;		
					default:
						imageView = coppeCardViews[cardGame.getSymbol()-1];							
					}
					userCardsLayout.addView(imageView);
				} else {
					// A null entry becomes a new invisible view sized BoardLayout.cardWidth by
					// BoardLayout.cardHeight. It keeps the slot's space in the column without
					// showing a card. Its size is set after addView, because only then does the
					// view have LinearLayout params.
					imageView = new ImageView(this.getActivity().getApplicationContext());
					userCardsLayout.addView(imageView);
					((LinearLayout.LayoutParams)imageView.getLayoutParams()).width = BoardLayout.cardWidth;
					((LinearLayout.LayoutParams)imageView.getLayoutParams()).height = BoardLayout.cardHeight;
					imageView.requestLayout();
					imageView.setVisibility(View.INVISIBLE);
				}
				// The current params are copied into a new object that adds a 5 pixel margin above
				// and below the card. The width and height already set are kept.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageView.getLayoutParams()); 
				params.setMargins(0, cardMargin, 0, cardMargin);
				imageView.setLayoutParams(params);
			}
			// Same mapping as the user column, applied to the opponent's cards.
			for(byte i = 0; i < androidCards.size(); i++ ) {
				final StateGameManager.CardGame cardGame = androidCards.get(i);
				ImageView imageView = null;
				if(cardGame != null) {
					switch (cardGame.getSeed()) {
					case 99: // coppe
						imageView = coppeCardViews[cardGame.getSymbol()-1];
						break;
					case 115: // spade
						imageView = spadeCardViews[cardGame.getSymbol()-1];
						break;		
					case 98: // bastoni
						imageView = bastoniCardViews[cardGame.getSymbol()-1];
						break;
					case 100: // denari
						imageView = denariCardViews[cardGame.getSymbol()-1];
						break;		
					default:
						imageView = coppeCardViews[cardGame.getSymbol()-1];							
					}
					androidCardsLayout.addView(imageView);
				} else {
					imageView = new ImageView(this.getActivity().getApplicationContext());
					androidCardsLayout.addView(imageView);
					((LinearLayout.LayoutParams)imageView.getLayoutParams()).width = BoardLayout.cardWidth;
					((LinearLayout.LayoutParams)imageView.getLayoutParams()).height = BoardLayout.cardHeight;
					imageView.requestLayout();
					imageView.setVisibility(View.INVISIBLE);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageView.getLayoutParams()); 
				params.setMargins(0, cardMargin, 0, cardMargin);
				imageView.setLayoutParams(params);
			}
			// FINE CARTE UTENTE E ANDROID

			switch (currentPage) {
			case 1:
				userCards.size();
				androidCards.size();
				break;
			case 2:
				for(byte i = 0; i < userCards.size(); i++ ) {
				}
				break;
			case 3:
			case 4:
				userCards.size();
				androidCards.size();
				break;
			default:
				break;
			}

			// aggiorno il punteggio
			int scoreUtente = state.getIntValue("score_score_user");
			// Both scores come from the shared game state, not from the card lists.
			int scoreAndroid = state.getIntValue("score_score_android");

			userScoreView.setText("" + scoreUtente);
			androidScoreView.setText("" + scoreAndroid);

			// aggiorno l'immagine della faccina..
			if(scoreUtente == scoreAndroid) faceImage.setImageResource(R.drawable.plain_face_48);
			else if(scoreUtente > scoreAndroid) faceImage.setImageResource(R.drawable.smile_face_48);
			else  faceImage.setImageResource(R.drawable.sad_face_48);

			// porto gli Scrollview ad inizio
			userScroll.scrollTo(0, 0);
			// Both card columns scroll back to the top, so a rebuilt list starts from its first
			// card.
			androidScroll.scrollTo(0, 0);
		} catch (Exception e) {
			Log.e("Elnetia", "Exception ItemDetailScoreFragment refresh");
		}
	}

	/**
	 * Fills in the user's header. It is called from refresh and can also be called on its own.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void refreshUserHeader() {
		try {
		
			// Utente
			if(CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().getProfilePhotoUri() != null) {
				ImageManager imageManager = ImageManager.create(getContext());
				imageManager.loadImage(userPhoto, CustomApplication.getMainActivity().getProfilePhotoUri());
			} else {
				userPhoto.setImageResource(R.drawable.ic_launcher);					
			}
			userPhoto.setVisibility(View.VISIBLE);
			ViewTreeObserver vto = userPhoto.getViewTreeObserver(); 
			// Like the opponent photo, the user photo is sized to a square of BoardLayout.offsetY
			// once, on the next layout pass.
			if( vto.isAlive() ) 
				vto.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@Override 
							public void onGlobalLayout() {
								try {
									userPhoto.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
									((LinearLayout.LayoutParams)userPhoto.getLayoutParams()).width = BoardLayout.offsetY;
									((LinearLayout.LayoutParams)userPhoto.getLayoutParams()).height = BoardLayout.offsetY;
									userPhoto.requestLayout();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} 
						});
			// A non-empty player name is shown with a trailing space; otherwise the user team
			// string is shown.
			if(GoogleGameManager.getInstance().getNameUserPlayer() != null && !GoogleGameManager.getInstance().getNameUserPlayer().equals("")  ) {
				userNameView.setText(GoogleGameManager.getInstance().getNameUserPlayer() + " ");
			} else {
				userNameView.setText(getResources().getString(R.string.user_team_name) + " ");
			}
			userNameView.setVisibility(View.VISIBLE);
			userTeamLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs before onCreateView, so typeCard is already set when the card bitmaps are first loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		currentPage = args.getInt("CURRENT_PAGE", 0);
		// When the argument is missing, typeCard stays null.
		typeCard = args.getString("TYPE_CARD");
	}

	/**
	 * Reloads all forty card images for a new card type, reusing the existing views. A null, blank
	 * or unchanged type (compared after trimming) does nothing. The trimmed value is stored.
	 */
	public void changeTypeCard(String newTypeCard) {
		try {
			if(newTypeCard == null || newTypeCard.trim().equals("") || newTypeCard.trim().equals(typeCard)) return;
			typeCard = newTypeCard.trim();
            // The same four suits and ten ranks as in onCreateView, but each image is replaced
            // directly instead of building a new view.
            for (byte i = 0; i < 10; i++) {
                DebugLog.logInfo("ItemDetailsScoreFragment changeTypeCard newTypeCard: " + 
                newTypeCard + " index: " + 
                i);
                //Denari
                final Bitmap denariCardImage = BitmapManager.getCardBitmap(
                (byte) 100, (byte)(i + 1), this.typeCard);
                this.denariCardViews[i].setImageBitmap(BoardLayout.
                scaleBitmap(denariCardImage, 0.8f, 0.8f));
                // Only views that have been added to a column have layout params. Those are
                // resized at once to the new bitmap's full size; the others are sized later by
                // their pending one-shot listener.
                if ( this.denariCardViews[i].getLayoutParams() != null ) {
                	((LinearLayout.LayoutParams)this.denariCardViews[i].getLayoutParams()).width = denariCardImage.getWidth();
                	((LinearLayout.LayoutParams)this.denariCardViews[i].getLayoutParams()).height = denariCardImage.getHeight();
                 }
                 // requestLayout runs even when no params were changed, so the new bitmap is
                 // measured again.
                 this.denariCardViews[i].requestLayout();
                 //Coppe
                 final Bitmap coppeCardImage = BitmapManager.getCardBitmap(
                 (byte) 99, (byte)(i + 1), this.typeCard);
                 // Same replacement as the denari card, for the coppe card of rank i+1.
                 this.coppeCardViews[i].setImageBitmap(BoardLayout.
                 scaleBitmap(coppeCardImage, 0.8f, 0.8f));
                 if ( this.coppeCardViews[i].getLayoutParams() != null ) {
                 	((LinearLayout.LayoutParams)this.coppeCardViews[i].getLayoutParams()).width = coppeCardImage.getWidth();
                 	((LinearLayout.LayoutParams)this.coppeCardViews[i].getLayoutParams()).height = coppeCardImage.getHeight();
                  }
                  this.coppeCardViews[i].requestLayout();
                  //Spade
                  final Bitmap spadeCardImage = BitmapManager.getCardBitmap(
                  (byte) 115, (byte)(i + 1), this.typeCard);
                  // Same replacement as the denari card, for the spade card of rank i+1.
                  this.spadeCardViews[i].setImageBitmap(BoardLayout.
                  scaleBitmap(spadeCardImage, 0.8f, 0.8f));
                  if ( this.spadeCardViews[i].getLayoutParams() != null ) {
                  	((LinearLayout.LayoutParams)this.spadeCardViews[i].getLayoutParams()).width = spadeCardImage.getWidth();
                  	((LinearLayout.LayoutParams)this.spadeCardViews[i].getLayoutParams()).height = spadeCardImage.getHeight();
                   }
                   this.spadeCardViews[i].requestLayout();
                   //Bastoni
                   final Bitmap bastoniCardImage = BitmapManager.getCardBitmap(
                   (byte) 98, (byte)(i + 1), this.typeCard);
                   // Same replacement as the denari card, for the bastoni card of rank i+1.
                   this.bastoniCardViews[i].setImageBitmap(BoardLayout.
                   scaleBitmap(bastoniCardImage, 0.8f, 0.8f));
                   if ( this.bastoniCardViews[i].getLayoutParams() != null ) {
                   	((LinearLayout.LayoutParams)this.bastoniCardViews[i].getLayoutParams()).width = bastoniCardImage.getWidth();
                   	((LinearLayout.LayoutParams)this.bastoniCardViews[i].getLayoutParams()).height = bastoniCardImage.getHeight();
                    }
                    this.bastoniCardViews[i].requestLayout();
            }
       } catch (Exception e) {
    	   // An exception partway through leaves some cards with the new type and others with the
    	   // old one, while typeCard already holds the new value.
    	   Log.e("Elnetia", "Exception ItemDetailScoreFragment changeTypeCard");
           e.printStackTrace();
       }
	}	
}
