package app.multiplayer;

import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;

import c.b.a.b.i.f;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.j;
import com.google.firebase.auth.o;
import com.google.firebase.database.e_2;
import com.google.firebase.database.p;

import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import app.board.BoardHelper;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;
import java.util.List;
import java.util.Random;

/**
 * Holds the state of one online match, kept in Firebase Realtime Database references, together
 * with the local player's Google Play Games profile data. Most methods catch every exception and
 * only print it, so a failed step leaves fields as they were instead of reaching the caller.
 */
public class GoogleGameManager {

    /**
     * Table positions used with getParticipant: 1 is the local player and 0 is the opponent.
     */
    private static final byte ROOM_POS_SELF = 1;
    private static final byte ROOM_POS_OPPONENT = 0;

    /**
     * Returned by getOpponentLivello when no opponent is seated or the lookup throws.
     */
    private static final int NOT_VALID_POSITION = -1;

    /**
     * Child keys under the match node. setMyInfoPlayerValue writes the snapshot id to the plain
     * key and the player name to the Bis key.
     */
    private static final String PLAYER_1 = "player1";
    private static final String PLAYER_2 = "player2";

    private static final String PLAYER_1_BIS = "player1Bis";
    private static final String PLAYER_2_BIS = "player2Bis";

    /**
     * Shared Integer counter that addReadyToPlay increments and toggleParticipantsReady resets to
     * 0.
     */
    private static final String READY_TO_PLAY = "readyToPlay";

    private static final String INFO = "info";

    e_2 roomReference;
    e_2 matchReference;
    e_2 messageReference;
    private p gameListener;
    p messageListener;
    private p player1Listener;
    p player2Listener;
    p player1BisListener;
    private p player2BisListener;
    private p invitedPlayersListener;
    private p readyToPlayListener;
    private p infoListener;
    private MainActivity activity;
    private Uri photoUri;
    private Random random;
    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;
    /**
     * Starts as an empty string, but clearLastMessage and resetState set it to null, so readers
     * must accept both.
     */
    private String lastReceivedMessage = "";
    private byte gameState = 2;
    private String idWhoMasterSlave = "";
    private String nameUserPlayer = "";
    private String opponentName = "";
    private String displayName = "";
    /**
     * -1 means no pending action.
     */
    private int pendingAction = -1;
    private String pendingMessage = "";
    private boolean connected;
    private boolean ready;
    private Byte playerLevel;
    private Byte opponentLevel;
    private Participant[] participants;
    private Participant localParticipant;
    private List<String> participantNames;
    private int playerCount;
    private o firebaseUser;
    private e_2 lobbyReference;
    e_2 gamesReference;
    private e_2 rootReference;
    boolean canStart;
    private boolean gameRemoved;
    private int counterAbortFirst;
    private int counterAbortSecond;
    private int counterAbortThird;
    private int counterAbortCloseRoom;
    int counterAbortAddInfoPlayer;
    private int attemptCounter;
    private int counterAbortSendMessage;
    private int commitCount;
    private int errorCount;
    private int counterAbortReadyToPlay;
    private int attemptCount;
    private int abortCounter;
    String idGameMultiplayer;
    private boolean finished;
    private int roundCounter;
    private boolean gameStarted;
    private boolean gameCreated;
    private boolean rematchRequested;
    private boolean turnCommitAttempted;
    private List<String> displayNamePlayersInvited;

    /**
     * Loads the Play Games friends list, 20 per page. Results and failures are both reported
     * through MainActivity.onFriendsLoaded. The flags show whether loading succeeded and whether
     * user consent is needed.
     */
    public void getAllFriends(boolean showResolution) {
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());
        DebugLog.log("GoogleGameManager getAllFriends googleSignInAccount != null: " + (googleSignInAccount != null));
        if (googleSignInAccount != null) {
            com.google.android.gms.games.f.b(getActivity2(), googleSignInAccount).z(20, false)
                    .i(new f<com.google.android.gms.games.a_2<com.google.android.gms.games.k>>() {
                        @Override
                        public void d(com.google.android.gms.games.a_2<com.google.android.gms.games.k> data) {
                            DebugLog.log("GoogleGameManager getAllFriends addOnSuccessListener data != null: "
                                    + (data != null));
                            if (data == null) {
                                return;
                            }
                            if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().onFriendsLoaded(data.a(), true, false);
                            }
                        }
                    }).f(new c.b.a.b.i.e_2() {
                        @Override
                        public void e(Exception exception) {
                            DebugLog.log("GoogleGameManager getAllFriends addOnFailureListener: " + exception.getMessage());
                            // Only this exception type carries a consent PendingIntent. Any other
                            // failure is reported without the consent flag.
                            if (exception instanceof com.google.android.gms.games.c_2) {
                                if (CustomApplication.getMainActivity() != null) {
                                    CustomApplication.getMainActivity().onFriendsLoaded(null, false, true);
                                }
                                if (showResolution) {
                                    // Ask the user for consent to access the friends list
                                    try {
                                        PendingIntent pendingIntent = ((com.google.android.gms.games.c_2) exception).c();
                                        // The consent result comes back to the activity with
                                        // request code 10001, so that handler must use the same
                                        // number.
                                        CustomApplication.getMainActivity()
                                                .startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, null, 0, 0, 0,
                                                        null);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().onFriendsLoaded(null, false, false);
                            }
                        }
                    });
        }
    }

    public void resetPendingAction() {
        int action = pendingAction;
        // Only actions 2, 0 and 5 are cleared. Any other pending action stays until it is changed
        // elsewhere.
        if (action == 2 || action == 0 || action == 5) {
            pendingAction = -1;
        }
    }

    /**
     * This falls back to the Firebase user's value, then still asks loadUserInfo for the Play
     * Games value. Because loading is asynchronous, the first call may return an empty string.
     */
    public String getDisplayNameUserPlayer() {
        try {
            if (displayName == null || displayName.trim().equals("")) {
                if (firebaseUser != null && firebaseUser.t() != null && !firebaseUser.t().equals("")) {
                    displayName = firebaseUser.t();
                }
                loadUserInfo("getDisplayNameUserPlayer");
            }
            return displayName;
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager getDispalyNameUserPlayer");
            e.printStackTrace();
            return "";
        }
    }

    public synchronized void stopListening() {
    }

    public String getIdWhoMasterSlave() {
        return idWhoMasterSlave;
    }

    public void resetListeners() {
    }

    /**
     * Format 0 gives the room position and format 1 the turn number. Any other format, no local
     * participant, or an exception gives -1.
     */
    public int getPlayerLevel(int format) {
        try {
            if (localParticipant == null) {
                localParticipant = getParticipant(ROOM_POS_SELF);
            }

            if (localParticipant != null) {
                if (format == 0) {
                    return localParticipant.getRoomPosition();
                }
                if (format == 1) {
                    return localParticipant.getTurnNumber();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    public void clearLastMessage() {
        lastReceivedMessage = null;
    }

    /**
     * The participant slots 0 to 3 are cleared directly, so participants must be non-null with
     * length of at least 4. If any step throws, every later step is skipped, including nulling the
     * references and listeners.
     */
    public void resetAll() {
        try {
            gameRemoved = false;
            gameStarted = false;
            idGameMultiplayer = "";
            roundCounter = 0;
            abortCounter = 0;
            finished = false;
            random = null;
            Participant[] currentParticipants = participants;
            currentParticipants[0] = null;
            currentParticipants[1] = null;
            currentParticipants[2] = null;
            currentParticipants[3] = null;
            localParticipant = null;
            displayNamePlayersInvited.clear();
            rematchRequested = false;
            // resetState zeroes the abort counters and turn flags before the database references
            // below are dropped.
            resetState();
            roomReference = null;
            matchReference = null;
            messageReference = null;
            gameListener = null;
            messageListener = null;
            player1Listener = null;
            player2Listener = null;
            player1BisListener = null;
            player2BisListener = null;
            invitedPlayersListener = null;
            readyToPlayListener = null;
            infoListener = null;
            StateGameManager.getInstance().getStateGame().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Either looks for an online match or creates a new one
    public void startSession(boolean canStart, String playerNumber) {
        try {
            // resetAll runs first so counters, listeners and references left from an earlier match
            // do not carry into the new session.
            resetAll();

            this.canStart = canStart;

            if (canStart) {
                findMatchOnline();
            } else {
                createMatch(playerNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The send-abort timer is stopped even when the message is then dropped as empty or because
     * the game was removed.
     */
    public void sendMessagePlayer(final String message) {
        if (getActivity2() != null && getActivity2().getApplication() != null) {
            ((CustomApplication) getActivity2().getApplication()).stopAbortSendMessagePlayerTimer();
        }

        // Se non esiste nessun messaggio esco ...
        if (message == null || message.equals("") || gameRemoved) {
            return;
        }

        DebugLog.log("GoogleGameManager sendMessagePlayer message: " + message);
        DebugLog.log("GoogleGameManager sendMessagePlayer ultimo messaggio ricevuto: " + lastReceivedMessage);
        DebugLog.log("GoogleGameManager sendMessagePlayer messageGameReference != null: " + (messageReference != null));
        DebugLog.log("GoogleGameManager sendMessagePlayer gameStartBoolean: " + gameStarted);
        DebugLog.log("GoogleGameManager sendMessagePlayer isMultiplayer: " + StateGameManager.getInstance().isMultiplayer2());

        try {
            // A message goes out only for a started, multiplayer game that has a message
            // reference. Otherwise the call does nothing.
            if (messageReference != null && !gameRemoved && gameStarted
                    && StateGameManager.getInstance().isMultiplayer2()) {

                messageReference.m(new com.google.firebase.database.o.b_2() {
                    @Override
                    public void a(com.google.firebase.database.c_2 error, boolean commit,
                                  com.google.firebase.database.b_2 dataSnapshot) {
                        try {
                            DebugLog.log("GoogleGameManager sendMessagePlayer onComplete commit: " + commit);
                            DebugLog.log("GoogleGameManager sendMessagePlayer onComplete message: " + message);

                            if (commit) {
                                pendingMessage = "";
                                counterAbortSendMessage = 0;
                                if (localParticipant == null) {
                                    localParticipant = getParticipant(ROOM_POS_SELF);
                                }
                                if (localParticipant != null) {
                                    localParticipant.setDisplayText(message);
                                }
                            } else {
                                // A transaction that did not commit, whether through an abort or
                                // an error, falls back to sendMessage. Only a committed write
                                // clears pendingMessage and the send-abort counter.
                                sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public com.google.firebase.database.o.c_2 b(com.google.firebase.database.k mutableData) {
                        try {
                            DebugLog.log("GoogleGameManager sendMessagePlayer mutableData: " + mutableData);

                            // Aborting here keeps a removed game's message node from being written
                            // again by a retry that started before the removal.
                            if (gameRemoved) {
                                return com.google.firebase.database.o.a();
                            }

                            // The message is written only when the node already holds a String. An
                            // empty node aborts the transaction rather than creating it. The
                            // transaction body may run more than once while the client retries
                            // against server data, so the sendMessage call below can fire on each
                            // run.
                            if (mutableData != null && mutableData.c(String.class) != null) {
                                mutableData.d(message);
                                return com.google.firebase.database.o.b(mutableData);
                            }

                            if (BoardHelper.isReady()) {
                                sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return com.google.firebase.database.o.a();
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager sendMessagePlayer message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void attachGameListener(boolean addListener) {
        try {
            // gamesReference must already be set. Otherwise the exception is caught and no match
            // reference or info transaction is created.
            matchReference = gamesReference.h(idGameMultiplayer);
            matchReference.h(INFO).m(new AddInfoPlayerTransaction(this, addListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Byte getOpponentLevel() {
        return opponentLevel;
    }

    public Byte getPlayerLevel() {
        return playerLevel;
    }

    /**
     * Each of the four blocks starts its own asynchronous player request and fills only a field
     * that is still empty. The values arrive later in callbacks, so a caller that reads a field
     * right after this returns may still see it empty.
     */
    public synchronized void loadUserInfo(final String from) {
        try {
            if (getActivity2() == null) {
                return;
            }

            DebugLog.log("GoogleGameManager setInfoUser sorgente: " + from);

            if (idWhoMasterSlave == null || idWhoMasterSlave.trim().equals("")) {
                GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());
                if (googleSignInAccount != null) {
                    com.google.android.gms.games.p playersClient = com.google.android.gms.games.f.b(getActivity2(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.y().i(new f<j>() {
                            @Override
                            public void d(j player) {
                                if (player != null && player.b2() != null) {
                                    idWhoMasterSlave = player.b2();
                                    // The level snapshot is loaded only when GameSettings reports
                                    // it is not enabled, and only once the id has arrived.
                                    if (!GameSettings.getInstance().isEnabled()) {
                                        loadLivelloSnapshot();
                                    }
                                    DebugLog.log("GoogleGameManager setInfoUser idWhoMasterSlave: " + idWhoMasterSlave);
                                }
                            }
                        });
                    }
                }
            }

            DebugLog.log("GoogleGameManager setInfoUser 1 idWhoMasterSlave: " + idWhoMasterSlave);
            DebugLog.log("GoogleGameManager setInfoUser 2 idWhoMasterSlave: " + idWhoMasterSlave);

            if (nameUserPlayer == null || nameUserPlayer.trim().equals("")) {
                GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());
                if (googleSignInAccount != null) {

                    DebugLog.log("GoogleGameManager setInfoUser nameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.z2());

                    com.google.android.gms.games.p playersClient = com.google.android.gms.games.f.b(getActivity2(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.y().i(new f<j>() {
                            @Override
                            public void d(j player) {
                                if (player != null && player.E() != null && !player.E().trim().equals("")) {
                                    // The user name goes through formatUserName, but the display
                                    // name below is only trimmed.
                                    nameUserPlayer = formatUserName(player.E().trim());
                                    if (getActivity2() != null) {
                                        getActivity2().setUserProfileName(nameUserPlayer);
                                        getActivity2().refreshProfileDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            if (displayName == null || displayName.trim().equals("")) {

                GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());

                if (googleSignInAccount != null) {

                    DebugLog.log("GoogleGameManager setInfoUser displayNameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.z2());

                    com.google.android.gms.games.p playersClient = com.google.android.gms.games.f.b(getActivity2(), googleSignInAccount);

                    if (playersClient != null) {

                        playersClient.y().i(new f<j>() {
                            @Override
                            public void d(j player) {
                                if (player != null && player.t() != null && !player.t().trim().equals("")) {
                                    displayName = player.t().trim();
                                    DebugLog.log("GoogleGameManager setInfoUser displayNameUserPlayer? " + displayName);

                                    // Topic subscription waits until a non-blank display name has
                                    // arrived, so it does not happen if the player request fails.
                                    subscribeToTopic();

                                    if (getActivity2() != null) {
                                        getActivity2().refreshProfileDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            if (photoUri == null) {
                GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.c(getActivity2());
                if (googleSignInAccount != null) {
                    com.google.android.gms.games.p playersClient = com.google.android.gms.games.f.b(getActivity2(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.y().i(new f<j>() {
                            @Override
                            public void d(j player) {
                                if (player != null && player.i() != null) {
                                    photoUri = player.i();
                                    if (getActivity2() != null) {
                                        getActivity2().setUserProfilePhoto(photoUri);
                                    }
                                    DebugLog.log("GoogleGameManager setInfoUser uriPhotoUserPlayer: " + photoUri);
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager setInfoUser");
            e.printStackTrace();
        }
    }

    public int getOpponentLivello() {
        Participant participantMultiplayer;
        try {
            participantMultiplayer = getParticipant(ROOM_POS_OPPONENT);
            DebugLog.log("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello() participantMultiplayer != null: " + (participantMultiplayer != null));
            if (participantMultiplayer != null) {
                DebugLog.log("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello(): " + participantMultiplayer.getLivello());
                return participantMultiplayer.getLivello();
            }
            DebugLog.log("GoogleGameManager getLivelloOpponentPlayer " + NOT_VALID_POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NOT_VALID_POSITION;
    }

    public void setMyInfoPlayerValue() {
        Participant participantMultiplayer;
        try {
            DebugLog.log("ElnetiaMultiplayer setMyInfoPlayerValue removeGameBoolean: " + gameRemoved);
            DebugLog.log("ElnetiaMultiplayer setMyInfoPlayerValue matchGameReference == null? " + (matchReference == null));
            if (!gameRemoved && matchReference != null) {
                DebugLog.log("GoogleGameManager setMyInfoPlayerValue != null");
                participantMultiplayer = getParticipant(ROOM_POS_SELF);
                DebugLog.log("GoogleGameManager setMyInfoPlayerValue bottomParticipantMultiplayer != null? " + (participantMultiplayer != null));
                if (participantMultiplayer != null) {
                    // Room position 1 writes to the player2 slots, every other position to player1
                    String mNamePlayer2 = participantMultiplayer.getRoomPosition() == 1 ? PLAYER_2 : PLAYER_1;
                    // A slot is chosen by room position, so two players in the same room position
                    // would overwrite each other's entries.
                    matchReference.h(mNamePlayer2).o(createSnapshotId());
                    String mNamePlayer2Bis = participantMultiplayer.getRoomPosition() == 1 ? PLAYER_2_BIS : PLAYER_1_BIS;
                    matchReference.h(mNamePlayer2Bis).o(getPlayerName());
                }
            }
        } catch (Exception e) {
            DebugLog.log("GoogleGameManager setMyInfoPlayerValue Exception");
            e.printStackTrace();
        }
    }

    public e_2 getLobbyReference() {
        return lobbyReference;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    /**
     * During a multiplayer match this uses the opponent's name. Otherwise it uses the team-name
     * resource, or the literal "Android" when no activity is available.
     */
    public String getDefaultName() {

        boolean inMatch =
                StateGameManager.getInstance().getStateGame().getBoolean("inizio_partita_multiplayer");
        String playerDefaultName = inMatch
                ? opponentName :
                CustomApplication.getMainActivity() != null
                        ? CustomApplication.getMainActivity().getResources()
                        .getString(R.string.android_team_name) : "Android";

        return formatUserName(playerDefaultName);
    }

    public void setReadyFlag(boolean ready) {

        this.connected = ready;
    }

    /**
     * Increments the shared readyToPlay counter of the match by one.
     */
    public void addReadyToPlay() {
        try {

            if (matchReference == null) {
                return;
            }

            matchReference.h(READY_TO_PLAY).m(new com.google.firebase.database.o.b_2() {
                @Override
                public void a(com.google.firebase.database.c_2 error, boolean commit, com.google.firebase.database.b_2 dataSnapshot) {
                    try {

                        DebugLog.log("GoogleGameManager addReadyToPlay onComplete commit: " + commit);
                        DebugLog.log("GoogleGameManager addReadyToPlay onComplete dataSnapshot: " + dataSnapshot);

                        if (commit) {

                            counterAbortReadyToPlay = 0;

                        } else {

                            // A failed commit calls abortReadyToPlay only when the final snapshot
                            // has no Integer. A failure that still leaves a counter in place is
                            // not retried here.
                            if (dataSnapshot == null || dataSnapshot.f(Integer.class) == null) {
                                abortReadyToPlay();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public com.google.firebase.database.o.c_2 b(com.google.firebase.database.k mutableData) {
                    try {

                        if (getActivity2() != null && getActivity2().getApplication() != null) {
                            CustomApplication app = (CustomApplication) getActivity2().getApplication();
                            // This stops the abort timer inside the transaction body, which the
                            // database client may call several times for one increment.
                            CustomApplication.stopAbortReadyToPlayTimer();
                        }

                        // The counter is only incremented, never created. If the node is missing
                        // or not an Integer the transaction aborts, so toggleParticipantsReady
                        // must have written 0 first. For example 0 becomes 1, and a second
                        // player's call makes it 2.
                        if (mutableData != null && mutableData.c(Integer.class) != null) {
                            mutableData.d(mutableData.c(Integer.class) + 1);
                            return com.google.firebase.database.o.b(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return com.google.firebase.database.o.a();
                }
            });

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public String getNameUserPlayer() {
        try {
            if (nameUserPlayer == null || nameUserPlayer.trim().equals("")) {
                loadUserInfo("getNameUserPlayer");
            }
            return nameUserPlayer;

        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager getNameUserPlayer");
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Clears retry and abort counters and per-turn flags without touching database references, so
     * it can run inside resetAll.
     */
    public void resetState() {

        try {

            counterAbortFirst = 0;
            counterAbortSecond = 0;
            counterAbortThird = 0;
            counterAbortCloseRoom = 0;
            counterAbortAddInfoPlayer = 0;
            attemptCounter = 0;
            counterAbortSendMessage = 0;
            commitCount = 0;
            errorCount = 0;
            counterAbortReadyToPlay = 0;
            attemptCount = 0;

            gameCreated = false;
            turnCommitAttempted = false;

            StateGameManager.getInstance().resetMasterPosition();
            StateGameManager.getInstance().setRematchMultiplayer(false);

            lastReceivedMessage = null;

            resetListeners();

            pendingMessage = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPlayerCount() {
        // A stored count of 0 means 2 players. Any other value means 4.
        return playerCount == 0 ? 2 : 4;
    }

    public synchronized void setRemoveGameFlag(boolean ready, String firstStateRemoveId) {

        this.ready = ready;

    }

    // Returns the participant at the given table position, or null
    public Participant getParticipant(byte position) {
        try {

            // The first non-null participant at the position wins, and empty slots are skipped.
            for (int i = 0; i < participants.length; i++) {
                if (participants[i] != null && participants[i].getTablePosition() == position) {
                    return participants[i];
                }
            }

            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Flips the ready state of every participant and resets the shared readyToPlay counter
    public void toggleParticipantsReady() {
        try {
            for (int i = 0; i < participants.length; i++) {
                if (participants[i] != null) {
                    if (participants[i].isReady()) {
                        participants[i].setMessage(null);
                        participants[i].setReady(false);
                    } else {
                        // A participant marked ready gets the message "0". One marked not ready
                        // gets a null message.
                        participants[i].setMessage("0");
                        participants[i].setReady(true);
                    }
                }
            }
            if (matchReference != null && matchReference.h(READY_TO_PLAY) != null) {
                // Resetting the counter to 0 gives addReadyToPlay an Integer to increment. Without
                // it the increments would abort on an empty node.
                matchReference.h(READY_TO_PLAY).o(0);
            }
            getInstance().refreshReadyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
