package it.dt.elnetia.ui.board;

import static app.board.BitmapManager.cardBackBitmap;
import static app.board.BoardLayout.boardHeight;
import static app.board.BoardLayout.boardOffset;
import static app.board.BoardLayout.boardWidth;
import static app.board.BoardLayout.cardHeight;
import static app.board.BoardLayout.cardWidth;
import static app.board.BoardLayout.gap;
import static app.board.BoardLayout.getDimension;
import static app.board.BoardLayout.getPosition;
import static app.board.BoardLayout.margin;
import static app.board.BoardLayout.offsetY;
import static app.board.BoardLayout.playerOffset;
import static app.board.BoardLayout.rightBoundary;
import static app.board.BoardLayout.screenHeight;
import static app.board.BoardLayout.screenWidth;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.images.ImageManager;

import app.ai.CardStrength;
import app.board.BitmapManager;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import app.elnetia.state.AnimationConfig;
import app.elnetia.state.CardNames;
import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.InfoPlayerDialog;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;
import it.dt.elnetia.ui.SettingsActivity;
import it.dt.elnetia.ui.callbacks.IndexSelectListener;

/**
 * Acts as the click listener of every in-game card view; arrangeTableCards registers it on each
 * card that is still in play, and onClick removes it from the card that was played.
 */
public class BoardGameFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {


    /**
     * A card image that carries its own identity and its place on the table. Being a non-static
     * inner class, each instance holds a reference to the fragment. seed and symbol are fixed at
     * construction; the other bytes are written through the setters and read by the animation code
     * here to choose layout slots and hand indices.
     */
    public class PlayingCardView extends ImageView {

        /**
         * Suit code, one of the byte values that getCardView switches on: 'd', 'c', 'b' or 's',
         * which are 100, 99, 98 and 115 as char values.
         */
        private byte seed;
        /**
         * Card value from 1 to 10. getCardView uses symbol - 1 as the index into a suit array, and
         * decrementDealAnimationCounter passes it to CardStrength.getCardStrength to score a pair.
         */
        private byte symbol;
        private byte ordinamentoCarta;
        private byte progressiveDiMazzo = 0;
        private byte turnoDiGioco;
        /**
         * Where the card lies, as arrangeTableCards reads it: 0 the top hand, 1 the bottom hand, 2
         * the table, 3 the slot shared with deckCardViews[2]. For cards out of play, 0 and 1
         * choose pile slot 6 or 7.
         */
        private byte position;
        /**
         * Row of a card lying on the table: arrangeTableCards places a position-2 card at
         * getDimension(2, positionInit). animateBankCardToPlayer sends 18 to the listener when the
         * moving card's value here is 1.
         */
        private byte positionInit;
        /**
         * Marks the card that arrangeTableCards draws, face up and turned 90 degrees, on the trump
         * slot while the deck still has cards.
         */
        private boolean elnetia;
        /**
         * True while the card is in a hand or on the table. Only such cards receive the click
         * listener in arrangeTableCards and can be auto-played by turnTimer;
         * animateBankCardToPlayer clears it once the card reaches a pile.
         */
        private boolean gameIn;

        /**
         * seed and symbol are set only here and have no setters. A null bitmap leaves the view
         * without an image, which setDeckType can fill later with setImageBitmap.
         */
        public PlayingCardView(Context context, byte seme, byte simbolo, Bitmap immagineFronteCarta) {
            super(context);

            seed = seme;
            symbol = simbolo;

            if (immagineFronteCarta != null) {
                setImageBitmap(immagineFronteCarta);
            }
        }

        public boolean isElnetia() {
            return elnetia;
        }

        public boolean isGameIn() {
            return gameIn;
        }

        public byte getOrdinamentoCarta() {
            return ordinamentoCarta;
        }

        public byte getPosition() {
            return position;
        }

        public byte getPositionInit() {
            return positionInit;
        }

        public byte getProgressiveDiMazzo() {
            return progressiveDiMazzo;
        }

        public byte getSeed() {
            return seed;
        }

        public byte getSymbol() {
            return symbol;
        }

        public byte getTurnoDiGioco() {
            return turnoDiGioco;
        }

        /**
         * Ignores null, so a failed bitmap lookup keeps whatever face the view already shows.
         */
        protected void setBitmap(Bitmap bmap) {
            if (bmap == null) return;
            this.setImageBitmap(bmap);

        }

        public void setElnetia(boolean elnetia) {
            this.elnetia = elnetia;
        }

        public void setGameIn(boolean gameIn) {
            this.gameIn = gameIn;
        }

        public void setOrdinamentoCarta(byte ordinamento) {
            ordinamentoCarta = ordinamento;
        }

        public void setPosition(byte position) {
            this.position = position;
        }

        public void setPositionInit(byte pos) {
            positionInit = pos;
        }

        public void setProgressiveDiMazzo(byte progressiveDiMazzo) {
            this.progressiveDiMazzo = progressiveDiMazzo;
        }

        public void setTurnoDiGioco(byte turno) {
            turnoDiGioco = turno;
        }

    }


    /**
     * A side's score must exceed this value, strictly, for decrementDealAnimationCounter to
     * vibrate: 60 does not trigger and 61 does. Only the first crossing after each
     * arrangeTableCards call vibrates, because scoreVibrationPending is cleared then.
     */
    private static final int SCORE_THRESHOLD_FOR_VIBRATE = 60;


    /**
     * Top hand slots indexed by ordinamentoCarta, created with length 3 in onCreateView and filled
     * by arrangeTableCards and dealCardsFromDeck. No method here sets an entry back to null;
     * entries are only overwritten.
     */
    PlayingCardView[] topPlayerCards;
    /**
     * Bottom hand slots with the same indexing. turnTimer, animateBottomCardsPreSelection,
     * nextCardToPlay and setClickableCardViewsBottomPlayer walk this array and skip null entries.
     */
    PlayingCardView[] bottomPlayerCards;


    /**
     * Score, deck-count and level views. Their margins are computed once, inside layout listeners,
     * from the BoardLayout geometry and their own measured sizes.
     */
    private LinearLayout userScoreLayout;
    private LinearLayout androidScoreLayout;
    private LinearLayout deckSizeLayout;
    private TextView userScoreView;
    private TextView androidScoreView;
    private TextView deckSizeView;
    private TextView opponentLevelView;
    private TextView userLevelView;
    private FrameLayout opponentLevelLayout;
    private FrameLayout userLevelLayout;


    /**
     * Ten-second auto-play countdown built in onCreateView. setClickableCardViewsBottomPlayer
     * starts it when the bottom hand is enabled in a started multiplayer match and cancels it when
     * the hand is disabled; onClick cancels it on every tap.
     */
    private CountDownTimer turnTimer;
    CountDownTimer cardAnimationTimer;
    private CountDownTimer secondTimer;
    private CountDownTimer thirdTimer;

    /**
     * Host activity, cast in onCreateView. arrangeTableCards needs it non-null because it calls
     * buildCardViews on it, while most other paths check it for null first.
     */
    private MainActivity mainActivity;

    /**
     * Created on the first tap on either info block and then shared by both. showPlayer gets 1
     * from the user block and 0 from the opponent block.
     */
    private InfoPlayerDialog profileDialog;

    /**
     * Host activity cast in onAttach. Animations pass it the codes 9, 10 and 18 when they start;
     * every call is guarded for null.
     */
    IndexSelectListener gameListener;
    private ImageView userPhotoView;
    private ImageView opponentPhotoView;
    private View userTurnIndicator;
    private View opponentTurnIndicator;
    private TextView userNameView;
    private TextView opponentNameView;
    private LinearLayout userInfoLayout;
    private LinearLayout opponentInfoLayout;
    private LinearLayout autoPlayCountdownLayout;
    private CustomTextView autoPlayCountdownView;
    private CustomTextView userCountdownView;
    private CustomTextView opponentCountdownView;
    private CustomTextView gameModeView;
    private CustomTextView waitingSpotView;
    private RelativeLayout boardLayout;
    /**
     * Only shown as whole seconds in the two player countdown views: 20000 / 1000 gives the text "
     * 20".
     */
    private int turnTimeoutMs = 20000;
    private ImageView[] topPlayerCoveredViews = new ImageView[3];
    private ImageView[] bottomPlayerCoveredViews = new ImageView[3];
    /**
     * Index 0 is the deck's top card, which flies to a hand on each deal and snaps back; index 1
     * lies under it as the rest of the stack; index 2 sits at the separate slot (1,-1) and shows
     * the card marked elnetia.
     */
    private ImageView[] deckCardViews = new ImageView[3];
    /**
     * Cards still to deal in the current round. nextCardToPlay loads it from
     * gameState.getCardsToDeal() before each round, and dealCardsFromDeck deals only while it is 1
     * or 2, decrementing it once per card.
     */
    private int pendingDealCount = 10;


    /**
     * One view per symbol at index symbol - 1. The four suit arrays together hold every card of
     * the 40-card deck and are rebuilt in each onCreateView.
     */
    private PlayingCardView[] denariCardViews = new PlayingCardView[10];

    private PlayingCardView[] coppeCardViews = new PlayingCardView[10];

    private PlayingCardView[] bastoniCardViews = new PlayingCardView[10];

    private PlayingCardView[] spadeCardViews = new PlayingCardView[10];
    /**
     * Extra width on each side of the board: arrangeTableCards widens the board by (boardHeight +
     * cardPadding) * 2.
     */
    private int cardPadding = 10;


    /**
     * Set to 2 by animateBankCardToPlayer, one for each card moving to a pile.
     * decrementDealAnimationCounter scores the pair only when the second move ends.
     */
    private int pendingAnimationCount = 0;
    private Toast turnPromptToast = null;
    private Toast resumeToast = null;
    /**
     * Deck style passed to BitmapManager.getCardBitmap for every face. It comes from the fragment
     * arguments and is replaced by setDeckType.
     */
    private String deckType = "";
    /**
     * Read once from StateGameManager when the fragment instance is constructed; several methods
     * here call getStateGame() again instead of reading this field.
     */
    private StateGameManager.GameState gameState = StateGameManager.getInstance().getStateGame();
    /**
     * True while a card move is under way, which makes onClick drop taps. It starts true, so no
     * tap counts before arrangeTableCards clears it, and each animation chain must clear it on
     * every exit or the bottom hand stays locked.
     */
    private boolean animationRunning = true;
    /**
     * Allows one vibration per arrangeTableCards call. It is cleared after the first score over
     * the threshold even when vibration is off in settings.
     */
    private boolean scoreVibrationPending = true;
    /**
     * True only between turnTimer finishing and the end of the chosen card's pulse. onClick passes
     * it to GoogleGameManager.checkConsecutiveSkippedTurns in a multiplayer game.
     */
    private boolean autoPlaying = false;

    /**
     * Supplies the duration of every timed animation here: card moves, each half of a flip, the
     * deal slides and the tap pulse. arrangeTableCards resets its scale.
     */
    AnimationConfig animationTimings = AnimationConfig.getInstance();


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // The host must implement IndexSelectListener; otherwise this cast throws
        // ClassCastException and attachment fails.
        gameListener = (IndexSelectListener) activity;
    }

    /**
     * Cancels every countdown the fragment holds and clears animationRunning. onDestroyView calls
     * it before the board's views are removed.
     */
    public void cancelTimers() {

        this.animationRunning = false;

        if (cardAnimationTimer != null) cardAnimationTimer.cancel();
        if (secondTimer != null) secondTimer.cancel();
        if (thirdTimer != null) thirdTimer.cancel();
        if (turnTimer != null) turnTimer.cancel();


    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View view) {

        try {
            DebugLog.logInfo("BoardGameFragment onClick");

            // The countdown is cancelled before the busy check, so even a tap that is then dropped
            // stops auto-play.
            if (turnTimer != null) {
                turnTimer.cancel();
            }

            // A tap during any animation is dropped; the card keeps its listener and can be tapped
            // again once the flag clears.
            if (isAnimating()) {
                return;
            }

            if (view == null) {
                return;
            }

            // In a multiplayer game the manager learns whether this play came from the timer,
            // through autoPlaying.
            if (StateGameManager.getInstance().isMultiplayer()) {

                GoogleGameManager.getInstance().checkConsecutiveSkippedTurns(autoPlaying);

            }

            // Set before the card animation starts, so a second tap, or the timer finishing
            // meanwhile, returns at the busy check.
            animationRunning = true;

            // Disabling the hand also cancels turnTimer and hides the countdown in a started
            // multiplayer match.
            setClickableCardViewsBottomPlayer(false);

            // The played card loses its listener; only arrangeTableCards registers it again.
            view.setOnClickListener(null);

            if (turnPromptToast != null) turnPromptToast.cancel();

            if (resumeToast != null) resumeToast.cancel();

            // A view that is not a PlayingCardView throws ClassCastException here, which the catch
            // below logs.
            PlayingCardView cardView = ((PlayingCardView) view);

            cardView.getTurnoDiGioco();

            // The pulse animation ends by handing the card's seed and symbol to
            // MainActivity.setPlayerPositions.
            animateBottomCardPostSelection(cardView);


        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment onClick: " + ex.toString());
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.logInfo("BoardGameFragment onCreateView cambioDiDensita inizio");


        final View currentView = inflater.inflate(R.layout.fragment_board_game, container, false);

        try {

            // Both hands have three slots, indexed by ordinamentoCarta.
            topPlayerCards = new PlayingCardView[3];
            bottomPlayerCards = new PlayingCardView[3];



            userTurnIndicator = currentView.findViewById(R.id.segnalatoreGiocatoreBottom);
            opponentTurnIndicator = currentView.findViewById(R.id.segnalatoreGiocatoreTop);

            userNameView = (CustomTextView) currentView.findViewById(R.id.nameUserTextView);
            opponentNameView = (CustomTextView) currentView.findViewById(R.id.nameOpponentTextView);



            userInfoLayout = (LinearLayout) currentView.findViewById(R.id.infoUserBoardGameLinearLayout);
            // The dialog is built lazily with mainActivity, which is assigned further down in this
            // method; taps arrive only after it has returned.
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (profileDialog == null) {
                            profileDialog = new InfoPlayerDialog(mainActivity);
                        }

                        // 1 opens the user's profile; the opponent block below passes 0.
                        profileDialog.showPlayer((byte) 1);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            opponentInfoLayout = (LinearLayout) currentView.findViewById(R.id.infoOpponentBoardGameLinearLayout);
            opponentInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (profileDialog == null) {
                            profileDialog = new InfoPlayerDialog(mainActivity);
                        }

                        profileDialog.showPlayer((byte) 0);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            userCountdownView = (CustomTextView) currentView.findViewById(R.id.countdownGiocatoreBottomTextView);
            opponentCountdownView = (CustomTextView) currentView.findViewById(R.id.countdownGiocatoreTopTextView);

            userPhotoView = (ImageView) currentView.findViewById(R.id.photoUserProfileViewBoardGame);
            opponentPhotoView = (ImageView) currentView.findViewById(R.id.photoOpponentProfileViewBoardGame);

            autoPlayCountdownLayout = (LinearLayout) currentView.findViewById(R.id.timerGiocoCartaAutomaticaLinearLayout);
            autoPlayCountdownView = (CustomTextView) currentView.findViewById(R.id.timerGiocoCartaAutomaticaTextView);

            userInfoLayout = (LinearLayout) currentView.findViewById(R.id.infoUserBoardGameLinearLayout);
            opponentInfoLayout = (LinearLayout) currentView.findViewById(R.id.infoOpponentBoardGameLinearLayout);



            userScoreLayout = (LinearLayout) currentView.findViewById(R.id.scoreUserBoardGameLinearLayout);
            // Margins depend on measured sizes, which exist only after the first layout pass, so
            // each placement runs from a global layout listener.
            ViewTreeObserver vto = userScoreLayout.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        try {

                            // The listener removes itself first, so this placement runs once. The
                            // score block is centred in the left strip of width boardOffset: with
                            // boardOffset 200 and a measured width of 80, leftMargin is round(120
                            // / 2.0) = 60. Its top sits at rightBoundary.
                            userScoreLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) userScoreLayout.getLayoutParams()).leftMargin = Math.round((boardOffset - userScoreLayout.getWidth()) / 2.0F);
                            ((RelativeLayout.LayoutParams) userScoreLayout.getLayoutParams()).topMargin = rightBoundary;
                            userScoreLayout.requestLayout();

                            // Without the photo or info views the rest is skipped; the score block
                            // above is placed anyway.
                            if (userPhotoView == null || userInfoLayout == null) return;

                            ((RelativeLayout.LayoutParams) userInfoLayout.getLayoutParams()).topMargin = rightBoundary + 5 + userScoreLayout.getHeight();

                            // Applies the info block's top margin, set just above: 5 pixels below
                            // the score block, that is rightBoundary + 5 + the score block's
                            // height.
                            userInfoLayout.requestLayout();


                            ((RelativeLayout.LayoutParams) userTurnIndicator.getLayoutParams()).width = getPosition(3, 2) - getPosition(3, 0) + cardWidth;
                            ((RelativeLayout.LayoutParams) userTurnIndicator.getLayoutParams()).leftMargin = getPosition(3, 0);
                            // The indicator goes above the bottom hand. If the bottom edge of the
                            // table card, tableBottom, passes aboveHand, the indicator is centred
                            // between the hand top and tableBottom. Otherwise it sits at aboveHand.
                            int tableBottom = getDimension(2, 6) + cardHeight;
                            // aboveHand lies two gaps above the first bottom card. The indicator's
                            // width, set above, spans from the left edge of bottom slot 0 to the
                            // right edge of slot 2: with x positions 100 and 300 and cardWidth 90
                            // it is 290.
                            int aboveHand = getDimension(3, 0) - gap * 2;
                            int indicatorTop = 0;
                            // Example: with the hand top at 800 and gap 10, aboveHand is 780. A
                            // tableBottom of 790 gives (800 - 790) / 2 + 790 = 795, while a
                            // tableBottom of 700 leaves the indicator at 780.
                            if (tableBottom > aboveHand) {
                                indicatorTop = (getDimension(3, 0) - tableBottom) / 2 + tableBottom;
                            } else {
                                indicatorTop = aboveHand;
                            }
                            ((RelativeLayout.LayoutParams) userTurnIndicator.getLayoutParams()).topMargin = indicatorTop;
                            userTurnIndicator.requestLayout();

                            ((RelativeLayout.LayoutParams) userCountdownView.getLayoutParams()).leftMargin = getPosition(3, 2) + cardWidth + gap;
                            ((RelativeLayout.LayoutParams) userCountdownView.getLayoutParams()).topMargin = getDimension(3, 0) - gap * 2;
                            // The countdown sits one gap to the right of bottom slot 2, at the
                            // same height as aboveHand.
                            userCountdownView.requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            androidScoreLayout = (LinearLayout) currentView.findViewById(R.id.scoreAndroidBoardGameLinearLayout);
            vto = androidScoreLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Runs once. The opponent score block is centred in the left strip of
                            // width playerOffset and pinned 5 pixels from the top, with the
                            // opponent info block 10 pixels below its measured height.
                            androidScoreLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) androidScoreLayout.getLayoutParams()).leftMargin = Math.round((playerOffset - androidScoreLayout.getWidth()) / 2.0F);
                            ((RelativeLayout.LayoutParams) androidScoreLayout.getLayoutParams()).topMargin = 5;
                            androidScoreLayout.requestLayout();

                            if (opponentPhotoView == null || opponentInfoLayout == null) return;

                            ((RelativeLayout.LayoutParams) opponentInfoLayout.getLayoutParams()).topMargin = androidScoreLayout.getHeight() + 10;

                            opponentPhotoView.requestLayout();

                            opponentInfoLayout.requestLayout();

                            ((RelativeLayout.LayoutParams) opponentTurnIndicator.getLayoutParams()).width = getPosition(4, 2) - getPosition(4, 0) + boardWidth;
                            ((RelativeLayout.LayoutParams) opponentTurnIndicator.getLayoutParams()).leftMargin = getPosition(4, 0);
                            ((RelativeLayout.LayoutParams) opponentTurnIndicator.getLayoutParams()).topMargin = getDimension(4, 0) + boardHeight + gap;
                            // The opponent indicator spans top slots 0 to 2, using boardWidth as
                            // the card width, and sits one gap below the top hand; the opponent
                            // countdown that follows is level with it, one gap to its right.
                            opponentTurnIndicator.requestLayout();

                            ((RelativeLayout.LayoutParams) opponentCountdownView.getLayoutParams()).leftMargin = getPosition(4, 2) + boardWidth + gap;
                            ((RelativeLayout.LayoutParams) opponentCountdownView.getLayoutParams()).topMargin = getDimension(4, 0) + boardHeight + gap;
                            opponentCountdownView.requestLayout();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            deckSizeLayout = (LinearLayout) currentView.findViewById(R.id.sizeCardInBouquetBoardGameLinearLayout);
            vto = deckSizeLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Runs once. The label is centred vertically on the deck slot: with
                            // deck y 300, boardHeight 150 and label height 30 its top is round(300
                            // + 60) = 360. Its left margin is round((deck x + boardWidth - label
                            // width) / 2.0); deck x 40, boardWidth 100 and width 30 give 55.
                            deckSizeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) deckSizeLayout.getLayoutParams()).leftMargin = Math.round((getPosition(0, -1) + boardWidth - deckSizeLayout.getWidth()) / 2.0F);
                            ((RelativeLayout.LayoutParams) deckSizeLayout.getLayoutParams()).topMargin = Math.round(getDimension(0, -1) + (boardHeight - deckSizeLayout.getHeight()) / 2.0F);

                            deckSizeLayout.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
            }

            // Host cast; arrangeTableCards at the end of this method depends on it.
            mainActivity = ((MainActivity) getActivity());

            userScoreView = (TextView) currentView.findViewById(R.id.scoreUserBoardGameTextView);

            androidScoreView = (TextView) currentView.findViewById(R.id.scoreAndroidBoardGameTextView);

            deckSizeView = (TextView) currentView.findViewById(R.id.sizeCardInBouquetBoardGameTextView);

            opponentLevelLayout = (FrameLayout) currentView.findViewById(R.id.livelloOpponentBoardGameFrameLayout);

            opponentLevelView = (TextView) currentView.findViewById(R.id.livelloOpponentBoardGameTextView);

            userLevelLayout = (FrameLayout) currentView.findViewById(R.id.livelloUserBoardGameFrameLayout);

            userLevelView = (TextView) currentView.findViewById(R.id.livelloUserBoardGameTextView);

            // Read before the first layout, so normally 0. The listener waits until the width
            // differs, meaning the level text has been measured, and only then removes itself;
            // until then it runs on every layout pass.
            final int widthPreLivelloUserProfileView = userLevelLayout.getWidth();
            vto = userLevelLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        try {
                            if (userLevelLayout.getWidth() != widthPreLivelloUserProfileView) {
                                // The badge is centred in a strip of width boardOffset at the
                                // right edge: with screenWidth 1280, boardOffset 200 and width 60,
                                // leftMargin is 1280 - 70 - 60 = 1150, so its centre is at 1180,
                                // the middle of that strip.
                                userLevelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) userLevelLayout.getLayoutParams()).leftMargin = screenWidth - Math.round((boardOffset - userLevelLayout.getWidth()) / 2.0F) - userLevelLayout.getWidth();
                                ((RelativeLayout.LayoutParams) userLevelLayout.getLayoutParams()).topMargin = rightBoundary;
                                userLevelLayout.requestLayout();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final int widthPreLivelloOpponentProfileView = opponentLevelLayout.getWidth();
            vto = opponentLevelLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (opponentLevelLayout.getWidth() != widthPreLivelloOpponentProfileView) {
                                // Same right-strip centring as the user badge, but placed one gap
                                // below the top hand, level with the opponent indicator.
                                opponentLevelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                                ((RelativeLayout.LayoutParams) opponentLevelLayout.getLayoutParams()).leftMargin = screenWidth - Math.round((boardOffset - opponentLevelLayout.getWidth()) / 2.0F) - opponentLevelLayout.getWidth();
                                ((RelativeLayout.LayoutParams) opponentLevelLayout.getLayoutParams()).topMargin = getDimension(4, 0) + boardHeight + gap;
                                opponentLevelLayout.requestLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // The deck style comes from the argument "TIPO_MAZZO_DI_CARTE". Without arguments this
            // throws; the catch below logs it and the rest of the setup is skipped.
            deckType = getArguments().getString("TIPO_MAZZO_DI_CARTE");

            boardLayout = (RelativeLayout) currentView.findViewById(R.id.boardGameRelativeLayout);


            for (int i = 0; i < topPlayerCoveredViews.length; i++) {
                topPlayerCoveredViews[i] = new ImageView(getActivity().getApplicationContext());
                topPlayerCoveredViews[i].setImageBitmap(cardBackBitmap);


                boardLayout.addView(topPlayerCoveredViews[i]);

                ObjectAnimator animX = ObjectAnimator.ofFloat(topPlayerCoveredViews[i], "X", getPosition(4, i));
                ObjectAnimator animY = ObjectAnimator.ofFloat(topPlayerCoveredViews[i], "Y", getDimension(4, i));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                final byte j = (byte) i;

                ViewTreeObserver vto1 = topPlayerCoveredViews[i].getViewTreeObserver();
                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {

                                topPlayerCoveredViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) topPlayerCoveredViews[j].getLayoutParams()).width = cardBackBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) topPlayerCoveredViews[j].getLayoutParams()).height = cardBackBitmap.getHeight();

                                topPlayerCoveredViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                topPlayerCoveredViews[i].setVisibility(View.VISIBLE);
            }


            for (int i = 0; i < bottomPlayerCoveredViews.length; i++) {
                bottomPlayerCoveredViews[i] = new ImageView(getActivity().getApplicationContext());
                bottomPlayerCoveredViews[i].setImageBitmap(cardBackBitmap);


                boardLayout.addView(bottomPlayerCoveredViews[i]);

                ObjectAnimator animX = ObjectAnimator.ofFloat(bottomPlayerCoveredViews[i], "X", getPosition(3, i));
                ObjectAnimator animY = ObjectAnimator.ofFloat(bottomPlayerCoveredViews[i], "Y", getDimension(3, i));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                final byte j = (byte) i;

                ViewTreeObserver vto1 = bottomPlayerCoveredViews[i].getViewTreeObserver();

                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                bottomPlayerCoveredViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) bottomPlayerCoveredViews[j].getLayoutParams()).width = cardBackBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) bottomPlayerCoveredViews[j].getLayoutParams()).height = cardBackBitmap.getHeight();

                                bottomPlayerCoveredViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                bottomPlayerCoveredViews[i].setVisibility(View.INVISIBLE);
            }




            // deckCardViews[1] is added before [0] at the same deck slot, so [0] draws above it.
            // [0] is the card that flies out on each deal, while [1] stays behind as the stack.
            deckCardViews[1] = new ImageView(getActivity().getApplicationContext());
            deckCardViews[1].setImageBitmap(cardBackBitmap);

            boardLayout.addView(deckCardViews[1]);

            ObjectAnimator animX = ObjectAnimator.ofFloat(deckCardViews[1], "X", getPosition(0, -1));
            ObjectAnimator animY = ObjectAnimator.ofFloat(deckCardViews[1], "Y", getDimension(0, -1));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(0);
            animatorSet.playTogether(animX, animY);

            animatorSet.start();

            ViewTreeObserver vto1 = deckCardViews[1].getViewTreeObserver();
            if (vto1.isAlive()) {

                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {

                            deckCardViews[1].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) deckCardViews[1].getLayoutParams()).width = cardBackBitmap.getWidth();
                            ((RelativeLayout.LayoutParams) deckCardViews[1].getLayoutParams()).height = cardBackBitmap.getHeight();

                            deckCardViews[1].requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            deckCardViews[1].setVisibility(View.VISIBLE);

            deckCardViews[0] = new ImageView(getActivity().getApplicationContext());
            deckCardViews[0].setImageBitmap(cardBackBitmap);

            boardLayout.addView(deckCardViews[0]);

            animX = ObjectAnimator.ofFloat(deckCardViews[0], "X", getPosition(0, -1));
            animY = ObjectAnimator.ofFloat(deckCardViews[0], "Y", getDimension(0, -1));
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(0);
            animatorSet.playTogether(animX, animY);

            animatorSet.start();

            vto1 = deckCardViews[0].getViewTreeObserver();
            if (vto1.isAlive()) {

                vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            deckCardViews[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) deckCardViews[0].getLayoutParams()).width = cardBackBitmap.getWidth();
                            ((RelativeLayout.LayoutParams) deckCardViews[0].getLayoutParams()).height = cardBackBitmap.getHeight();

                            deckCardViews[0].requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            deckCardViews[0].setVisibility(View.VISIBLE);


            // deckCardViews[2] goes to its own slot (1,-1); animateTrumpInDeck later puts the
            // elnetia card's face on it.
            deckCardViews[2] = new ImageView(getActivity().getApplicationContext());
            deckCardViews[2].setImageBitmap(cardBackBitmap);

            boardLayout.addView(deckCardViews[2]);

            animX = ObjectAnimator.ofFloat(deckCardViews[2], "X", getPosition(1, -1));
            animY = ObjectAnimator.ofFloat(deckCardViews[2], "Y", getDimension(1, -1));
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.setDuration(0);
            animatorSet2.playTogether(animX, animY);

            animatorSet2.start();

            ViewTreeObserver vto2 = deckCardViews[2].getViewTreeObserver();
            if (vto2.isAlive()) {

                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            deckCardViews[2].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) deckCardViews[2].getLayoutParams()).width = cardBackBitmap.getWidth();
                            ((RelativeLayout.LayoutParams) deckCardViews[2].getLayoutParams()).height = cardBackBitmap.getHeight();

                            deckCardViews[2].requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            deckCardViews[2].setVisibility(View.VISIBLE);


            // Builds the 40 card faces, ten symbols for each of four suits. Seeds 100, 99, 98 and
            // 115 are the char values 'd', 'c', 'b' and 's' that getCardView matches, and index i
            // holds symbol i + 1. All start invisible until arrangeTableCards places them.
            for (byte i = 0; i < denariCardViews.length; i++) {
                final Bitmap denariBitmap = BitmapManager.getCardBitmap((byte) 100, (byte) (i + 1), deckType);

                denariCardViews[i] = new PlayingCardView(getActivity().getApplicationContext(), (byte) 100, (byte) (i + 1), denariBitmap);

                boardLayout.addView(denariCardViews[i]);

                denariCardViews[i].setVisibility(View.INVISIBLE);

                final byte j = i;
                // Each face is sized to its own bitmap after layout; a null bitmap throws inside
                // the listener, where it is only logged.
                vto1 = denariCardViews[i].getViewTreeObserver();
                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                denariCardViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) denariCardViews[j].getLayoutParams()).width = denariBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) denariCardViews[j].getLayoutParams()).height = denariBitmap.getHeight();

                                denariCardViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                final Bitmap coppeBitmap = BitmapManager.getCardBitmap((byte) 99, (byte) (i + 1), deckType);

                coppeCardViews[i] = new PlayingCardView(getActivity().getApplicationContext(), (byte) 99, (byte) (i + 1), coppeBitmap);

                boardLayout.addView(coppeCardViews[i]);

                coppeCardViews[i].setVisibility(View.INVISIBLE);

                vto1 = coppeCardViews[i].getViewTreeObserver();
                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                coppeCardViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) coppeCardViews[j].getLayoutParams()).width = coppeBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) coppeCardViews[j].getLayoutParams()).height = coppeBitmap.getHeight();

                                coppeCardViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                final Bitmap bastoniBitmap = BitmapManager.getCardBitmap((byte) 98, (byte) (i + 1), deckType);

                bastoniCardViews[i] = new PlayingCardView(getActivity().getApplicationContext(), (byte) 98, (byte) (i + 1), bastoniBitmap);

                boardLayout.addView(bastoniCardViews[i]);

                bastoniCardViews[i].setVisibility(View.INVISIBLE);

                vto1 = bastoniCardViews[i].getViewTreeObserver();
                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                bastoniCardViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) bastoniCardViews[j].getLayoutParams()).width = bastoniBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) bastoniCardViews[j].getLayoutParams()).height = bastoniBitmap.getHeight();

                                bastoniCardViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                final Bitmap spadeBitmap = BitmapManager.getCardBitmap((byte) 115, (byte) (i + 1), deckType);

                spadeCardViews[i] = new PlayingCardView(getActivity().getApplicationContext(), (byte) 115, (byte) (i + 1), spadeBitmap);

                boardLayout.addView(spadeCardViews[i]);

                spadeCardViews[i].setVisibility(View.INVISIBLE);

                vto1 = spadeCardViews[i].getViewTreeObserver();
                if (vto1.isAlive()) {

                    vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                spadeCardViews[j].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) spadeCardViews[j].getLayoutParams()).width = spadeBitmap.getWidth();
                                ((RelativeLayout.LayoutParams) spadeCardViews[j].getLayoutParams()).height = spadeBitmap.getHeight();

                                spadeCardViews[j].requestLayout();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }

            // Where the auto-play countdown's bottom edge will sit: rightBoundary minus margin.
            final int countdownBottom = rightBoundary - margin;

            vto = autoPlayCountdownLayout.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Centred horizontally and raised by its own height: with screenWidth
                            // 1280 and width 200 the left margin is 540, and with countdownBottom
                            // 600 and height 80 the top margin is 520.
                            autoPlayCountdownLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((RelativeLayout.LayoutParams) autoPlayCountdownLayout.getLayoutParams()).leftMargin = (screenWidth - autoPlayCountdownLayout.getWidth()) / 2;
                            ((RelativeLayout.LayoutParams) autoPlayCountdownLayout.getLayoutParams()).topMargin = countdownBottom - autoPlayCountdownLayout.getHeight();

                            autoPlayCountdownLayout.requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            gameModeView = (CustomTextView) currentView.findViewById(R.id.modalitaDiGiocoCustomTextView);

            // Same wait-for-a-new-width pattern as the level badges.
            final int widthPreModalitaDiGioco = gameModeView.getWidth();
            vto = gameModeView.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (gameModeView.getWidth() != widthPreModalitaDiGioco) {
                                // The mode label goes to the right with a gap as wide as its own
                                // height, level with slot (0,0), then turns -90 degrees at once
                                // about its top-right corner. The pivot must be set before the
                                // rotation starts.
                                gameModeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                                ((RelativeLayout.LayoutParams) gameModeView.getLayoutParams()).leftMargin = screenWidth - gameModeView.getWidth() - gameModeView.getHeight();
                                ((RelativeLayout.LayoutParams) gameModeView.getLayoutParams()).topMargin = getDimension(0, 0);

                                gameModeView.requestLayout();

                                gameModeView.setPivotX(gameModeView.getWidth());
                                gameModeView.setPivotY(0);
                                ObjectAnimator animatedRotation = ObjectAnimator.ofFloat(gameModeView, "rotation", -90f);
                                animatedRotation.setDuration(0);
                                animatedRotation.start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            waitingSpotView = (CustomTextView) currentView.findViewById(R.id.attendereSpotCustomTextView);

            final int widthPreAttendereSpot = waitingSpotView.getWidth();
            vto = waitingSpotView.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            DebugLog.logInfo("BoardGameFragment onCreate widthPreAttendereSpot: " + widthPreAttendereSpot);
                            DebugLog.logInfo("BoardGameFragment onCreate attendereSpotCustomTextView.getWidth(): " + waitingSpotView.getWidth());
                            // Centred on the screen once measured: a 400 by 100 label on a 1280 by
                            // 720 screen gets margins 440 and 310.
                            if (waitingSpotView.getWidth() != widthPreAttendereSpot) {
                                waitingSpotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                                ((RelativeLayout.LayoutParams) waitingSpotView.getLayoutParams()).leftMargin = (screenWidth - waitingSpotView.getWidth()) / 2;
                                ((RelativeLayout.LayoutParams) waitingSpotView.getLayoutParams()).topMargin = (screenHeight - waitingSpotView.getHeight()) / 2;

                                waitingSpotView.requestLayout();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // A 10-second countdown ticking once a second. In a started multiplayer match it shows
            // the remaining seconds once under 6 remain and, when it runs out, plays the first
            // bottom card still in play as if it had been tapped.
            turnTimer = new CountDownTimer(10000, 1000) {

                @Override
                public void onFinish() {

                    try {
                        // Shows zero and hides the countdown first; outside a started multiplayer
                        // match nothing is played.
                        autoPlayCountdownView.setText(" 0");
                        autoPlayCountdownLayout.setVisibility(View.INVISIBLE);

                        autoPlayCountdownView.requestLayout();

                        if (!StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) {
                            return;
                        }

                        if (bottomPlayerCards == null) return;

                        // Set before onClick, which passes it to GoogleGameManager;
                        // animateBottomCardPostSelection and every tick reset it.
                        autoPlaying = true;

                        DebugLog.logInfo("BoardGameFragment selezioneAutomaticaDellaCarta onFinish");

                        // Plays the lowest slot whose card is still in play: with slot 0 already
                        // played and slot 1 in play, slot 1 goes. A direct onClick call works even
                        // though the card is not clickable, but it still returns early if an
                        // animation is running.
                        for (byte i = 0; i < bottomPlayerCards.length; i++) {
                            if (bottomPlayerCards[i] == null) continue;

                            if (bottomPlayerCards[i].isGameIn() == false) {
                                continue;
                            }

                            DebugLog.logInfo("BoardGameFragment selezioneAutomaticaDellaCarta onFinish index: " + i);

                            onClick(bottomPlayerCards[i]);
                            return;
                        }

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                }

                @Override
                public void onTick(long time) {
                    try {

                        // Every tick clears autoPlaying, so it is true only after onFinish.
                        autoPlaying = false;

                        // The count appears only once under 6000 ms remain: with 5990 ms left the
                        // text is " 5" by integer division, and earlier ticks keep it hidden.
                        // Bringing it to the front keeps it above the card views.
                        if (time < 6000 && StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) {
                            autoPlayCountdownView.setText(" " + time / 1000);
                            autoPlayCountdownLayout.setVisibility(View.VISIBLE);
                            boardLayout.bringChildToFront(autoPlayCountdownLayout);

                        } else {

                            autoPlayCountdownLayout.setVisibility(View.INVISIBLE);

                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            DebugLog.logInfo("BoardGameFragment onCreateView cambioDiDensita fine");

            // Runs once every view exists; the layout listeners above fire later, on the first
            // layout pass.
            arrangeTableCards();

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment onCreateView: " + ex.toString());
            ex.printStackTrace();
        }

        return currentView;
    }

    @Override
    public void onDestroyView() {

        // Cancelled before the views are removed, so no countdown keeps running against a cleared
        // board.
        cancelTimers();

        if (boardLayout != null) boardLayout.removeAllViews();

        super.onDestroyView();
    }

    /**
     * Moves both played cards together to the pile slot of the side given by the top card's
     * position, then scores them once both moves end. In a started multiplayer match the player
     * countdown stops first. Without both cards it only clears animationRunning.
     */
    public void animateBankCardToPlayer(final MainActivity.TableCards tableCards) {
        DebugLog.logInfo("BoardGameFragment animazioneCartaDalBancoAlGiocatore 1");
        try {
            animationRunning = true;

            if (StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) {
                if (mainActivity != null) mainActivity.stopPlayerTimeCountdown();
            }

            if (tableCards == null || tableCards.getTopCardPlayed() == null || tableCards.getBottomCardPlayed() == null) {
                animationRunning = false;
                return;
            }

            // posizione 0 sends both cards to slot 6 and 1 to slot 7; any other value leaves the
            // target at 0,0. It is captured once, so both end callbacks score for the same side.
            final byte posizione = tableCards.getTopCardPlayed().getPosition();
            int finaleX = 0;
            int finaleY = 0;

            // Two moves, one per card; decrementDealAnimationCounter acts only when both have
            // ended.
            pendingAnimationCount = 2;

            switch (posizione) {

                case 0:
                    finaleX = getPosition(6, -1);
                    finaleY = getDimension(6, -1);
                    break;
                case 1:
                    finaleX = getPosition(7, -1);
                    finaleY = getDimension(7, -1);
                    break;
                default:
                    break;
            }

            PlayingCardView playerCardView;
            for (byte i = 0; i < 2; i++) {
                if (i == 0) {
                    playerCardView = tableCards.getTopCardPlayed();
                } else {
                    playerCardView = tableCards.getBottomCardPlayed();
                }

                final PlayingCardView movingCard = playerCardView;

                // Brought to the front so each card passes over the hands and the deck during the
                // move.
                boardLayout.bringChildToFront(playerCardView);

                ObjectAnimator animX = ObjectAnimator.ofFloat(playerCardView, "X", finaleX);
                ObjectAnimator animY = ObjectAnimator.ofFloat(playerCardView, "Y", finaleY);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(animationTimings.getMoveDuration());
                animatorSet.playTogether(animX, animY);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                        try {
                            setOccupato(true);

                            // Sends 18 to the listener only for the moving card whose positionInit
                            // is 1.
                            if (movingCard != null && movingCard.getPositionInit() == 1 && gameListener != null) {
                                gameListener.onIndexSelected(18);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        try {
                            // The card leaves play before the counter drops, so the auto-play
                            // timer skips it from now on and arrangeTableCards sends it to a pile.
                            movingCard.setGameIn(false);
                            decrementDealAnimationCounter(posizione, tableCards);
                            setOccupato(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animatorSet.start();

            }
        } catch (Exception ex) {
            animationRunning = false;
            Log.d("Elnetia", "Exception BoardGameFragment animazioneCartaDalBancoAlGiocatore: " + ex.toString());
            ex.printStackTrace();
        }
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment cancels cardAnimationTimer and both toasts.
        if (hidden) {
            if (cardAnimationTimer != null) cardAnimationTimer.cancel();
            if (turnPromptToast != null) turnPromptToast.cancel();

            if (resumeToast != null) resumeToast.cancel();
        }
        super.onHiddenChanged(hidden);
    }

    private synchronized void dealCardAnimation(boolean animationToShowCardTop, final ImageView cardCoveredView, final PlayingCardView cardRevealedView, final MainActivity.TableCards tableCards) {
        try {
            DebugLog.logInfo("BoardGameFragment dealCardAnimationListener toMiddleAnimation: " + animationToShowCardTop);
            if (animationToShowCardTop) {

                // The face is fetched again from BitmapManager for the current deckType.
                cardCoveredView.setImageBitmap(BitmapManager.getCardBitmap(cardRevealedView.getSeed(), cardRevealedView.getSymbol(), deckType));

                ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(cardCoveredView, "scaleX", 0f, 1f);
                flipAnimator.setDuration(animationTimings.getFlipDuration());

                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {
                            setOccupato(true);

                            if (gameListener != null)
                                gameListener.onIndexSelected(10);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            dealCardAnimation(false, cardCoveredView, cardRevealedView, tableCards);
                            setOccupato(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                flipAnimator.start();
            } else {
                cardCoveredView.setVisibility(View.GONE);
                cardCoveredView.setImageBitmap(cardBackBitmap);

                cardRevealedView.setVisibility(View.VISIBLE);

                boardLayout.bringChildToFront(cardRevealedView);

                // The revealed card is already at its slot, where animateCardFromDeck parked it
                // invisibly.
                dealCardsFromDeck(tableCards);

            }
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment dealCardAnimationListener: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Second half of turning the trump slot face down when it goes to the top player. With true it
     * puts the card back on deckCardViews[2], which animateFlipTrumpCard has squeezed to zero
     * width, and widens it; its end calls this again with false, which brings the view to the
     * front and sends it to the top hand.
     */
    private synchronized void dealTrumpCardAnimation(boolean animationToShowCardTop, final MainActivity.TableCards tableCards) {
        try {
            if (animationToShowCardTop) {

                // The back replaces the trump face drawn by animateTrumpInDeck, so the card
                // appears face down as the view widens.
                deckCardViews[2].setImageBitmap(cardBackBitmap);

                ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(deckCardViews[2], "scaleX", 0f, 1f);
                flipAnimator.setDuration(animationTimings.getFlipDuration());

                flipAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        try {
                            setOccupato(true);

                            if (gameListener != null)
                                gameListener.onIndexSelected(10);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            dealTrumpCardAnimation(false, tableCards);
                            setOccupato(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                flipAnimator.start();
            } else {
                deckCardViews[2].setVisibility(View.VISIBLE);
                deckCardViews[2].setImageBitmap(cardBackBitmap);

                boardLayout.bringChildToFront(deckCardViews[2]);

                animateTrumpCardToTopPlayer(tableCards);

            }
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment dealCartaDiElnetiaAnimationListener: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Counts down the two pile moves of animateBankCardToPlayer. On the second it shows the new
     * score of the side that took the cards, vibrates once past the threshold and calls
     * nextCardToPlay. A call with the counter already at 0 only clears animationRunning.
     */
    private synchronized void decrementDealAnimationCounter(byte playerPosition, MainActivity.TableCards tableCards) {
        try {
            if (tableCards == null) {
                animationRunning = false;
                return;
            }


            if (pendingAnimationCount > 0) {

                pendingAnimationCount -= 1;

                if (pendingAnimationCount == 0) {

                    // Sum of the two cards' strengths, each counted as 0 when negative: strengths
                    // 11 and -1 give 11. With either card missing the sum is 0. The score text
                    // changes only when the sum is positive, and the value shown comes from
                    // gameState, not from this sum.
                    int punti = tableCards.getTopCardPlayed() == null || tableCards.getBottomCardPlayed() == null ? 0 : ((CardStrength.getCardStrength(tableCards.getTopCardPlayed().getSymbol()) > 0 ? CardStrength.getCardStrength(tableCards.getTopCardPlayed().getSymbol()) : 0) + (CardStrength.getCardStrength(tableCards.getBottomCardPlayed().getSymbol()) > 0 ? CardStrength.getCardStrength(tableCards.getBottomCardPlayed().getSymbol()) : 0));

                    if (punti > 0) {
                        // Top card position 0 updates the android score; any other value updates
                        // the user score.
                        if (tableCards.getTopCardPlayed().getPosition() == 0) {
                            androidScoreView.setText("" + gameState.getIntValue("score_score_android"));

                            // Vibrates for 500 ms only when the setting is on, the activity is
                            // resumed or mainActivity is null, and the fragment is attached.
                            if (scoreVibrationPending && gameState.getIntValue("score_score_android").intValue() > SCORE_THRESHOLD_FOR_VIBRATE) {

                                if (SettingsActivity.vibration) {

                                    if ((mainActivity == null || mainActivity.isActivityResumed()) && getActivity() != null) {
                                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vibrator != null)
                                            vibrator.vibrate(500);
                                    }
                                }

                                // Cleared even when nothing vibrated, so the flag stays off until
                                // arrangeTableCards runs again.
                                scoreVibrationPending = false;
                            }
                        } else {
                            userScoreView.setText("" + gameState.getIntValue("score_score_user"));
                            if (scoreVibrationPending && gameState.getIntValue("score_score_user").intValue() > SCORE_THRESHOLD_FOR_VIBRATE) {

                                if (SettingsActivity.vibration) {

                                    if ((mainActivity == null || mainActivity.isActivityResumed()) && getActivity() != null) {
                                        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                        if (vibrator != null) vibrator.vibrate(500);
                                    }
                                }

                                scoreVibrationPending = false;
                            }
                        }
                    }

                    // Dealing for the next round starts from here.
                    nextCardToPlay(tableCards);

                }
            } else {
                animationRunning = false;
            }

        } catch (Exception ex) {
            animationRunning = false;
            Log.d("Elnetia", "Exception BoardGameFragment decrementaContatoreAnimazioneCarteDalBancoAlGiocatore: " + ex.toString());
            ex.printStackTrace();
        }
    }


    /**
     * Moves the card just played by the side in turn to its table row: turn 0 takes the top card,
     * any other value the bottom card. Both rows share the x of getPosition(2, -1) and differ in y
     * by turn. BoardGameCardAnimationListener receives this fragment, the card, the table cards
     * and the turn to handle the end.
     */
    public void animateCardSelectedByPlayer(MainActivity.TableCards tableCards) {
        try {
            DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore");

            animationRunning = true;

            PlayingCardView cardSelected = null;
            byte playerTurn = tableCards.getPlayerTurn();

            if (playerTurn == 0) {
                cardSelected = tableCards.getTopCardPlayed();
            } else {
                cardSelected = tableCards.getBottomCardPlayed();
            }

            if (cardSelected == null) {
                DebugLog.logInfo("BoardGameFragment animazioneCartaSelezionataDalGiocatore cardSelected == null? " + (cardSelected == null));
                animationRunning = false;
                return;
            }

            // Made visible first, because the deal code parks the top player's next card invisibly
            // at slot 5.
            cardSelected.setVisibility(View.VISIBLE);

            boardLayout.bringChildToFront(cardSelected);

            final int finaleX = getPosition(2, -1);
            final int finaleY = getDimension(2, playerTurn);

            ObjectAnimator animX = ObjectAnimator.ofFloat(cardSelected, "X", finaleX);
            ObjectAnimator animY = ObjectAnimator.ofFloat(cardSelected, "Y", finaleY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getMoveDuration());
            animatorSet.playTogether(animX, animY);

            animatorSet.addListener(new BoardGameCardAnimationListener(this, cardSelected, tableCards, playerTurn));
            animatorSet.start();

        } catch (Exception ex) {
            animationRunning = false;
            Log.e("Elnetia", "Exception BoardGameFragment animazioneCartaSelezionataDalGiocatore: " + ex.toString());
            ex.printStackTrace();
        }
    }

    public void animatePlayerCards(byte posizioneGiocatoreAttuale, boolean carteSelezionateDaGiocatoreUmano, final MainActivity.TableCards tableCards) {
        try {
            animationRunning = true;

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore posizioneGiocatore: " + CardNames.getSideName(posizioneGiocatoreAttuale));
            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare: " + carteSelezionateDaGiocatoreUmano);

            // The auto-play countdown is hidden at the start of every turn.
            if (autoPlayCountdownLayout != null) autoPlayCountdownLayout.setVisibility(View.INVISIBLE);

            // A bottom card chosen by the human has already pulsed through onClick, so only the
            // follow-up runs.
            if (carteSelezionateDaGiocatoreUmano) {

                nextCardToPlay(tableCards);
                return;

            }

            // Position 1 is the bottom player's turn: pulse the hand and enable it.
            if (posizioneGiocatoreAttuale == 1) {
                if (carteSelezionateDaGiocatoreUmano) {
                    animationRunning = false;
                } else {
                    animateBottomCardsPreSelection();
                }

                return;
            }


            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore topCarteCoperteImageViewList == null ? " + (topPlayerCoveredViews == null));
            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore cardViewToPlay.getTopCardViewPlayed() == null ? " + (tableCards.getTopCardPlayed() == null));
            if (tableCards.getTopCardPlayed() != null) {

                DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore cardViewToPlay.getTopCardViewPlayed().getOrdinamentoCarta() ? " + tableCards.getTopCardPlayed().getOrdinamentoCarta());
            }

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore topCarteCoperteImageViewList.length != 3 " + (topPlayerCoveredViews.length != 3));
            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore topCarteCoperteImageViewList.length: " + topPlayerCoveredViews.length);
            if (topPlayerCoveredViews == null || tableCards == null || tableCards.getTopCardPlayed() == null || tableCards.getTopCardPlayed().getOrdinamentoCarta() < 0 || tableCards.getTopCardPlayed().getOrdinamentoCarta() > 2 || topPlayerCoveredViews.length != 3 || topPlayerCoveredViews[tableCards.getTopCardPlayed().getOrdinamentoCarta()] == null) {
                animationRunning = false;
                setClickableCardViews((byte) 0, true);
                return;
            }

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare: " + carteSelezionateDaGiocatoreUmano);

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare ok");

            setClickableCardViews((byte) 0, false);

            ImageView cartaDaAnimare = topPlayerCoveredViews[tableCards.getTopCardPlayed().getOrdinamentoCarta()];

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare ok cartaDaAnimare != null " + (cartaDaAnimare != null));

            ObjectAnimator animX = ObjectAnimator.ofFloat(cartaDaAnimare, "X", getPosition(5, tableCards.getTopCardPlayed().getOrdinamentoCarta()));
            ObjectAnimator animY = ObjectAnimator.ofFloat(cartaDaAnimare, "Y", getDimension(5, tableCards.getTopCardPlayed().getOrdinamentoCarta()));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getDealDuration());
            animatorSet.playTogether(animX, animY);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setOccupato(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {
                        DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatore postSelezioneCartaDaGiocare ok onAnimationEnd");

                        if (topPlayerCoveredViews != null) {
                            if (tableCards != null && tableCards.getTopCardPlayed() != null && tableCards.getTopCardPlayed().getOrdinamentoCarta() >= 0 && tableCards.getTopCardPlayed().getOrdinamentoCarta() < topPlayerCoveredViews.length) {
                                topPlayerCoveredViews[tableCards.getTopCardPlayed().getOrdinamentoCarta()].setVisibility(View.INVISIBLE);

                                ObjectAnimator animX = ObjectAnimator.ofFloat(topPlayerCoveredViews[tableCards.getTopCardPlayed().getOrdinamentoCarta()], "X", getPosition(4, tableCards.getTopCardPlayed().getOrdinamentoCarta()));
                                ObjectAnimator animY = ObjectAnimator.ofFloat(topPlayerCoveredViews[tableCards.getTopCardPlayed().getOrdinamentoCarta()], "Y", getDimension(4, tableCards.getTopCardPlayed().getOrdinamentoCarta()));
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.setDuration(0);
                                animatorSet.playTogether(animX, animY);
                                animatorSet.start();

                            }
                        }

                        animateCardSelectedByPlayer(tableCards);
                        setOccupato(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            animationRunning = false;
            Log.e("Elnetia", "Exception BoardGameFragment animazioneCarteGiocatore: " + ex.toString());
            ex.printStackTrace();
        }
    }

    public void setDeckType(String deck) {
        try {
            if (deck == null || deck.trim().equals("")
                    || deck.trim().equals(deckType)) return;

            deckType = deck.trim();


            // Same wait-for-a-new-width placement as in onCreateView; if the width never changes,
            // the listener stays registered.
            final int widthPreLivelloUserProfileView = userLevelLayout.getWidth();

            ViewTreeObserver vto = userLevelLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (userLevelLayout.getWidth() != widthPreLivelloUserProfileView) {
                                userLevelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                                ((RelativeLayout.LayoutParams) userLevelLayout.getLayoutParams()).leftMargin = screenWidth - Math.round((boardOffset - userLevelLayout.getWidth()) / 2.0F) - userLevelLayout.getWidth();
                                ((RelativeLayout.LayoutParams) userLevelLayout.getLayoutParams()).topMargin = rightBoundary;
                                userLevelLayout.requestLayout();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final int widthPreLivelloOpponentProfileView = opponentLevelLayout.getWidth();
            vto = opponentLevelLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (opponentLevelLayout.getWidth() != widthPreLivelloOpponentProfileView) {
                                opponentLevelLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) opponentLevelLayout.getLayoutParams()).leftMargin = screenWidth - Math.round((boardOffset - opponentLevelLayout.getWidth()) / 2.0F) - opponentLevelLayout.getWidth();
                                ((RelativeLayout.LayoutParams) opponentLevelLayout.getLayoutParams()).topMargin = getDimension(4, 0) + boardHeight + gap;
                                opponentLevelLayout.requestLayout();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            vto = deckSizeLayout.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            deckSizeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                            ((RelativeLayout.LayoutParams) deckSizeLayout.getLayoutParams()).leftMargin = Math.round((getPosition(0, -1) + boardWidth - deckSizeLayout.getWidth()) / 2.0F);
                            ((RelativeLayout.LayoutParams) deckSizeLayout.getLayoutParams()).topMargin = Math.round(getDimension(0, -1) + (boardHeight - deckSizeLayout.getHeight()) / 2.0F);
                            deckSizeLayout.requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            // The views are already attached, so their layout params exist and can be sized
            // directly, without a layout listener.
            for (byte i = 0; i < topPlayerCoveredViews.length; i++) {
                topPlayerCoveredViews[i].setImageBitmap(cardBackBitmap);
                final byte j = i;

                ObjectAnimator animX = ObjectAnimator.ofFloat(topPlayerCoveredViews[i], "X", getPosition(4, j));
                ObjectAnimator animY = ObjectAnimator.ofFloat(topPlayerCoveredViews[i], "Y", getDimension(4, j));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                ((RelativeLayout.LayoutParams) topPlayerCoveredViews[i].getLayoutParams()).width = cardBackBitmap.getWidth();
                ((RelativeLayout.LayoutParams) topPlayerCoveredViews[i].getLayoutParams()).height = cardBackBitmap.getHeight();

                topPlayerCoveredViews[i].requestLayout();

            }

            for (byte i = 0; i < bottomPlayerCoveredViews.length; i++) {
                bottomPlayerCoveredViews[i].setImageBitmap(cardBackBitmap);
                final byte j = i;

                ObjectAnimator animX = ObjectAnimator.ofFloat(bottomPlayerCoveredViews[i], "X", getPosition(3, j));
                ObjectAnimator animY = ObjectAnimator.ofFloat(bottomPlayerCoveredViews[i], "Y", getDimension(3, j));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                ((RelativeLayout.LayoutParams) bottomPlayerCoveredViews[i].getLayoutParams()).width = cardBackBitmap.getWidth();
                ((RelativeLayout.LayoutParams) bottomPlayerCoveredViews[i].getLayoutParams()).height = cardBackBitmap.getHeight();

                bottomPlayerCoveredViews[i].requestLayout();
            }


            // Indices 0 and 1 go back to the deck slot and 2 to the trump slot (1,-1). Only image,
            // position and size are reset here; any rotation on the trump slot stays as it was.
            for (byte i = 0; i < deckCardViews.length; i++) {
                deckCardViews[i].setImageBitmap(cardBackBitmap);
                final byte j = i;

                int x = 0;
                int y = 0;

                switch (j) {

                    case 0:
                        x = getPosition(0, -1);
                        y = getDimension(0, -1);

                        break;

                    case 1:
                        x = getPosition(0, -1);
                        y = getDimension(0, -1);

                        break;

                    case 2:
                        x = getPosition(1, -1);
                        y = getDimension(1, -1);

                        break;
                    default:
                        break;
                }


                ObjectAnimator animX = ObjectAnimator.ofFloat(deckCardViews[i], "X", x);
                ObjectAnimator animY = ObjectAnimator.ofFloat(deckCardViews[i], "Y", y);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                ((RelativeLayout.LayoutParams) deckCardViews[i].getLayoutParams()).width = cardBackBitmap.getWidth();
                ((RelativeLayout.LayoutParams) deckCardViews[i].getLayoutParams()).height = cardBackBitmap.getHeight();

                deckCardViews[i].requestLayout();

            }

            // Each face is reloaded for the new deckType and resized to its bitmap; all stay
            // hidden until arrangeTableCards shows them.
            for (byte i = 0; i < denariCardViews.length; i++) {
                byte symbol = (byte) (i + 1);
                Bitmap cardBitmap = BitmapManager.getCardBitmap((byte) 100, symbol, deckType);

                denariCardViews[i].setImageBitmap(cardBitmap);
                denariCardViews[i].setVisibility(View.INVISIBLE);

                ((RelativeLayout.LayoutParams) denariCardViews[i].getLayoutParams()).width = cardBitmap.getWidth();
                ((RelativeLayout.LayoutParams) denariCardViews[i].getLayoutParams()).height = cardBitmap.getHeight();

                denariCardViews[i].requestLayout();

                cardBitmap = BitmapManager.getCardBitmap((byte) 99, symbol, deckType);

                coppeCardViews[i].setImageBitmap(cardBitmap);
                coppeCardViews[i].setVisibility(View.INVISIBLE);

                ((RelativeLayout.LayoutParams) coppeCardViews[i].getLayoutParams()).width = cardBitmap.getWidth();
                ((RelativeLayout.LayoutParams) coppeCardViews[i].getLayoutParams()).height = cardBitmap.getHeight();

                coppeCardViews[i].requestLayout();

                cardBitmap = BitmapManager.getCardBitmap((byte) 98, symbol, deckType);

                bastoniCardViews[i].setImageBitmap(cardBitmap);
                bastoniCardViews[i].setVisibility(View.INVISIBLE);

                ((RelativeLayout.LayoutParams) bastoniCardViews[i].getLayoutParams()).width = cardBitmap.getWidth();
                ((RelativeLayout.LayoutParams) bastoniCardViews[i].getLayoutParams()).height = cardBitmap.getHeight();

                bastoniCardViews[i].requestLayout();

                cardBitmap = BitmapManager.getCardBitmap((byte) 115, symbol, deckType);

                spadeCardViews[i].setImageBitmap(cardBitmap);
                spadeCardViews[i].setVisibility(View.INVISIBLE);

                ((RelativeLayout.LayoutParams) spadeCardViews[i].getLayoutParams()).width = cardBitmap.getWidth();
                ((RelativeLayout.LayoutParams) spadeCardViews[i].getLayoutParams()).height = cardBitmap.getHeight();

                spadeCardViews[i].requestLayout();

            }

            // Same countdown placement as in onCreateView.
            final int countdownBottom = rightBoundary - margin;

            ViewTreeObserver vto2 = autoPlayCountdownLayout.getViewTreeObserver();
            if (vto2.isAlive()) {
                vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            autoPlayCountdownLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);


                            ((RelativeLayout.LayoutParams) autoPlayCountdownLayout.getLayoutParams()).leftMargin = (screenWidth - autoPlayCountdownLayout.getWidth()) / 2;
                            ((RelativeLayout.LayoutParams) autoPlayCountdownLayout.getLayoutParams()).topMargin = countdownBottom - autoPlayCountdownLayout.getHeight();
                            autoPlayCountdownLayout.requestLayout();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final int widthPreModalitaDiGioco = gameModeView.getWidth();
            vto = gameModeView.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            if (gameModeView.getWidth() != widthPreModalitaDiGioco) {
                                gameModeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) gameModeView.getLayoutParams()).leftMargin = screenWidth - gameModeView.getWidth() - gameModeView.getHeight();
                                ((RelativeLayout.LayoutParams) gameModeView.getLayoutParams()).topMargin = getDimension(0, 0);

                                gameModeView.requestLayout();

                                gameModeView.setPivotX(gameModeView.getWidth());
                                gameModeView.setPivotY(0);
                                ObjectAnimator animatedRotation = ObjectAnimator.ofFloat(gameModeView, "rotation", -90f);
                                animatedRotation.setDuration(0);
                                animatedRotation.start();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            final int widthPreAttendereSpot = waitingSpotView.getWidth();
            vto = waitingSpotView.getViewTreeObserver();
            if (vto.isAlive()) {

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            DebugLog.logInfo("BoardGameFragment onCreate widthPreAttendereSpot: " + widthPreAttendereSpot);
                            DebugLog.logInfo("BoardGameFragment onCreate attendereSpotCustomTextView.getWidth(): " + waitingSpotView.getWidth());
                            if (waitingSpotView.getWidth() != widthPreAttendereSpot) {
                                waitingSpotView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                ((RelativeLayout.LayoutParams) waitingSpotView.getLayoutParams()).leftMargin = (screenWidth - waitingSpotView.getWidth()) / 2;
                                ((RelativeLayout.LayoutParams) waitingSpotView.getLayoutParams()).topMargin = (screenHeight - waitingSpotView.getHeight()) / 2;

                                waitingSpotView.requestLayout();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();


        }
    }

    /**
     * Rebuilds the whole table from the saved game state without timed animation. It resizes the
     * board and places every card from MainActivity.buildCardViews at the slot its position and
     * ordinamentoCarta give. It then sets the deck stack, names, levels, photos, scores and turn
     * marker, shows a resume or turn toast, clears animationRunning and asks MainActivity for the
     * next card.
     */
    public void arrangeTableCards() {

        try {

            // Re-arms the one-time score vibration.
            scoreVibrationPending = true;


            ((FrameLayout.LayoutParams) boardLayout.getLayoutParams()).width = screenWidth + (boardHeight + cardPadding) * 2;
            ((FrameLayout.LayoutParams) boardLayout.getLayoutParams()).height = screenHeight + boardHeight * 2;
            // The board set just above is wider and taller than the screen: with a 1280 by 720
            // screen, boardHeight 150 and cardPadding 10 it is 1600 by 1020. The cast needs the
            // board's parent to be a FrameLayout; otherwise the catch below logs it and nothing is
            // arranged.
            boardLayout.requestLayout();

            autoPlaying = false;

            // Animation scale goes back to its default for the new arrangement.
            AnimationConfig.getInstance().resetAnimationScale();

            if (autoPlayCountdownLayout != null) {
                autoPlayCountdownLayout.setVisibility(View.INVISIBLE);
            }

            StateGameManager.GameState stateGame = StateGameManager.getInstance().getStateGame();


            stateGame.getIntValue("giocatore_mazziere").intValue();

            // Both player countdowns show the full turn time but start hidden.
            opponentCountdownView.setText(" " + turnTimeoutMs / 1000);
            userCountdownView.setText(" " + turnTimeoutMs / 1000);

            opponentCountdownView.setVisibility(View.INVISIBLE);
            userCountdownView.setVisibility(View.INVISIBLE);

            // Requires mainActivity; the returned array may hold null entries, which the loop
            // skips.
            PlayingCardView[] cardsToPlay = mainActivity.buildCardViews();


            for (byte i = 0; i < topPlayerCoveredViews.length; i++) {
                topPlayerCoveredViews[i].setVisibility(View.INVISIBLE);
            }

            for (byte i = 0; i < bottomPlayerCoveredViews.length; i++) {
                bottomPlayerCoveredViews[i].setVisibility(View.INVISIBLE);
            }

            PlayingCardView currentCardView = null;

            float finalX = 0f;
            float finalY = 0f;

            // Cards still in the deck: 40 minus the dealing counter, so a counter of 6 gives 34.
            int remainingDeckSize = 40 - stateGame.getIntValue("progressivo_carta_del_mazzo_da_distribuire").intValue();


            for (byte i = 0; i < cardsToPlay.length; i++) {
                currentCardView = cardsToPlay[i];

                if (currentCardView == null) continue;

                // Clears any view animation; placement below goes through the X and Y properties
                // instead.
                currentCardView.clearAnimation();

                if (currentCardView.isGameIn()) {

                    // setOnClickListener makes the view clickable, so setClickable(false) must
                    // come after it. Cards stay disabled until setClickableCardViewsBottomPlayer
                    // enables the bottom hand.
                    currentCardView.setOnClickListener(this);

                    currentCardView.setClickable(false);

                    // Only indices 0 to 2 are stored in the hand arrays; other values are still
                    // placed below.
                    if (currentCardView.getOrdinamentoCarta() >= 0 && currentCardView.getOrdinamentoCarta() < 3) {
                        switch (currentCardView.getPosition()) {

                            case 0:
                                topPlayerCards[currentCardView.getOrdinamentoCarta()] = currentCardView;
                                break;

                            case 1:
                                bottomPlayerCards[currentCardView.getOrdinamentoCarta()] = currentCardView;
                                break;
                            default:
                        }
                    }

                    // finalX and finalY are declared outside the loop, so a position with no case
                    // here keeps the previous card's coordinates.
                    switch (currentCardView.getPosition()) {

                        case 0:
                            finalX = getPosition(5, currentCardView.getOrdinamentoCarta());
                            finalY = getDimension(5, currentCardView.getOrdinamentoCarta());

                            if (topPlayerCoveredViews == null || topPlayerCoveredViews.length != 3) break;

                            if (currentCardView.getOrdinamentoCarta() < 0 || currentCardView.getOrdinamentoCarta() > 2)
                                break;

                            if (topPlayerCoveredViews[currentCardView.getOrdinamentoCarta()] == null)
                                break;

                            topPlayerCoveredViews[currentCardView.getOrdinamentoCarta()].setVisibility(View.VISIBLE);

                            break;

                        case 1:
                            finalX = getPosition(3, currentCardView.getOrdinamentoCarta());
                            finalY = getDimension(3, currentCardView.getOrdinamentoCarta());

                            break;

                        // Cards on the table use positionInit as their row.
                        case 2:
                            finalX = getPosition(2, currentCardView.getPositionInit());
                            finalY = getDimension(2, currentCardView.getPositionInit());

                            break;

                        // Position 3 shares the trump slot and is left invisible below.
                        case 3:
                            finalX = getPosition(1, -1);
                            finalY = getDimension(1, -1);

                            break;
                    }
                } else {
                    // Cards out of play go to the pile slot of position 0 or 1.
                    switch (currentCardView.getPosition()) {

                        case 0:
                            finalX = getPosition(6, -1);
                            finalY = getDimension(6, -1);

                            break;

                        case 1:
                            finalX = getPosition(7, -1);
                            finalY = getDimension(7, -1);

                            break;
                    }
                }

                ObjectAnimator animX = ObjectAnimator.ofFloat(currentCardView, "X", finalX);
                ObjectAnimator animY = ObjectAnimator.ofFloat(currentCardView, "Y", finalY);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(0);
                animatorSet.playTogether(animX, animY);

                animatorSet.start();

                // Everything except position 3 is shown, including the cards in the piles.
                currentCardView.setVisibility(currentCardView.getPosition() != 3 ? View.VISIBLE : View.INVISIBLE);


                // The elnetia card is drawn on the trump slot only while the deck still has cards.
                if (currentCardView.isElnetia() && remainingDeckSize > 0) {

                    animateTrumpInDeck(currentCardView);

                }

            }


            // With 1 card left only the trump slot shows, and with 0 none does. Example:
            // remainingDeckSize 1 hides [0] and [1] but keeps [2] visible, along with the count
            // label.
            deckCardViews[2].setVisibility(remainingDeckSize == 0 ? View.INVISIBLE : View.VISIBLE);
            deckCardViews[1].setVisibility(remainingDeckSize <= 1 ? View.INVISIBLE : View.VISIBLE);
            deckCardViews[0].setVisibility(remainingDeckSize <= 1 ? View.INVISIBLE : View.VISIBLE);

            deckSizeLayout.setVisibility(remainingDeckSize == 0 ? View.INVISIBLE : View.VISIBLE);

            // Front order matters: [1], then [0], then the count label, so the label is drawn over
            // the top deck card, which is drawn over the stack.
            boardLayout.bringChildToFront(deckCardViews[1]);
            boardLayout.bringChildToFront(deckCardViews[0]);
            boardLayout.bringChildToFront(deckSizeLayout);

            // Names, levels and photos are refreshed from GoogleGameManager and MainActivity on
            // each arrangement.
            setUserName(GoogleGameManager.getInstance().getNameUserPlayer());
            setOpponentName(GoogleGameManager.getInstance().getDefaultName());

            setOpponentLevel(GoogleGameManager.getInstance().getOpponentLivello());
            setUserLevelView();

            setUserPhotoUri(((MainActivity) getActivity()).getProfilePhotoUri());
            setOpponentPhoto();

            userScoreView.setText(stateGame.getIntValue("score_score_user") + "");
            androidScoreView.setText(stateGame.getIntValue("score_score_android") + "");
            deckSizeView.setText(remainingDeckSize + "");

            setTurnEnabled(true);

            setTurnIndicator();

            // With cards already played the game is being resumed: outside a started multiplayer
            // match a centred resume toast is shown, created once and reused.
            if (!stateGame.isNoCardPlayed()) {

                if (!stateGame.getBoolValue("inizio_partita_multiplayer")) {

                    if (mainActivity == null || mainActivity.isActivityResumed()) {
                        if (resumeToast == null) {
                            resumeToast = Toast.makeText(getActivity(), "Continua la partita salvata", Toast.LENGTH_SHORT);
                            resumeToast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        resumeToast.show();
                    }
                }

            } else if (mainActivity == null || mainActivity.isActivityResumed()) {

                // The prompt text depends on giocatore_mazziere. For any value but 1 it uses the
                // default text. For 1 it uses the opponent's trimmed name in a started multiplayer
                // match with a non-blank name, else the fixed challenger text.
                String nome = "a te";

                if (stateGame.getIntValue("giocatore_mazziere").intValue() == 1) {
                    if (StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") && GoogleGameManager.getInstance().getDefaultName() != null && !GoogleGameManager.getInstance().getDefaultName().trim().equals("")) {
                        nome = "a " + GoogleGameManager.getInstance().getDefaultName().trim();
                    } else {
                        nome = "allo sfidante";
                    }

                }

                turnPromptToast = Toast.makeText(getActivity(), "Tocca " + nome + "!", Toast.LENGTH_SHORT);
                turnPromptToast.setGravity(Gravity.CENTER, 0, 0);
                turnPromptToast.show();

            }

            boardLayout.bringChildToFront(deckSizeLayout);

            // Clears the flag that has blocked taps since the fragment was created or since the
            // last animation.
            animationRunning = false;

            if (mainActivity != null) {
                mainActivity.nextCard(false, "disposizioneCarteSulTavoloDaGioco", true);
            }

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment disposizioneCarteSulTavoloDaGioco: " + ex.toString());

            ex.printStackTrace();

        }
    }

    /**
     * Finds the view for a suit char and a value from 1 to 10: getCardView('c', 3) returns
     * coppeCardViews[2]. Values outside 1..10 or an unknown suit give null.
     */
    public PlayingCardView getCardView(byte seme, byte valoreCarta) {
        try {

            DebugLog.logInfo("BaordGameFragment getCardView cambioDiDensita symbol: " + valoreCarta + " seed: " + CardNames.getSuitName(seme));

            if (valoreCarta < 1 || valoreCarta > 10) return null;

            switch (seme) {

                case 'd':
                    return denariCardViews[valoreCarta - 1];

                case 'c':
                    return coppeCardViews[valoreCarta - 1];

                case 'b':
                    return bastoniCardViews[valoreCarta - 1];

                case 's':
                    return spadeCardViews[valoreCarta - 1];
            }

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment getCardView: " + ex.toString());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Read by onClick before accepting a tap.
     */
    public boolean isAnimating() {
        return animationRunning;
    }

    final synchronized void setOccupato(boolean occupato) {
    }

    /**
     * Runs when a round of animation ends. It clears animationRunning and the application's busy
     * timer and refreshes the turn marker. If cards are owed it starts dealing; if none are, it
     * either auto-plays the last bottom card in single player or asks MainActivity for the next
     * card.
     */
    public synchronized void nextCardToPlay(MainActivity.TableCards tableCards) {

        DebugLog.logInfo("BoardGameFragment nextCardToPlay stateGame.getCarteDelMazzoDaDistribuire(): " + gameState.getCardsToDeal());

        try {

            animationRunning = false;

            // The application must be a CustomApplication for this cast.
            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopOccupatoFlagTimer();
            }

            setTurnIndicator();

            // In a multiplayer game with play under way, dealing depends on the top card's
            // position: 0 deals, or hands over to MainActivity.distributeCards when nothing is
            // owed; 1 deals only once GoogleGameManager reports ready.
            if (StateGameManager.getInstance().isMultiplayer() && !StateGameManager.getInstance().getStateGame().isNoCardPlayed()) {

                if (tableCards != null && tableCards.getTopCardPlayed() != null && tableCards.getBottomCardPlayed() != null) {

                    if (tableCards.getTopCardPlayed().getPosition() == 0) {

                        if (gameState.getCardsToDeal() == 0) {

                            if (mainActivity != null) {
                                mainActivity.distributeCards();
                            }
                        } else {

                            // Loaded right before dealCardsFromDeck, which proceeds only for a
                            // count of 1 or 2.
                            pendingDealCount = gameState.getCardsToDeal();
                            dealCardsFromDeck(tableCards);
                        }


                    } else if (tableCards.getTopCardPlayed().getPosition() == 1
                            && (!StateGameManager.getInstance().isMultiplayer() || GoogleGameManager.getInstance().isReady())
                            && gameState.getCardsToDeal() != 0) {

                        pendingDealCount = gameState.getCardsToDeal();
                        dealCardsFromDeck(tableCards);

                    }
                }

            } else if (gameState.getCardsToDeal() != 0) {

                // Single player, or no card played yet: deal whenever cards are owed.
                pendingDealCount = gameState.getCardsToDeal();

                dealCardsFromDeck(tableCards);
            }

            DebugLog.logInfo("BoardGameFragment nextCardToPlay stateGame.getCarteDelMazzoDaDistribuire(): " + gameState.getCardsToDeal());

            // Read again after dealing has started; with nothing owed, the turn passes on right
            // away.
            if (gameState.getCardsToDeal() == 0) {

                PlayingCardView view = null;

                // In single player, when the two stored counters match either listed pair and
                // exactly one bottom slot is filled, that card is played automatically through
                // onClick.
                if (((gameState.getIntValue("ultimo_gioc_presa_carte_banco") == 1 && gameState.getIntValue("progressivo_carta") == 38)
                        || (gameState.getIntValue("ultimo_gioc_presa_carte_banco") == 0 && gameState.getIntValue("progressivo_carta") == 39))
                        && bottomPlayerCards != null) {

                    PlayingCardView lastCard = null;
                    byte count = 0;
                    // Counts the non-null bottom slots; lastCard ends as the highest filled one.
                    for (byte i = 0; i < 3; i++) {
                        if (bottomPlayerCards[i] == null) continue;
                        count++;
                        lastCard = bottomPlayerCards[i];
                    }


                    if (!StateGameManager.getInstance().isMultiplayer() && count == 1) {
                        view = lastCard;
                    }
                }

                DebugLog.logInfo("BoardGameFragment nextCardToPlay view != null? " + (view != null));
                if (view != null) {
                    onClick(view);

                } else {
                    if (mainActivity != null) {
                        mainActivity.nextCard(false, "nextCardToPlay", true);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment nextCardToPlay: " + ex.toString());

            ex.printStackTrace();

        }

    }



    /**
     * Shows the opponent's level only in a started multiplayer match and only when it is positive;
     * 0 or less hides the badge with GONE.
     */
    public synchronized void setOpponentLevel(int livello) {
        try {
            DebugLog.logInfo("BoardGameFragment setLivelloOpponentProfileView livello: " + livello);

            if (livello <= 0 || !StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) {
                if (opponentLevelLayout != null) opponentLevelLayout.setVisibility(View.GONE);
                return;
            }

            if (opponentLevelLayout != null) opponentLevelLayout.setVisibility(View.VISIBLE);

            if (opponentLevelView != null) opponentLevelView.setText(livello + "");

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setLivelloOpponentProfileView");
            ex.printStackTrace();
        }
    }

    /**
     * Hidden when the stored level is 0 or less or when no account is signed in.
     */
    public synchronized void setUserLevelView() {
        try {
            DebugLog.logInfo("BoardGameFragment setLivelloUserProfileView");

            if (GameSettings.getInstance().getLivello() <= 0 || !GoogleGameManager.getInstance().hasSignedInAccount()) {
                userLevelLayout.setVisibility(View.GONE);
                return;
            }

            userLevelLayout.setVisibility(View.VISIBLE);

            userLevelLayout.setVisibility(View.VISIBLE);

            if (userLevelView != null)
                userLevelView.setText(GameSettings.getInstance().getLivello() + "");

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setLivelloUserProfileView");
            ex.printStackTrace();
        }
    }

    /**
     * A null or blank name clears the text; any other name gets one trailing space, so "X" becomes
     * "X ".
     */
    public synchronized void setOpponentName(String nome) {
        try {
            DebugLog.logInfo("BoardGameFragment setNameOpponentProfileView name: " + nome);

            if (opponentNameView != null)
                opponentNameView.setText(nome == null || nome.trim().equals("") ? "" : nome + " ");

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setNameOpponentProfileView");
            ex.printStackTrace();
        }
    }

    /**
     * Same text rule as setOpponentName.
     */
    public synchronized void setUserName(String nome) {
        try {
            DebugLog.logInfo("BoardGameFragment setNameUserProfileView name: " + nome);

            if (userNameView != null)
                userNameView.setText(nome == null || nome.trim().equals("") ? "" : nome + " ");

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setNameUserProfileView");
            ex.printStackTrace();
        }
    }

    /**
     * Makes the opponent photo visible and sizes it to an offsetY square on the next layout; no
     * image is loaded here.
     */
    public synchronized void setOpponentPhoto() {

        try {

            opponentPhotoView.setVisibility(View.VISIBLE);

            ViewTreeObserver vto = opponentPhotoView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            opponentPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).width = offsetY;
                            ((LinearLayout.LayoutParams) opponentPhotoView.getLayoutParams()).height = offsetY;

                            opponentPhotoView.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setPhotoOpponentProfileViewUri");
            ex.printStackTrace();
        }
    }

    /**
     * A non-null bitmap is shown with a 5-pixel left margin. Null hides the view as INVISIBLE,
     * keeping its space, while setUserPhotoUri uses GONE.
     */
    public synchronized void setUserPhotoBitmap(Bitmap newBitmap) {
        try {
            if (newBitmap != null && userPhotoView != null) {
                userPhotoView.setImageBitmap(newBitmap);

                ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).leftMargin = 5;

                userPhotoView.requestLayout();

                userPhotoView.setVisibility(View.VISIBLE);
                return;
            }

            if (userPhotoView != null) userPhotoView.setVisibility(View.INVISIBLE);


        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setPhotoUserProfileViewBitmap");
            ex.printStackTrace();
        }
    }

    /**
     * A non-null URI is loaded asynchronously through the Play services ImageManager, and the view
     * is sized to an offsetY square on the next layout; null removes the view with GONE.
     */
    public synchronized void setUserPhotoUri(Uri uri) {
        try {
            if (uri != null) {
                ImageManager imageManager = ImageManager.create(getContext());
                imageManager.loadImage(userPhotoView, uri);
                userPhotoView.setVisibility(View.VISIBLE);

                ViewTreeObserver vto = userPhotoView.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            userPhotoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).width = offsetY;
                            ((LinearLayout.LayoutParams) userPhotoView.getLayoutParams()).height = offsetY;

                            userPhotoView.requestLayout();
                        }
                    });
                }

                return;
            }

            userPhotoView.setVisibility(View.GONE);

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setPhotoUserProfileViewUri");
            ex.printStackTrace();
        }
    }

    /**
     * giocatore_di_turno 1 marks the user's turn; any other value shows the opponent marker.
     * Exactly one of the two markers is visible afterwards.
     */
    public synchronized void setTurnIndicator() {
        try {

            if (gameState.getIntValue("giocatore_di_turno").intValue() == 1) {
                opponentTurnIndicator.setVisibility(View.INVISIBLE);

                userTurnIndicator.setVisibility(View.VISIBLE);

            } else {
                userTurnIndicator.setVisibility(View.INVISIBLE);

                opponentTurnIndicator.setVisibility(View.VISIBLE);

            }

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setTurnoDiGiocoPhotoUserProfileView: " + ex.toString());
            ex.printStackTrace();
        }
    }

    public void setTurnEnabled(boolean enabled) {
    }

    /**
     * Pulses the chosen card to 1.2 times its size and back. When the growth ends it clears
     * animationRunning and starts the shrink. Without waiting for the shrink, it reports the
     * card's seed and symbol to MainActivity.setPlayerPositions and resets autoPlaying.
     */
    private void animateBottomCardPostSelection(final PlayingCardView currentCardView) {

        try {

            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleX", 1.0f, 1.2f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleY", 1.0f, 1.2f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getCardDuration());
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setOccupato(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {

                        if (currentCardView == null) return;


                        animationRunning = false;

                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleX", 1.2f, 1f);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleY", 1.2f, 1f);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Falls back to 300 ms when no timing config is present.
                        animatorSet.setDuration(animationTimings != null ? animationTimings.getCardDuration() : 300);
                        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

                        animatorSet.start();

                        if (mainActivity != null) {
                            mainActivity.setPlayerPositions(currentCardView.getSeed(), currentCardView.getSymbol());
                        }

                        autoPlaying = false;
                        setOccupato(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            animationRunning = false;
            Log.d("Elnetia", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPostSelezione: " + ex.toString());
            ex.printStackTrace();
        }

    }

    /**
     * Pulses each filled bottom slot to 1.2 times its size and back to mark the player's turn. The
     * pulses run on their own: animationRunning is cleared and the hand enabled right away, so a
     * tap can land during a pulse.
     */
    private void animateBottomCardsPreSelection() {

        try {

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione bottomPlayerCardView == null? " + (bottomPlayerCards == null));


            if (bottomPlayerCards == null) {
                animationRunning = false;
                return;
            }

            DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione bottomPlayerCardView.length: " + bottomPlayerCards.length);

            for (byte i = 0; i < bottomPlayerCards.length; i++) {

                if (bottomPlayerCards[i] == null) continue;

                DebugLog.logInfo("BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione ciclo for index: " + i);

                final PlayingCardView currentCardView = bottomPlayerCards[i];

                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleX", 1.0f, 1.2f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleY", 1.0f, 1.2f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(animationTimings.getCardDuration());
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            if (currentCardView == null) return;


                            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleX", 1.2f, 1f);
                            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(currentCardView, "scaleY", 1.2f, 1f);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(animationTimings != null ? animationTimings.getCardDuration() : 300);
                            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

                            animatorSet.start();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
                animatorSet.start();

            }

            // Cleared as soon as the pulses start, not when they end.
            animationRunning = false;

            setClickableCardViewsBottomPlayer(true);


        } catch (Exception ex) {
            animationRunning = false;
            Log.d("Elnetia", "Exception BoardGameFragment animazioneCarteGiocatoreBottomPreSelezione: " + ex.toString());
            ex.printStackTrace();
        }

    }

    /**
     * Enables or disables the bottom hand and ties turnTimer to that state in a started
     * multiplayer match. Enabling is skipped entirely in a multiplayer game whose opponent is not
     * ready, leaving cards and timer as they were; disabling proceeds whenever the array exists.
     */
    private void setClickableCardViewsBottomPlayer(boolean abilitato) {

        try {

            DebugLog.logInfo("BoardGameFragment setClickableCardViewsBottomPlayer bottomPlayerCardView == null? " + (bottomPlayerCards == null));
            DebugLog.logInfo("BoardGameFragment setClickableCardViewsBottomPlayer isPlayCardOpponentIsReady? " + GoogleGameManager.getInstance().isReady());
            if (bottomPlayerCards == null
                    || (abilitato && StateGameManager.getInstance().isMultiplayer() && !GoogleGameManager.getInstance().isReady()))
                return;

            for (byte i = 0; i < bottomPlayerCards.length; i++) {

                if (bottomPlayerCards[i] == null) continue;

                bottomPlayerCards[i].setClickable(abilitato);
            }
            if (StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") && turnTimer != null) {

                // Enabling starts the 10-second auto-play countdown; disabling cancels it and
                // hides its display.
                if (abilitato) {
                    turnTimer.start();

                } else {
                    turnTimer.cancel();
                    if (autoPlayCountdownLayout != null)
                        autoPlayCountdownLayout.setVisibility(View.INVISIBLE);
                }
            }


        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment setClickableCardViewsBottomPlayer: " + ex.toString());

            ex.printStackTrace();
        }
    }

    private void setClickableCardViews(byte position, boolean clickable) {
    }

    /**
     * Paints the elnetia card's face on the trump slot and turns it 90 degrees at once;
     * dealCardsFromDeck turns it back to 0 when the deck runs out.
     */
    private void animateTrumpInDeck(PlayingCardView trumpCard) {
        try {

            if (trumpCard == null)
                return;

            deckCardViews[2].setImageBitmap(BitmapManager.getCardBitmap(trumpCard.getSeed(), trumpCard.getSymbol(), deckType));

            ObjectAnimator animatedRotation = ObjectAnimator.ofFloat(deckCardViews[2], "rotation", 90f);
            animatedRotation.setDuration(0);
            animatedRotation.start();

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneElnetiaNelMazzo: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Moves the next bottom card into the bottom hand slot of the bottom card just played, over
     * the deal duration, then continues the deal. getBottomCardPlayed must be non-null, or the
     * exception is logged and the chain stops.
     */
    private void animateTrumpCardToBottomPlayer(final MainActivity.TableCards tableCards) {

        if (tableCards == null)
            return;

        try {

            PlayingCardView nextBottomCard = tableCards.getNextBottomCard();

            int finaleX = getPosition(3, tableCards.getBottomCardPlayed().getOrdinamentoCarta());
            int finaleY = getDimension(3, tableCards.getBottomCardPlayed().getOrdinamentoCarta());

            ObjectAnimator animX = ObjectAnimator.ofFloat(nextBottomCard, "X", finaleX);
            ObjectAnimator animY = ObjectAnimator.ofFloat(nextBottomCard, "Y", finaleY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getDealDuration());
            animatorSet.playTogether(animX, animY);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setOccupato(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {
                        dealCardsFromDeck(tableCards);
                        setOccupato(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSet.start();


        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneCartaElnetiaPerGiocatoreBottom: " + ex.toString());
            ex.printStackTrace();
        }
    }

    private synchronized void animateTrumpCardToTopPlayer(final MainActivity.TableCards tableCards) {

        if (tableCards == null)
            return;

        try {

            ImageView trumpCardView = deckCardViews[2];
            final PlayingCardView nextTopCard = tableCards.getNextTopCard();
            if (trumpCardView == null || nextTopCard == null || nextTopCard.getOrdinamentoCarta() < 0 || nextTopCard.getOrdinamentoCarta() > 2) {
                return;
            }

            int finaleX = getPosition(4, nextTopCard.getOrdinamentoCarta());
            int finaleY = getDimension(4, nextTopCard.getOrdinamentoCarta());

            nextTopCard.setVisibility(View.INVISIBLE);

            // The real card waits at slot 5, where animatePlayerCards expects it when the top
            // player plays.
            ObjectAnimator animX = ObjectAnimator.ofFloat(nextTopCard, "X", getPosition(5, nextTopCard.getOrdinamentoCarta()));
            ObjectAnimator animY = ObjectAnimator.ofFloat(nextTopCard, "Y", getDimension(5, nextTopCard.getOrdinamentoCarta()));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(0);
            animatorSet.playTogether(animX, animY);

            animatorSet.start();

            animX = ObjectAnimator.ofFloat(trumpCardView, "X", finaleX);
            animY = ObjectAnimator.ofFloat(trumpCardView, "Y", finaleY);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getMoveDuration());
            animatorSet.playTogether(animX, animY);
            // Accelerating, like the normal deal in animateCardFromDeck.
            animatorSet.setInterpolator(new AccelerateInterpolator());

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    try {

                        setOccupato(true);

                        if (gameListener != null)
                            gameListener.onIndexSelected(9);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {

                        if (deckCardViews != null && 2 < deckCardViews.length) {
                            deckCardViews[2].setVisibility(View.INVISIBLE);

                            ObjectAnimator animX = ObjectAnimator.ofFloat(deckCardViews[2], "X", getPosition(1, -1));
                            ObjectAnimator animY = ObjectAnimator.ofFloat(deckCardViews[2], "Y", getDimension(1, -1));
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(0);
                            animatorSet.playTogether(animX, animY);

                            animatorSet.start();
                        }

                        if (topPlayerCoveredViews != null && nextTopCard != null && nextTopCard.getOrdinamentoCarta() >= 0 && nextTopCard.getOrdinamentoCarta() < topPlayerCoveredViews.length) {
                            topPlayerCoveredViews[nextTopCard.getOrdinamentoCarta()].setVisibility(View.VISIBLE);
                        }

                        dealCardsFromDeck(tableCards);
                        setOccupato(false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneCartaDiElnetiaCopertaVersoGiocatoreTop: " + ex.toString());
            ex.printStackTrace();
        }
    }

    private synchronized void animateCardFromDeck(final MainActivity.TableCards tableCards, final PlayingCardView dealtCard) {

        try {

            ImageView deckTopView = deckCardViews[0];
            if (deckTopView == null || dealtCard == null || dealtCard.getOrdinamentoCarta() < 0 || dealtCard.getOrdinamentoCarta() > 2) {
                animationRunning = false;
                return;
            }

            int finaleX = getPosition(dealtCard.getPosition() == 0 ? 4 : 3, dealtCard.getOrdinamentoCarta());
            int finaleY = getDimension(dealtCard.getPosition() == 0 ? 4 : 3, dealtCard.getOrdinamentoCarta());

            dealtCard.setVisibility(View.INVISIBLE);

            // The top player's card is parked at slot 5; the bottom player's goes straight to its
            // hand slot 3, where the flip will reveal it.
            ObjectAnimator animX = ObjectAnimator.ofFloat(dealtCard, "X", getPosition(dealtCard.getPosition() == 0 ? 5 : 3, dealtCard.getOrdinamentoCarta()));
            ObjectAnimator animY = ObjectAnimator.ofFloat(dealtCard, "Y", getDimension(dealtCard.getPosition() == 0 ? 5 : 3, dealtCard.getOrdinamentoCarta()));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(0);
            animatorSet.playTogether(animX, animY);

            animatorSet.start();

            animX = ObjectAnimator.ofFloat(deckTopView, "X", finaleX);
            animY = ObjectAnimator.ofFloat(deckTopView, "Y", finaleY);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(animationTimings.getMoveDuration());
            animatorSet.playTogether(animX, animY);
            animatorSet.setInterpolator(new AccelerateInterpolator());

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    try {

                        setOccupato(true);

                        if (gameListener != null)
                            gameListener.onIndexSelected(9);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    try {


                        // Once the dealing counter passes 38, that is at 39 or 40, the deck top
                        // stays hidden after its flight.
                        if (gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire").intValue() > 38) {
                            deckCardViews[0].setVisibility(View.INVISIBLE);
                        }


                        if (deckCardViews[0] != null) {
                            ObjectAnimator animX = ObjectAnimator.ofFloat(deckCardViews[0], "X", getPosition(0, -1));
                            ObjectAnimator animY = ObjectAnimator.ofFloat(deckCardViews[0], "Y", getDimension(0, -1));
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.setDuration(0);
                            animatorSet.playTogether(animX, animY);

                            animatorSet.start();

                        }

                        switch (dealtCard.getPosition()) {

                            case 0:

                                topPlayerCoveredViews[dealtCard.getOrdinamentoCarta()].setVisibility(View.VISIBLE);

                                dealCardsFromDeck(tableCards);
                                break;

                            case 1:

                                bottomPlayerCoveredViews[dealtCard.getOrdinamentoCarta()].setVisibility(View.VISIBLE);

                                animateFlipCoveredCard(dealtCard, tableCards);
                                break;

                            default:
                                break;
                        }

                        setOccupato(false);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animatorSet.start();

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneCartaDalMazzo: " + ex.toString());
            ex.printStackTrace();
        }
    }


    /**
     * Deals one card per call and is re-entered from the end callback of each deal animation until
     * pendingDealCount reaches 0, then shows the new deck size and asks MainActivity for the next
     * card. The counter drops right after the animation starts; the end callback that re-enters
     * runs only later, after the decrement.
     */
    private synchronized void dealCardsFromDeck(MainActivity.TableCards tableCards) {

        try {

            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo numeroAnimazioni: " + pendingDealCount);
            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo isSmazzataDaIniziare: " + gameState.isNoCardPlayed());
            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo isMultiplayer: " + StateGameManager.getInstance().isMultiplayer());


            // No card played yet, or the round is done: the chain ends here. In a multiplayer game
            // whose top table card has position 0, MainActivity.distributeCards runs before the
            // deck label is updated.
            if (gameState.isNoCardPlayed() || (pendingDealCount == 0 && mainActivity != null)) {
                animationRunning = false;
                if (StateGameManager.getInstance().isMultiplayer() && tableCards != null && tableCards.getTopCardPlayed() != null && tableCards.getBottomCardPlayed() != null && tableCards.getTopCardPlayed().getPosition() == 0) {

                    if (mainActivity != null) {
                        mainActivity.distributeCards();
                    }

                }

                deckSizeView.setText((40 - gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire").intValue()) + "");

                mainActivity.nextCard(false, "distribuisciCarteDalMazzo", true);

                return;
            }

            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo cardViewToPlay == null: " + (tableCards == null));

            // Only 1 or 2 pending cards are dealt; any other count ends the chain with
            // animationRunning cleared.
            if (tableCards == null || pendingDealCount <= 0 || pendingDealCount > 2) {

                animationRunning = false;
                return;
            }

            animationRunning = true;

            PlayingCardView dealtCard = null;


            // The player who took the last trick draws first.
            final byte ultimoGioc_presa_carte_banco_value = gameState.getIntValue("ultimo_gioc_presa_carte_banco").byteValue();

            // The order alternates on pendingDealCount. With a count of 2 the first card goes to
            // the trick winner, and with a count of 1 the second card goes to the other player.
            // Any other winner value leaves dealtCard null and stops the chain below.
            switch (ultimoGioc_presa_carte_banco_value) {

                // Example: winner 0 with a count of 2 deals the next top card, and the call with
                // count 1 then deals the next bottom card.
                case 0:

                    if (pendingDealCount == 2) {
                        dealtCard = tableCards.getNextTopCard();

                    } else {
                        dealtCard = tableCards.getNextBottomCard();
                    }

                    break;
                case 1:
                    if (pendingDealCount == 2) {
                        dealtCard = tableCards.getNextBottomCard();
                    } else {
                        dealtCard = tableCards.getNextTopCard();
                    }
                    break;

            }

            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo cartaDaAnimare == null: " + (dealtCard == null));

            if (dealtCard == null) return;

            // The dealt card is recorded in its hand before its animation starts; ordinamentoCarta
            // must be 0 to 2 here.
            switch (dealtCard.getPosition()) {

                case 0:
                    topPlayerCards[dealtCard.getOrdinamentoCarta()] = dealtCard;
                    break;

                case 1:
                    bottomPlayerCards[dealtCard.getOrdinamentoCarta()] = dealtCard;
                    break;

                default:
                    break;
            }

            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo PROGRESSIVO_CARTA_DEL_MAZZO_DA_DISTRIBUIRE: " + gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire"));
            DebugLog.logInfo("BoardGameFragment distribuisciCarteDalMazzo numeroAnimazioni: " + pendingDealCount);


            // A counter of 40 means the final pair. Example: count 2 hides the stack [1] and deals
            // [0] as usual; its end callback hides [0], since 40 exceeds 38; the call with count 1
            // then takes the trump slot path below.
            if (gameState.getIntValue("progressivo_carta_del_mazzo_da_distribuire").intValue() == 40) {

                deckSizeLayout.setVisibility(View.INVISIBLE);

                if (pendingDealCount != 2) {


                    // Rotation goes back to 0 first, so the trump slot view travels upright.
                    ObjectAnimator animatedRotation = ObjectAnimator.ofFloat(deckCardViews[2], "rotation", 0f);
                    animatedRotation.setDuration(0);

                    animatedRotation.start();
                    // The top player gets it face down through animateFlipTrumpCard; for the
                    // bottom player the card is shown directly and slides into the hand.
                    if (dealtCard.getPosition() == 0) {

                        animateFlipTrumpCard(tableCards);

                    } else {


                        deckCardViews[2].setVisibility(View.INVISIBLE);

                        dealtCard.setVisibility(View.VISIBLE);

                        animateTrumpCardToBottomPlayer(tableCards);

                    }

                    // Decremented here because this path returns before the shared decrement
                    // below.
                    pendingDealCount -= 1;
                    return;

                } else {

                    deckCardViews[1].setVisibility(View.INVISIBLE);


                }

            }


            // Normal deal from the top of the deck; the decrement follows the start of the
            // animation.
            animateCardFromDeck(tableCards, dealtCard);

            pendingDealCount -= 1;

        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment distribuisciCarteDalMazzo: " + ex.toString());

            ex.printStackTrace();
        }
    }

    /**
     * First half of turning the trump face down: squeezes the trump slot view to zero width, and
     * dealTrumpCardAnimation then swaps in the card back and widens it.
     */
    private synchronized void animateFlipTrumpCard(final MainActivity.TableCards tableCards) {

        try {

            ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(deckCardViews[2], "scaleX", 1f, 0f);
            flipAnimator.setDuration(animationTimings.getFlipDuration());

            flipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setOccupato(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        dealTrumpCardAnimation(true, tableCards);
                        setOccupato(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            flipAnimator.start();
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneRuotaCartaScopertaDiElnetia: " + ex.toString());
            ex.printStackTrace();
        }

    }

    private synchronized void animateFlipCoveredCard(final PlayingCardView dealtCard, final MainActivity.TableCards tableCards) {
        try {

            DebugLog.logInfo("BoardGameFragment animazioneRuotaCartaCoperta");

            ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(bottomPlayerCoveredViews[dealtCard.getOrdinamentoCarta()], "scaleX", 1f, 0f);
            flipAnimator.setDuration(animationTimings.getFlipDuration());

            flipAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setOccupato(true);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        DebugLog.logInfo("BoardGameFragment animazioneRuotaCartaCoperta onAnimationEnd");

                        dealCardAnimation(true, bottomPlayerCoveredViews[dealtCard.getOrdinamentoCarta()], dealtCard, tableCards);
                        setOccupato(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            flipAnimator.start();
        } catch (Exception ex) {
            Log.e("Elnetia", "Exception BoardGameFragment animazioneRuotaCartaCoperta: " + ex.toString());
            ex.printStackTrace();
        }

    }


}
