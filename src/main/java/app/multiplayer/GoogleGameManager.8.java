package app.multiplayer;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.board.DebugLog;
import app.elnetia.state.CardNames;
import app.elnetia.state.ChallengerManager;
import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StatisticsManager;

import c.b.a.b.i.f;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.o;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.e_2;
import com.google.firebase.database.g;
import com.google.firebase.database.p;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.List;

public class GoogleGameManager {

    e_2 matchReference;
    e_2 messageReference;
    private p messageListener;
    p infoListener;
    private p gameListener;
    p invitedPlayersListener;
    p readyToPlayListener;
    private p player1Listener;
    private p player2Listener;
    private p player1BisListener;
    private p player2BisListener;
    private MainActivity activity;
    private Uri photoUri;

    // Client used to sign in with Google APIs
    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;

    private String lastReceivedMessage = "";
    private byte gameState = 2;
    private String lastCommand = "";
    private int pendingAction = -1;
    private String opponentId = "";
    private Byte selectedPosition;
    private Participant[] participants;
    private Participant localParticipant;
    private List<String> playerIds;
    private int playerCount;
    private o firebaseUser;
    private g database;
    private e_2 rootReference;
    e_2 gamesReference;
    private e_2 appVersionRef;
    private e_2 privacyReference;
    private boolean removeGameBoolean;
    private int retryCount;
    private int counterF;
    String idGameMultiplayer;
    private boolean gameStarted;
    private boolean flagG;
    private String invitationId;
    private boolean flagM;
    private List<String> displayNamePlayersInvited;

    public synchronized void cancelGame(boolean removeGame) {
        try {
            DebugLog.logWarning("GoogleGameManager cancelGame direct: " + removeGame);
            DebugLog.logWarning("GoogleGameManager cancelGame removeGameBoolean: " + removeGameBoolean);
            // Stop the game
            if (removeGameBoolean)
                return;
            // Set before any cleanup so a repeated or concurrent call returns at the guard above.
            // The method is synchronized, so only one call can pass the guard while the flag is
            // still false.
            removeGameBoolean = true;
            // gameState is reused as a counter here; it starts at zero and ends as the number of
            // online opponents found below.
            gameState = 0;
            // Count the online participants other than the one whose id matches player 2's display
            // name; the result feeds the gameState > 1 check further down.
            for (byte i = 0; participants != null && i < participants.length; i++) {
                if(participants[i] != null && participants[i].isOnline()){
                    if(!participants[i].getParticipantId().equals(getDisplayNameUserPlayer2()))
                        gameState++;
                }
            }

            activity = getActivity2();
            DebugLog.logWarning("GoogleGameManager cancelGame mainActivity != null: " + (activity != null));
            if(activity != null)
                activity.hidePopup(22);

            DebugLog.logWarning("GoogleGameManager cancelGame messageGameReference != null: " + (messageReference != null));
            DebugLog.logWarning("GoogleGameManager cancelGame messageValueEventListener != null: " + (messageListener != null));
            // The reference is cleared only when a listener was attached to it, so a reference
            // without a listener is kept.
            if(messageReference != null && messageListener != null){
                messageReference.f(messageListener);
                messageReference = null;
            }

            DebugLog.logWarning("GoogleGameManager cancelGame matchGameReference != null: " + (matchReference != null));
            // Each listener is detached from the same child it was attached to in createMatch
            // ("info", "readyToPlay", "invitedPlayers") or from the match root; detaching from
            // another child would leave the callback attached.
            if (matchReference != null) {

                DebugLog.logWarning("GoogleGameManager cancelGame infoValueEventListener != null: " + (infoListener != null));
                if(infoListener != null){
                    matchReference.h("info").f(infoListener);
                    infoListener = null;
                }

                DebugLog.logWarning("GoogleGameManager cancelGame gameValueEventListener != null: " + (gameListener != null));
                if(gameListener != null){
                    matchReference.f(gameListener);
                    gameListener = null;
                }

                // remove invitedPlayersValueEventListener
                if(invitedPlayersListener != null) {
                    // counterF is set to -1 before the invitedPlayers listener is removed, so a
                    // callback that still arrives can tell that the match is being cancelled.
                    counterF = -1;
                    matchReference.h("invitedPlayers").f(invitedPlayersListener);
                    invitedPlayersListener = null;
                }


                // remove readyToPlayValueEventListener
                if(readyToPlayListener != null){
                    matchReference.h("readyToPlay").f(readyToPlayListener);
                    readyToPlayListener = null;
                }


                // remove player1ValueEventListener
                if(player1Listener != null){
                    matchReference.h("player1").f(player1Listener);
                    player1Listener = null;
                }


                // remove player2ValueEventListener
                if(player2Listener != null){
                    matchReference.h("player2").f(player2Listener);
                    player2Listener = null;
                }

                if(player1BisListener != null){
                    matchReference.h("player1Bis").f(player1BisListener);
                    player1BisListener = null;
                }

                if(player2BisListener != null){
                    matchReference.h("player2Bis").f(player2BisListener);
                    player2BisListener = null;
                }

            }

            if(gameStarted) {
                // This branch runs only when the game had started, the caller asked to remove the
                // game, and at least two other participants were counted online above.
                if(removeGame && gameState > 1) {
                    for (byte i = 0; participants != null && i < participants.length; i++) {
                        // Only the seat at table position 1 is considered, and only array indexes
                        // 0 and 1 map to slot names; any other index leaves both names empty.
                        if (participants[i] != null && participants[i].getTablePosition() == 1) {
                            // Slot names of the local player's seat
                            String playerS = "";
                            String playerSBis = "";
                            switch (i) {
                                case 0: {
                                    playerS = "player1";
                                    playerSBis = "player1Bis";
                                    break;
                                }
                                case 1: {
                                    playerS = "player2";
                                    playerSBis = "player2Bis";
                                    break;
                                }
                            }
                            // The results of these comparisons are not used, so this block does
                            // not change any state.
                            playerS.equals("");
                            playerSBis.equals("");
                        }
                    }
                }
            }

            // Local state is reset before the activity and timers are updated, so the UI calls
            // that follow see a cleared game.
            resetState();
            StateGameManager.getInstance().getStateGame().reset();
            // getActivity2() is called here without a null check, although it is checked earlier;
            // a null activity throws, and the catch below then stops the rest of the cleanup.
            if(getActivity2().getApplication() != null){
                ((CustomApplication)getActivity2().getApplication()).stopAllCountDownTimers(removeGame);
                // The next-hand timer is stopped only when the match is already over; the other
                // countdown timers are always stopped.
                if(StateGameManager.getInstance().getStateGame().isPartitaFinita())
                    ((CustomApplication)getActivity2().getApplication()).stopNextSmazzataTimer();
            }

            getActivity2().removeRevengeMessage();
            getActivity2().noRevengeGameMessage();
            getActivity2().removeWaitFragment(removeGame);

            DebugLog.logWarning("GoogleGameManager cancelGame isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isPartitaFinita());
            // When the game is not removed, the local player continues after the opponent left.
            // The loop further down then shows a notice for every participant still marked online.
            if(!removeGame && getActivity2() != null) {
                getActivity2().continueGameAfterOpponentLeft();
            }

            // Set to null rather than "" after cleanup. Code that compares against the last
            // received message has to handle null.
            lastReceivedMessage = null;
            resetListeners();

            if(!removeGame) {
                localParticipant = null;
                // participants is not null-checked in this loop, unlike the loops above. A null
                // array throws here and the catch swallows it, so resetMasterPosition and
                // setRematchMultiplayer are skipped.
                for (byte i = 0; i < participants.length; i++) {
                    if(participants[i] != null && participants[i].isOnline()) {
                        final Participant participant = participants[i];
                        if(getActivity2() != null) {
                            getActivity2().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Falls back to the participant id when the name is null or
                                    // blank.
                                    String pName = participant.getName() != null && !participant.getName().trim().equals("") ? participant.getName().trim() : participant.getParticipantId();
                                    getActivity2().showParticipantLeft(pName, participant.getTablePosition());
                                }
                            });
                        }
                    }
                }
            }
            StateGameManager.getInstance().resetMasterPosition();
            StateGameManager.getInstance().setRematchMultiplayer(false);
        } catch (Exception e) {
            Log.e("Elnetia", "GoogleGameManager cancelGame Exception");
            e.printStackTrace();
        }
    }

    public Participant getParticipantByDisplayName(String displayNameP) {
        try {
            // Matches on participant id even though the parameter is a display name. A null or
            // empty name, or a null participants array, returns null.
            if (displayNameP != null && !displayNameP.equals("") && participants != null) {
                for (byte i = 0; i < participants.length; i++) {
                    if (participants[i] != null && participants[i].getParticipantId().equals(displayNameP))
                        return participants[i];
                }
            }
        }catch(Exception e){
            Log.e("Elnetia", "Exception GoogleGameManager getParticipantMultiplayerForDisplayName()");
            e.printStackTrace();
        }
        return null;
    }

    public void clearWaitingForPlayers(){
        // Set the flag for waiting to false
        flagG = false;
    }

    public Participant getParticipantByRoomPosition(int positionInRoom) {
        try {
            // The index range check uses the array length, but the loop then searches for a
            // matching room position, not an array index.
            if (positionInRoom > -1 && participants != null && positionInRoom < participants.length) {
                for (byte i = 0; i < participants.length; i++) {
                    if (participants[i] != null && participants[i].getRoomPosition() == positionInRoom)
                        return participants[i];
                }
            }
        }catch(Exception e){
            Log.e("Elnetia", "Exception GoogleGameManager getParticipantMultiplayerPositonRoom()");
            e.printStackTrace();
        }
        return null;
    }

    public void setPlayerCountMode(int playerCountMode){
        // Only 0 (two players) and 1 (four players) are accepted; any other value leaves the mode
        // unchanged.
        if (playerCountMode == 0 || playerCountMode == 1) {
            try {
                playerCount = playerCountMode;
            }catch (Exception e){e.printStackTrace();}
        }
    }

    // Table position of the participant whose room position is the master's; 2 if none matches
    public int getMasterTablePosition() {
        try {
            for (int i = 0; i < participants.length; i++) {
                if (participants[i] != null) {
                    DebugLog.logInfo("GoogleGameManager getPositionMasterInMultiplayer positionRoom: " + participants[i].getRoomPosition() + " isOnline? "
                            + participants[i].isOnline() + " position table: " + CardNames.getPositionName((byte) participants[i].getTablePosition()));
                    // Compares room positions with the "posizione_master" value of the state game.
                    // If getInteger returns null, intValue throws and the method falls back to 2.
                    if (participants[i].getRoomPosition() == StateGameManager.getInstance().getStateGame().getInteger("posizione_master").intValue())
                        return participants[i].getTablePosition();
                }
            }
            return 2;
        }catch (Exception e){e.printStackTrace();}
        return 2;
    }

    public void requestSignIn(boolean noLogin) {
        try{
            flagM = noLogin;
            launchSignInIntent(false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the leaderboards when signed in, else starts the sign-in flow.
     */
    public void signIn() {
        try {
            if (hasSignedInAccount()) {
                // pendingAction records which request to run after sign-in; -1 means none, 0 means
                // the leaderboards, 2 means multiplayer and 5 means the user profile. The sign-in
                // result code is 9001.
                pendingAction = -1;
                // The leaderboard intent is started with request code 9004. The callback runs only
                // on success, so a failure is silent.
                com.google.android.gms.games.f.a(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2())).w().i(new f<Intent>() {
                    @Override
                    public void d(Intent intent) {
                        getActivity2().startActivityForResult(intent, 9004);
                    }
                });
            } else {
                pendingAction = 0;
                // Player is NOT signed in. Kick off the sign-in user flow...
                launchSignInIntent(false);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    public Uri getPhotoUriByPosition(int position){
        try {
            // Position 1 is the local player, so the user's own photo is used when it is known;
            // otherwise the participants are searched.
            if (position == 1 && photoUri != null)
                return photoUri;

            for (byte i = 0; participants != null && i < participants.length; i++) {
                if (participants[i] != null && participants[i].getTablePosition() == position && participants[i].getPhotoUri() != null)
                    return participants[i].getPhotoUri();
            }
        }catch (Exception e){e.printStackTrace();}
        return null;
    }

    public void showPlayerProfile(String otherPlayerId) {
        try {
            DebugLog.logInfo("GoogleGameManager showProfilePlayer idPlayer: " + otherPlayerId);
            // A null or blank id returns without doing anything. The id is trimmed before the
            // profile lookup.
            if(otherPlayerId == null || otherPlayerId.trim().equals(""))
                return;
            GoogleSignInAccount lastSignedInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());
            DebugLog.logInfo("GoogleGameManager showProfilePlayer googleSignInAccount != null: " + (lastSignedInAccount != null));
            if(lastSignedInAccount != null) {
                com.google.android.gms.games.f.b(getActivity2(), lastSignedInAccount).w(otherPlayerId.trim()).i(new f<Intent>() {
                    @Override
                    public void d(Intent intent) {
                        DebugLog.logInfo("GoogleGameManager showProfilePlayer onSuccess");
                        getActivity2().startActivityForResult(intent, 10000);
                    }
                });
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public Uri getPhotoUriUser() {
        DebugLog.logInfo("GoogleGameManager getUriPhotoUser uriPhotoUserPlayer: " + photoUri);
        if (photoUri == null) {

            // Starts loading the user info, but this call still returns the current value, which
            // may be null.
            loadUserInfo("getUriPhotoUser");
        }
        return photoUri;
    }

    public void showUserProfile() {
        try{
            if(hasSignedInAccount()) {
                if(getActivity2() != null)
                    getActivity2().showPopup(13);
            }else {
                DebugLog.logInfo("GoogleGameManager showProfiloUtente isSignedIn(): false");
                pendingAction = 5;
                launchSignInIntent(false);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public int getPlayerCountMode(){
        return playerCount;
    }

    public void signInSilently2() {
        try {
            DebugLog.logInfo("GoogleGameManager signInSilently mGoogleSignInClient == null: " + (signInClient == null));
            // Initializes the client on first use. If the activity is null, initialize returns
            // early, signInClient stays null, and the catch below absorbs the exception.
            if(signInClient == null)
                initialize(getActivity2());
            DebugLog.logInfo("GoogleGameManager signInSilently()");
            signInClient.w().b(getActivity2(), new c.b.a.b.i.d_2<GoogleSignInAccount>() {
                @Override
                public void a(c.b.a.b.i.i<GoogleSignInAccount> task) {
                    try {
                        if (task != null && task.t()) {
                            DebugLog.logInfo("GoogleGameManager signInSilently(): success");
                            onConnected2(task.p());
                        } else {
                            // A null task reaches this branch and calls task.o() on null; the
                            // inner catch absorbs the exception and handleDisconnected is then
                            // skipped.
                            DebugLog.logInfo("GoogleGameManager signInSilently(): failure " + task.o());
                            handleDisconnected();
                        }
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    public void checkMultiplayer() {
        try {
            DebugLog.logInfo("GoogleGameManager checkMultiplayer userFirebase != null? " + (firebaseUser != null));
            if (hasUser()) {
                if(getActivity2() != null)
                    getActivity2().checkStartGameMultiplayer();
            } else {
                pendingAction = 2;
                launchSignInIntent(false);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public String getPlayerCountText(){
        try {
            if (playerCount == 0) {
                return "Con 2 giocatori";
            } else if (playerCount == 1) {
                return "Con 4 giocatori";
            }
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public void signOut2() {
        try{
            DebugLog.logInfo("GoogleGameManager signOut()");
            // Local sign-out state is cleared before the client sign-out completes, so the app
            // looks signed out even if that call fails.
            clearPreferences();
            FirebaseAuth.getInstance().h();
            firebaseUser = null;
            GameSettings.getInstance().setSignedIn(false);
            StatisticsManager.getInstance().setEnabled(false);
            ChallengerManager.getInstance().setLocked(false);
            signInClient.v().b(getActivity2(), new c.b.a.b.i.d_2<Void>() {
                @Override
                public void a(c.b.a.b.i.i<Void> task) {
                    try {
                        if (task != null && task.t()) {
                            DebugLog.logInfo("GoogleGameManager signOut(): success");
                        }
                        // handleDisconnected runs whether or not the sign-out task succeeded.
                        handleDisconnected();
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    public int nextTurnCounter(){
        try{
            // The local participant, at table position 1, is looked up lazily and cached. Without
            // one the result is -1.
            if(localParticipant == null)
                localParticipant = getParticipant((byte) 1);
            if(localParticipant != null)
                localParticipant.setTurnNumber(localParticipant.getTurnNumber() + 1);
            return localParticipant != null ? localParticipant.getTurnNumber() : -1;
        }catch (Exception e){e.printStackTrace();}
        return -1;
    }


    /**
     * Start a sign in activity.
     */
    public void launchSignInIntent(boolean forceInvitationInbox) {
        try {
            // Passing true clears any pending action before sign-in starts.
            if(forceInvitationInbox)
                pendingAction = -1;

            getActivity2().startActivityForResult(signInClient.t(), 9001);
        }catch (Exception e){e.printStackTrace();}
    }


    public synchronized void checkConsecutiveSkippedTurns(boolean timeIsOver){
        try {
            DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo cartaSelezionataAutomaticamente: " + timeIsOver);
            Participant playerBase = getParticipant((byte) 1);
            // The counter is kept only for the local player while that player is online.
            if (playerBase != null && playerBase.isOnline()) {
                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo prima: " + playerBase.getConsecutiveSkips());
                // An automatic play (time over) adds one to the counter; a play made by the player
                // resets it to 0.
                playerBase.setConsecutiveSkips(timeIsOver ? playerBase.getConsecutiveSkips() + 1 : 0);

                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo dopo: " + playerBase.getConsecutiveSkips());
                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo MAX_SALTO_TURNO_DI_GIOCO_CONSECUTIVI_IN_MULTIPLAYER: 14");
                // The limit is exceeded on the 15th automatic play in a row, and the player is
                // then removed from the match.
                if(playerBase.getConsecutiveSkips() > 14){
                    // too many turns skipped in a row
                    deleteMe(false);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void initialize(MainActivity activity2) {
        // A null activity is ignored, so the existing activity and sign-in client stay as they
        // were.
        if(activity2 == null)
            return;
        try {
            activity = activity2;
            // Sign-in options with the web client id and the Drive scope
            GoogleSignInOptions.a_2 gso = new GoogleSignInOptions.a_2(GoogleSignInOptions.x);
            gso.e(activity.getString(it.dt.elnetia.ui.R.string.elnetia_web_client_id));
            gso.d(com.google.android.gms.drive.b_2.e);
            // Build a GoogleSignInClient with the options specified by gso.
            signInClient = com.google.android.gms.auth.api.signin.a_2.a(activity2, gso.a());
        }catch (Exception e ){Log.e("Elnetia", "Exception GoogleGameManager inizialize");e.printStackTrace();}
    }

    public void stopGameInMultiplayer(){
        try {
            DebugLog.logInfo("GoogleGameManager stopGameInMultiplayer isMultiplayer? " + (StateGameManager.getInstance().isMultiplayer2()));
            DebugLog.logInfo("GoogleGameManager stopGameInMultiplayer INIZIO_PARTITA_MULTIPLAYER? " + (StateGameManager.getInstance().getStateGame().getFlag("inizio_partita_multiplayer")));
            if(StateGameManager.getInstance().isMultiplayer2())
                getInstance().clearInvitesAndLeave(false);
        }catch (Exception e){e.printStackTrace();}
    }

    // Per controllare l'attuale versione se aggiornata
    public void checkVersionApp() {
        try {
            // Reads the value once only when both a Google account and a Firebase user exist;
            // otherwise nothing happens.
            if(appVersionRef == null || !hasSignedInAccount() || !hasUser())
                return;
            appVersionRef.b(new p() {
                @Override
                public void b(b_2 dataSnapshot) {
                    try {
                        // A missing value, or one that is not an Integer, is only logged;
                        // checkMinimumVersion is not called.
                        if (dataSnapshot == null || dataSnapshot.f(Integer.class) == null) {
                            DebugLog.logInfo("GoogleGameManager checkVersionApp onDataChange dataSnapshot null or value null");
                        } else {
                            DebugLog.logInfo("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + dataSnapshot.f(Integer.class));
                            if(getActivity2() != null)
                                getActivity2().checkMinimumVersion(dataSnapshot.f(Integer.class).intValue(), false);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void a(c_2 databaseError) {
                    DebugLog.logInfo("GoogleGameManager checkVersionApp onCancelled");
                }
            });

        }catch (Exception e){e.printStackTrace();}
    }

    public void checkVersionPrivacyTerms() {
        try {
            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms");
            if(privacyReference == null || !hasSignedInAccount() || !hasUser())
                return;
            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms ok");
            privacyReference.b(new p() {
                @Override
                public void b(b_2 dataSnapshot) {
                    try {
                        if (dataSnapshot == null || dataSnapshot.f(String.class) == null) {
                            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms onDataChange dataSnapshot null or value null");
                        } else {
                            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms dataSnapshot.getValue(String.class): " + dataSnapshot.f(String.class));
                            if(getActivity2() != null)
                                getActivity2().checkPrivacyTerms(dataSnapshot.f(String.class), false);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void a(c_2 databaseError) {
                    DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms onCancelled");
                }
            });

        }catch (Exception e){e.printStackTrace();}
    }

    public void createMatch(String invitationInbox) {
        try {
            // A null or blank invitation list creates no match.
            if (invitationInbox != null && !invitationInbox.trim().equals("")) {

                // A new child key under games becomes the match id, and that id is also stored as
                // the invitation id.
                matchReference = gamesReference.k();
                matchReference.h("time").o(System.currentTimeMillis());
                matchReference.h("typeMatch").o(getPlayerCountMode() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");

                matchReference.h("info").o(getGameId());
                matchReference.h("readyToPlay").o(0);

                idGameMultiplayer = matchReference.i();
                invitationId =  idGameMultiplayer;

                displayNamePlayersInvited.clear();
                // One invited friend per line. A line of the form "name - id" sends the
                // notification to the part after " - "; any other line sends it to the whole
                // trimmed line.
                String tempFriendsList[] = invitationInbox.trim().split("\n");
                for (String friend : tempFriendsList) {
                    displayNamePlayersInvited.add(friend.trim());
                    sendNotification(friend.trim().contains(" - ") ? friend.trim().split(" - ")[1] : friend.trim());
                }

                // The count includes the creator; for example, two invited friends store 3.
                matchReference.h("invitedPlayers").o(displayNamePlayersInvited.size() + 1);

                // The message node is written with "none" before its listener is added, so the
                // first callback reads that value.
                messageReference = matchReference.h("message");
                messageReference.o("none");
                addMessageListener();

                setMyInfoPlayerValue();

                addPlayersListener();

                // Listeners are attached only after the initial values are written, and each one
                // is kept in a field so cancelGame can detach it from the same child.
                infoListener = createInfoListener();
                matchReference.h("info").c(infoListener);

                readyToPlayListener = getReadyToPlayListener();
                matchReference.h("readyToPlay").c(readyToPlayListener);

                invitedPlayersListener = createInvitedPlayersListener();
                matchReference.h("invitedPlayers").c(invitedPlayersListener);


                addGameListener();
                StateGameManager.getInstance().setMultiplayer(true);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public class RoomInfo {
    }

    /**
     * Per-player state for one match. Participants are matched by participantId, placed by
     * roomPosition and tablePosition, and table position 1 is the local player.
     */
    public class Participant {

        private int seatIndex = -1;
        private int turnNumber;
        private Uri photoUri;
        private boolean online;
        private String participantId;
        private String name;
        private String displayName;
        private int roomPosition;
        private int tablePosition;
        private String lastMessage;
        private String displayText;
        private boolean ready;
        private int skipCount;

        protected Participant(int roomPosition, int tablePosition, boolean online, String name, String participantId) {
            setRoomPosition(roomPosition);
            setTablePosition(tablePosition);
            setOnline(online);
            setName(name);
            setParticipantId(participantId);
            setConsecutiveSkips(0);
            // The online flag is set first; onOnlineChanged is called here with false regardless
            // of the actual value.
            onOnlineChanged(false);
            lastMessage = null;
            // -1 means no turn has been counted yet; see nextTurnCounter.
            turnNumber = -1;
            displayText ="";
            ready = false;
            seatIndex = -1;
        }

        public int getTablePosition() {
            return tablePosition;
        }

        public boolean isOnline() {
            return online;
        }

        protected void setOnline(boolean online) {
            this.online = online;
        }

        protected void onOnlineChanged(boolean isOnline) {
        }

        protected void setName(String name) {
            // The name is stored in the form produced by formatUserName, so getName may differ
            // from the value passed in.
            this.name = formatUserName(name);
        }

        protected void setTablePosition(int tablePosition) {
            this.tablePosition = tablePosition;
        }

        public String getParticipantId() {
            return participantId;
        }

        public String getName() {
            return name;
        }

        public String getLastMessage() {
            return lastMessage;
        }

        public String getDisplayText() {
            return displayText;
        }

        protected void onPositionSet(int position) {
        }

        public int getSeatIndex() {
            return seatIndex;
        }

        protected void setSeatIndex(int seat) {
            this.seatIndex = seat;
        }

        public int getTurnNumber() {
            return turnNumber;
        }

        protected void setTurnNumber(int turnNumber) {
            this.turnNumber = turnNumber;
        }

        protected void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Uri getPhotoUri() {
            return photoUri;
        }

        protected void setParticipantId(String participantId) {
            this.participantId = participantId;
        }

        protected void setConsecutiveSkips(int consecutiveSkips) {
            this.skipCount = consecutiveSkips;
        }

        public int getConsecutiveSkips() {
            return skipCount;
        }

        protected void setLastMessage(String lastMessage) {
            this.lastMessage = lastMessage;
        }

        protected void setDisplayText(String displayText) {
            this.displayText = displayText;
        }

        protected void setRoomPosition(int roomPosition) {
            this.roomPosition = roomPosition;
        }

        public int getRoomPosition() {
            return roomPosition;
        }

        protected void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }
    }

}
