package app.multiplayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import c.b.a.b.i.f;
import com.google.firebase.auth.o;
import com.google.firebase.database.e_2;
import com.google.firebase.database.p;

import app.elnetia.state.CardNames;
import app.elnetia.state.StateGameManager;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.Iterator;

public class GoogleGameManager  {

    e_2 errorListener;
    e_2 messageReference;

    p valueListener;
    p invitedPlayersListener;

    private MainActivity activity;

    private Uri photoUri;

    private com.google.android.gms.games.s.a_2 currentParticipant;

    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;

    private String lastReceivedMessage = "";
    private byte connectionState = 2;
    private String idWhoMasterSlave = "";
    private String opponentName = "";

    private int pendingAction = -1;
    private String pendingMessage = "";

    private boolean connected;

    private Participant[] participants;
    private Participant localParticipant;
    private o firebaseUser;

    e_2 gamesReference;

    boolean canStart;
    private boolean gameRemoved;

    private int messageRetryCounter;
    private int counterAbortCloseRoom;
    private int abortCounter;
    private int errorCount;

    String idGameMultiplayer;

    private boolean gameStarted;
    private boolean readyToPlay;
    private boolean rolesAssigned;

    private String invitationId;
    private String lastDeclinedGameId;

    /**
     * Gives each participant a table position, counting seats from the local user. If the local
     * user is not in the array, or fewer than two non-null participants are present, the game is
     * deleted and rolesAssigned stays false.
     */
    private void assignRoles() {
        try {
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant userParticipant != null: " + (currentParticipant != null));
            final int length = this.participants.length;
            int idUserParticipant = -1;
            int players = 0;
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray.length: " + length);
            for (int i = 0; i < this.participants.length; ++i) {
                if (this.participants[i] != null) {
                    DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + i);
                    // The local user's seat is the entry whose participant id equals
                    // getDisplayNameUserPlayer2(). If several match, the last one wins.
                    if (this.participants[i].getParticipantId().equals(this.getDisplayNameUserPlayer2())) {
                        idUserParticipant = i;
                    }
                    ++players;
                }
            }
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant idUserParticipant: " + idUserParticipant);
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant players: " + players);
            // One participant alone cannot play, so a single player counts as a failed assignment,
            // the same as a missing local user.
            if (idUserParticipant < 0 || idUserParticipant >= this.participants.length || players <= 1) {
                this.rolesAssigned = false;
                this.deleteMe(true);
            }
            else {
                this.rolesAssigned = true;
                final Participant p = this.participants[idUserParticipant];
                final int roomSize = this.getPlayerCount();
                DebugLog.logInfo("GoogleGameManager assignRoleParticipant players: " + roomSize);
                int role = 2;
                // Walk the seats starting from the local user, wrapping around the room
                for (int j = 0; j < roomSize; ++j) {
                    if (this.participants[idUserParticipant] != null) {
                        if (roomSize == 2) {
                            if (j != 0) {
                                if (j == 1) {
                                    role = 0;
                                }
                            }
                            else {
                                role = 1;
                            }
                        }
                        this.participants[idUserParticipant].setTablePosition(role);
                        // The name of the player in position 0 becomes the opponent name. An empty
                        // or null name leaves the current opponent name unchanged.
                        if (this.participants[idUserParticipant].getTablePosition() == 0 && this.participants[idUserParticipant].getName() != null && !this.participants[idUserParticipant].getName().equals("")) {
                            this.setOpponentName(this.participants[idUserParticipant].getName());
                        }
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + idUserParticipant);
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray idParticipant: " + this.participants[idUserParticipant].getDisplayName());
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray positionGameTable: " + CardNames.getRoleName((byte)this.participants[idUserParticipant].getTablePosition()));
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray image: " + this.participants[idUserParticipant].getPhotoUri());
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray isOnline: " + this.participants[idUserParticipant].isOnline());
                    }
                    ++idUserParticipant;
                    if (idUserParticipant == roomSize) {
                        idUserParticipant = 0;
                    }
                }
            }
            for (int i = 0; i < this.participants.length; ++i) {
                if (this.participants[i] != null) {
                    DebugLog.logInfo("GoogleGameManager checkRoleParticipant participantMultiplayerArray index: " + i + " id: " + this.participants[i].getDisplayName() + " room: " + this.participants[i].getRoomPosition() + " role: " + CardNames.getRoleName((byte)this.participants[i].getTablePosition()));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while assigning is handled like a failed assignment, so the game is
            // deleted.
            this.deleteMe(true);
        }
    }

    /**
     * Reads the games node once. If a child key equals idParticipant, the action goes to
     * dispatchAction. Otherwise what happens depends on abortType, and then the counter is reset.
     * An empty or null id, or a missing games reference, only resets the counter.
     */
    private void checkAbort(final String idParticipant, final int accettaInvito, final int abortType) {
        try {
            DebugLog.logInfo("GoogleGameManager checkAbort abortType: " + abortType);
            if (this.gamesReference != null && idParticipant != null && !idParticipant.equals("")) {
                DebugLog.logInfo("GoogleGameManager checkAbort Si abortType: " + abortType);
                this.gamesReference.b(new p() {
                    @Override
                    public void b(final com.google.firebase.database.b_2 dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager checkAbort dataSnapshot: " + dataSnapshot);
                            boolean valoreInvitedPlayers = false;
                            final Iterable<com.google.firebase.database.b_2> lstSnapshot = dataSnapshot.b();
                            for (final com.google.firebase.database.b_2 snapchotChildren : lstSnapshot) {
                                // Only the first matching child is dispatched. The break stops a
                                // second dispatch for the same id.
                                if (snapchotChildren.c().equals(idParticipant)) {
                                    GoogleGameManager.this.dispatchAction(accettaInvito, abortType);
                                    valoreInvitedPlayers = true;
                                    break;
                                }
                            }
                            if (!valoreInvitedPlayers) {
                                final int n = abortType;
                                // Types 3 and 1 start a new friend match search. Type 4 clears the
                                // abort counter and the pending invitation. Any other type only
                                // resets the counter.
                                if (n != 3) {
                                    if (n != 1) {
                                        if (n == 4) {
                                            GoogleGameManager.this.abortCounter = 0;
                                            GoogleGameManager.this.invitationId = "";
                                        }
                                    }
                                    else {
                                        GoogleGameManager.this.findFriendMatch("switchTypeAbort");
                                    }
                                }
                                else {
                                    GoogleGameManager.this.findFriendMatch("switchTypeAbort");
                                }
                                GoogleGameManager.this.resetCounter(abortType);
                            }
                        }
                        catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public void a(final com.google.firebase.database.c_2 c_2) {
                        DebugLog.logInfo("GoogleGameManager checkAbort onCancelled: " + c_2.g());
                        // A cancelled read is handled as if the participant were found, so the
                        // abort is still dispatched.
                        GoogleGameManager.this.dispatchAction(accettaInvito, abortType);
                    }
                });
                return;
            }
            this.resetCounter(abortType);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }


    private void checkLeaderboardAction() {
        try {
            // Runs the leaderboard step left pending before sign-in. 1 updates the leaderboards. 0
            // also starts sign-in afterwards. Other values return early and keep pendingAction, so
            // the multiplayer or profile checks can still act on it.
            switch (this.pendingAction) {
                case 1: {
                    this.updateLeaderboard3();
                    break;
                }
                case 0: {
                    this.updateLeaderboard3();
                    this.signIn();
                    break;
                }
                default: {
                    return;
                }
            }
            // -1 marks that no action is pending. It is set only after a handled case, so an
            // exception keeps the action pending.
            this.pendingAction = -1;
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager checkActionLeaderboardGooglePlayGame");
            e.printStackTrace();
        }
    }

    private void checkMultiplayerAction() {
        try {
            DebugLog.logInfo("GoogleGameManager checkActionMultiplayerGooglePlayGame actionGooglePlayGamesPostSignIn == GPG_MULTIPLAYER? " + (this.pendingAction == 2));
            // 2 resumes the multiplayer check and 4 resends the message that was stored while
            // signed out. Any other value is left for the other checks.
            switch (this.pendingAction) {
                case 2: {
                    this.checkMultiplayer();
                    break;
                }
                case 4: {
                    this.sendMessagePlayer(this.pendingMessage);
                    break;
                }
                default: {
                    return;
                }
            }
            this.pendingAction = -1;
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager checkActionMultiplayerGooglePlayGame");
            e.printStackTrace();
        }
    }

    /**
     * Listens on the ready counter. Play starts only when the counter has reached the number of
     * online participants and the local state is ready. Every earlier return leaves things as they
     * are until the next change.
     */
    final p getReadyToPlayListener() {
        return new p() {
            @Override
            public void b(final com.google.firebase.database.b_2 dataSnapshot) {
                try {
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    // After the game is removed, late updates must not restart play.
                    if (GoogleGameManager.this.gameRemoved) {
                        return;
                    }
                    if (dataSnapshot == null || dataSnapshot.f(Integer.class) == null) {
                        return;
                    }
                    final int valueInteger = dataSnapshot.f(Integer.class).intValue();
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange value: " + valueInteger);
                    // A zero or negative count means nobody is ready yet.
                    if (valueInteger <= 0) {
                        return;
                    }
                    // If the close room timer is already running, this change closes the room
                    // instead of starting a new hand.
                    if (GoogleGameManager.this.getActivity2() != null && GoogleGameManager.this.getActivity2().getApplication() != null && ((CustomApplication)GoogleGameManager.this.getActivity2().getApplication()).isCloseRoomRunning()) {
                        GoogleGameManager.this.closeRoomForTimeout();
                        return;
                    }
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange CONTATORE_SMAZZATE_MULTIPLAYER: " + StateGameManager.getInstance().getStateGame().getInteger("contatore_smazzate_multiplayer"));
                    // A hand counter of 0 means no hand has been played, so this listener does not
                    // start anything.
                    if (StateGameManager.getInstance().getStateGame().getInteger("contatore_smazzate_multiplayer").intValue() == 0) {
                        return;
                    }
                    int counterOnline = 0;
                    for (int j = 0; j < GoogleGameManager.this.participants.length; ++j) {
                        if (GoogleGameManager.this.participants[j] != null && GoogleGameManager.this.participants[j].isOnline()) {
                            ++counterOnline;
                        }
                    }
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange counterOnline: " + counterOnline);
                    // Example: two participants online and a value of 1 means only one has
                    // confirmed, so it waits.
                    if (valueInteger < counterOnline) {
                        return;
                    }
                    if (!GoogleGameManager.getInstance().isReadyToPlay()) {
                        return;
                    }
                    // The player after the dealer decides who starts. If that player is 1, the
                    // local side starts the master timer. Otherwise the activity starts
                    // multiplayer play.
                    boolean giocatoreDiTurnoBool = CardNames.getNextPlayer(StateGameManager.getInstance().getStateGame().getInteger("giocatore_mazziere").byteValue()) == 1;
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameOver());
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange giocatoreDiTurnoBool: " + giocatoreDiTurnoBool);
                    if (giocatoreDiTurnoBool) {
                        if (GoogleGameManager.this.getActivity2() != null && GoogleGameManager.this.getActivity2().getApplication() != null) {
                            ((CustomApplication)GoogleGameManager.this.getActivity2().getApplication()).startSmazzataForMasterTimer();
                            return;
                        }
                    }
                    else if (GoogleGameManager.this.getActivity2() != null) {
                        GoogleGameManager.this.getActivity2().playMultiplayer();
                        return;
                    }
                    // This is reached only when the activity or application needed to continue is
                    // gone, so the game is torn down without the deleteMe(true) path.
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange deleteMe");
                    GoogleGameManager.this.deleteMe(false);
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void a(final com.google.firebase.database.c_2 c_2) {
            }
        };
    }

    private void checkProfileAction() {
        try {
            if (this.pendingAction == 5 && this.getActivity2() != null) {
                this.getActivity2().showPopup(13);
            }
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager checkActionpProfiloUtenteGooglePlayGame");
            e.printStackTrace();
        }
    }

    /**
     * Fetches the top leaderboard entries and submits the previous score plus a bonus. The bonus
     * can be raised to close part of the gap to the top score. Signed-out calls only mark
     * pendingAction 1, so the update runs again after sign-in.
     */
    private void checkBonusLeader(final int idLeaderboardString, final int bonusLeaderPlayer, final long lastSubmitScoreLeaderboard, final boolean matchWinnerLeaderboard) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            com.google.android.gms.games.f.a(this.getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(this.getActivity2())).y(this.getActivity2().getString(idLeaderboardString), 2, 0, 1).h(this.getActivity2(), new f<com.google.android.gms.games.a_2<com.google.android.gms.games.i.a_2>>() {
                @Override
                public void d(final com.google.android.gms.games.a_2<com.google.android.gms.games.i.a_2> allLeaderboardScores) {
                    try {
                        if (allLeaderboardScores != null) {
                            final Iterator<com.google.android.gms.games.r.e_2> scores = allLeaderboardScores.a().a().iterator();
                            long bonus = bonusLeaderPlayer;
                            boolean update = false;
                            // Only the first entry with a positive score is used, and update stops
                            // the loop after it.
                            while (!update && scores.hasNext()) {
                                final com.google.android.gms.games.r.e_2 result = scores.next();
                                if (result != null && result.q1() > 0L) {
                                    final long topScore = result.q1();
                                    final long submitScore = lastSubmitScoreLeaderboard;
                                    // Close part of the gap to the top score, a larger part for a match winner
                                    final long bonusNew = (topScore - submitScore) / (matchWinnerLeaderboard ? 4 : 8);
                                    if (bonusNew > 0L && bonusLeaderPlayer < bonusNew && submitScore + bonusNew < topScore) {
                                        bonus = bonusNew;
                                    }
                                    update = true;
                                    GoogleGameManager.this.submitScoreLeader(idLeaderboardString, submitScore + bonus);
                                }
                            }
                            if (update) {
                                return;
                            }
                        }
                        // No usable top score, or no result at all, falls back to the previous
                        // score plus the base bonus.
                        GoogleGameManager.this.submitScoreLeader(idLeaderboardString, lastSubmitScoreLeaderboard + bonusLeaderPlayer);
                    }
                    catch (final Exception e) {
                        // On an error only the base bonus is submitted, not added to the previous
                        // score.
                        GoogleGameManager.this.submitScoreLeader(idLeaderboardString, bonusLeaderPlayer);
                        Log.e("Elnetia", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                        e.printStackTrace();
                    }
                }

            });
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager checkBonusPlayerLeader");
            e.printStackTrace();
        }
    }

    /**
     * Handles one value from the message node. The abort timer is stopped first, because any
     * delivery, even an empty one, means the channel answered.
     */
    private void handleMessage(final com.google.firebase.database.b_2 dataSnapshot) {
        try {
            if (this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                ((CustomApplication)this.getActivity2().getApplication()).stopAbortMessageReceiverListenerTimer();
            }
            // Messages that arrive after the game is removed, or outside multiplayer, are dropped.
            if (this.gameRemoved || !StateGameManager.getInstance().isMultiplayer2()) {
                DebugLog.logInfo("GoogleGameManager addMessageListener 2: " + StateGameManager.getInstance().isMultiplayer2());
                DebugLog.logInfo("GoogleGameManager addMessageListener 4: RETURN");
                return;
            }
            if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                // Any non-null message resets the retry counter, including duplicates.
                this.messageRetryCounter = 0;
                final String reply = dataSnapshot.f(String.class);
                if (this.localParticipant == null) {
                    this.localParticipant = this.getParticipant((byte)1);
                }
                // A message equal to the last one received is a repeat. A message equal to the
                // local participant's own display text is the local echo. Neither is passed on, so
                // each message is handled only once.
                if (this.lastReceivedMessage == null || !this.lastReceivedMessage.equals(reply)) {
                    if (this.localParticipant == null || this.localParticipant.getDisplayText() == null || !reply.equals(this.localParticipant.getDisplayText())) {
                        this.lastReceivedMessage = reply;
                        DebugLog.logInfo("GoogleGameManager addMessageListener ultimoMessaggioRicevuto: " + this.lastReceivedMessage);
                        this.receiveMessage(reply);
                        return;
                    }
                }
                DebugLog.logInfo("GoogleGameManager addMessageListener sms già ricevuto: " + reply);
                return;
            }
            // A null or non-string value is handled as a lost message.
            this.abortMessageReceiver();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps only the first word, capitalised, with at most 15 characters. Example: "mARIO rossi"
     * becomes "Mario". Null or blank input is returned as it is.
     */
    private String formatUserName(String nome) {
        try {
            if (nome != null && !nome.trim().equals("")) {
                // Splitting on single spaces leaves leading spaces as empty first tokens. In that
                // case the first token is empty and the result is "".
                final String[] split = nome.split(" ");
                if (split != null && split.length > 0) {
                    nome = split[0];
                }
                if ((nome = nome.trim()).length() > 0) {
                    nome = nome.substring(0, 1).toUpperCase() + nome.substring(1).toLowerCase();
                }
                if (nome.length() > 15) {
                    String s = nome;
                    final int indexOf = nome.indexOf(" ");
                    if (indexOf > 0) {
                        s = nome.substring(0, indexOf);
                    }
                    if ((nome = s).length() > 15) {
                        nome = s.substring(0, 15);
                    }
                }
            }
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager getNameUser");
            e.printStackTrace();
        }
        return nome;
    }

    /**
     * Seeds a new player's score at half the top score plus the bonus. Example: top 1000 and bonus
     * 20 give 520. With no entries the bonus alone is submitted.
     */
    private void initializeScoreNewPlayer(final int leaderboardId, final int bonusLeaderPlayer) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            // Requests the same leaderboard query as checkBonusLeader. Only the first entry is
            // read.
            com.google.android.gms.games.f.a(this.getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(this.getActivity2())).y(this.getActivity2().getString(leaderboardId), 2, 0, 1).h(this.getActivity2(), new f<com.google.android.gms.games.a_2<com.google.android.gms.games.i.a_2>>() {
                @Override
                public void d(final com.google.android.gms.games.a_2<com.google.android.gms.games.i.a_2> allLeaderboardScores) {
                    try {
                        if (allLeaderboardScores != null && allLeaderboardScores.a() != null) {
                            long valoreScore = 0L;
                            if (allLeaderboardScores.a().a() != null && allLeaderboardScores.a().a().getCount() > 0 && allLeaderboardScores.a().a().get(0) != null) {
                                valoreScore = allLeaderboardScores.a().a().get(0).q1();
                            }
                            final long bonus = valoreScore / 2L + bonusLeaderPlayer;
                            GoogleGameManager.this.submitScore(leaderboardId, bonus);
                        }
                    }
                    catch (final Exception e) {
                        // The error path submits the bonus alone through the leader submission and
                        // its preference keys.
                        GoogleGameManager.this.submitScoreLeader(leaderboardId, bonusLeaderPlayer);
                        Log.e("Elnetia", "Exception GameHelperManager checkBonusPlayerLeader onResult");
                        e.printStackTrace();
                    }
                }

            });
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager inizializeScoreNewPlayer");
            e.printStackTrace();
        }
    }

    /**
     * Submits the score and records it as the last submit for this player and leaderboard, with
     * the increment counters cleared. updateLeaderboard3 reuses the stored score only while the
     * player id and leaderboard id still match.
     */
    private void submitScore(final int leaderboardId, final long scorePlayer) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            com.google.android.gms.games.f.a(this.getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(this.getActivity2())).A(this.getActivity2().getString(leaderboardId), scorePlayer);
            // commit() writes synchronously, so the values are stored before the next read in
            // updateLeaderboard3.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", scorePlayer).putInt("last_id_leaderboard", leaderboardId).putString("id_player_last_submit_score_leaderboard", this.idWhoMasterSlave).commit();
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager submitScore");
            e.printStackTrace();
        }
    }

    private void submitScoreLeader(final int idLeaderboardString, final long lastScore) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            com.google.android.gms.games.f.a(this.getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(this.getActivity2())).A(this.getActivity2().getString(idLeaderboardString), lastScore);
            // Uses the leader_ prefixed keys, so these records stay separate from those written by
            // submitScore.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA_LEADER", 0).putInt("leader_last_increment_score_leaderboard", 0).putLong("leader_last_submit_score_leaderboard", lastScore).putInt("leader_last_id_leaderboard", idLeaderboardString).putString("leader_id_player_last_submit_score_leaderboard", this.idWhoMasterSlave).commit();
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager submitScoreLeader");
            e.printStackTrace();
        }
    }

    /**
     * Both timers are stopped first so neither can fire while the room closes. Then the room value
     * is read once and, in a transaction, set to "none" only if it still refers to this game.
     */
    public void closeRoomForTimeout() {
        try {
            if (this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                ((CustomApplication)this.getActivity2().getApplication()).stopCloseRoomForTimeoutTimer("closeRoomForTimeout");
            }
            if (this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                ((CustomApplication)this.getActivity2().getApplication()).stopAbortCloseRoomForTimeoutTimer();
            }
            this.handleSeedRoom();
            // Without a reference there is nothing to close, but the timers have already been
            // stopped.
            if (this.errorListener == null) {
                return;
            }
            this.errorListener.b(new p() {
                @Override
                public void a(final com.google.firebase.database.c_2 c_2) {
                    DebugLog.logInfo("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 3");
                    GoogleGameManager.this.abortCloseRoomForTimeout();
                }

                @Override
                public void b(final com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        if (dataSnapshot != null && dataSnapshot.f(String.class) != null) {
                            DebugLog.logInfo("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + dataSnapshot.f(String.class));
                            GoogleGameManager.this.errorListener.m(new com.google.firebase.database.o.b_2() {
                                @Override
                                public void a(final com.google.firebase.database.c_2 c_2, final boolean commit, final com.google.firebase.database.b_2 dataSnapshot) {
                                    DebugLog.logInfo("GoogleGameManager closeRoomForTimeout onComplete commit: " + commit);
                                    if (commit) {
                                        // A committed close clears the abort retry counter.
                                        GoogleGameManager.this.counterAbortCloseRoom = 0;
                                    }
                                }

                                @Override
                                public com.google.firebase.database.o.c_2 b(final com.google.firebase.database.k mutableData) {
                                    if (mutableData != null && mutableData.c(String.class) != null) {
                                        DebugLog.logInfo("GoogleGameManager closeRoomForTimeout mutableData.getValue(String.class): " + mutableData.c(String.class));
                                        if (mutableData.c(String.class).contains(GoogleGameManager.this.idGameMultiplayer)) {
                                            mutableData.d("none");
                                            return com.google.firebase.database.o.b(mutableData);
                                        }
                                    }
                                    else {
                                        DebugLog.logInfo("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
                                        GoogleGameManager.this.abortCloseRoomForTimeout();
                                    }
                                    return com.google.firebase.database.o.a();
                                }
                            });
                        }
                        else {
                            DebugLog.logInfo("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
                            GoogleGameManager.this.abortCloseRoomForTimeout();
                        }
                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasUser() {
        return this.firebaseUser != null;
    }

    public boolean isReadyToPlay() {
        return this.readyToPlay;
    }

    public void updateLeaderboard3() {
        try {
            String idPlayerLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("id_player_last_submit_score_leaderboard", "");
            long lastSubmitScoreLeaderboard;
            // The stored last score counts only if it was submitted by the current player.
            // Otherwise the base is 0.
            if (!idPlayerLastSubmitScoreLeaderboard.equals("") && idPlayerLastSubmitScoreLeaderboard.equals(this.idWhoMasterSlave)) {
                lastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getLong("last_submit_score_leaderboard", 0L);
            }
            else {
                lastSubmitScoreLeaderboard = 0L;
            }
            long lastSubmitScoreLeaderboardNew = lastSubmitScoreLeaderboard;
            // A score stored for a different leaderboard is also dropped. -1 as the default never
            // matches a real id.
            if (PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_id_leaderboard", -1) != LeaderboardHelper.getInstance().getCurrentLeaderboardId()) {
                lastSubmitScoreLeaderboardNew = 0L;
            }
            final int lastIncrementScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_increment_score_leaderboard", 0);
            this.updateLeaderboard2(LeaderboardHelper.getInstance().getCurrentLeaderboardId(), lastIncrementScoreLeaderboard, lastSubmitScoreLeaderboardNew);
            idPlayerLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("leader_id_player_last_submit_score_leaderboard", "");
            long leaderLastSubmitScoreLeaderboard;
            if (!idPlayerLastSubmitScoreLeaderboard.equals("") && idPlayerLastSubmitScoreLeaderboard.equals(this.idWhoMasterSlave)) {
                leaderLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getLong("leader_last_submit_score_leaderboard", 0L);
            }
            else {
                leaderLastSubmitScoreLeaderboard = 0L;
            }
            long leaderboardLastSubmitScoreLeaderboardNew = leaderLastSubmitScoreLeaderboard;
            // The same player and leaderboard checks are applied to the leader records.
            if (PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("leader_last_id_leaderboard", -1) != LeaderboardHelper.getInstance().getLeaderboardId()) {
                leaderboardLastSubmitScoreLeaderboardNew = 0L;
            }
            this.updateLeaderboardLeader(LeaderboardHelper.getInstance().getLeaderboardId(), PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("leader_last_increment_score_leaderboard", 0), leaderboardLastSubmitScoreLeaderboardNew, PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getBoolean("leader_match_winner_leaderboard", false));
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager updateLeaderboard()");
            e.printStackTrace();
        }
    }

    /**
     * Declines an invitation by game id. Empty ids are ignored. The same id declined twice in a
     * row is ignored, case-insensitively.
     */
    public void declineFriendMatchOnline(final String accettaInviti) {
        try {
            DebugLog.logInfo("GoogleGameManager declineFriendMatchOnline matchmaker: " + accettaInviti);
            if (accettaInviti == null || accettaInviti.equals("")) {
                return;
            }
            if (this.lastDeclinedGameId != null && this.lastDeclinedGameId.equalsIgnoreCase(accettaInviti)) {
                return;
            }
            this.lastDeclinedGameId = accettaInviti;
            // Detaches the invitedPlayers listener for that game so the declined invitation raises
            // no more events. errorCount -1 is set only when a listener is detached.
            if (this.invitedPlayersListener != null && this.gamesReference != null && this.gamesReference.h(accettaInviti) != null) {
                this.errorCount = -1;
                this.gamesReference.h(accettaInviti).h("invitedPlayers").f(this.invitedPlayersListener);
                this.invitedPlayersListener = null;
            }
            this.canStart = false;
            this.invitationId = accettaInviti;
            DebugLog.logInfo("GoogleGameManager declineFriendMatchOnline idGameMultiplayerString: " + this.idGameMultiplayer);
            // Declining the current game before it starts deletes it and shows popup 10. Once
            // started, nothing more happens. A different game id goes through declineInvite.
            if (this.idGameMultiplayer != null && this.idGameMultiplayer.equals(accettaInviti)) {
                if (!this.gameStarted) {
                    this.deleteMe(true);
                    if (this.getActivity2() != null) {
                        this.getActivity2().showPopup(10);
                    }
                    return;
                }
                return;
            }
            else {
                this.declineInvite();
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isConnected() {
        return this.connected;
    }


}
