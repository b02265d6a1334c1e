/*
 * Runs the online side of the card game for one signed-in player: Google sign-in and Firebase
 * authentication, Play Games leaderboards and saved snapshots, and matches stored in the Firebase
 * Realtime Database. A single shared instance keeps the match state in fields: the match
 * reference, the listeners registered on its children, the four participant slots and one retry
 * counter per database step. startSession either joins or creates a game through the lobby
 * transaction in findMatchOnline, or creates a friend match and sends notifications in
 * createMatch. Listeners on the match children then drive updateParticipants, managerSeedRoom,
 * assignRoles and managerRcWaitingRoom, while moves travel as strings through the message node.
 * Leaving goes through deleteMe, cancelGame and transactions that rewrite the lobby and the info
 * list.
 */
package app.multiplayer;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;

import app.board.DebugLog;
import app.board.NetworkUtils;
import app.board.RequestManager;
import app.elnetia.state.CardNames;
import app.elnetia.state.ChallengerManager;
import app.elnetia.state.PendingInvite;
import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StatisticsManager;

import it.dt.elnetia.ui.AdsProviderManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import it.dt.elnetia.ui.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the activity calls its public methods and Firebase and
 * Play Games callbacks call back into it. State lives in plain fields such as participants,
 * matchReference, gameRemoved and gameStarted, and each listener added to the match node is kept
 * in a field so that cancelGame, findMatchOnline and resetAll can detach or drop it. Only some
 * methods are synchronized (getInstance, managerProperty, managerSeedRoom, messageReceiverManager,
 * cancelGame and a few more), so the order in which callbacks arrive decides which state the next
 * callback sees.
 */
@SuppressWarnings("CanBeFinal")
public class GoogleGameManager {

    private final static String TAG = "Elnetia";

    /**
     * Both constants are used as table positions, not room positions: getParticipant compares them
     * with getTablePosition. addParticipantMultiplayer gives the local player table position 1,
     * and in a two-player room assignRoles gives the other seat 0. So
     * getParticipant(ROOM_POS_SELF) finds the local player and getParticipant(ROOM_POS_OPPONENT)
     * the opponent; with four players assignRoles leaves every seat at 2 and neither lookup finds
     * anybody.
     */
    private static final byte ROOM_POS_SELF = 1;
    private static final byte ROOM_POS_OPPONENT = 0;

    /**
     * Returned by getOpponentLivello when no participant sits at the opponent's table position, so
     * a caller must read -1 as no level known rather than as a real level.
     */
    private static final int NOT_VALID_POSITION = -1;

    /**
     * Child keys under the match node. setMyInfoPlayerValue writes the player info to the plain
     * key and the player id to the Bis key.
     */
    private static final String PLAYER_1 = "player1";
    private static final String PLAYER_2 = "player2";

    /**
     * Written by setMyInfoPlayerValue with the Play Games player id from getPlayerId. The
     * listeners in addPlayersBisListener read player1Bis as room position 0 and player2Bis as room
     * position 1 and pass the value to addInfoBisParticipant, which stores it as the participant's
     * idParticipant and records the challenger with it.
     */
    private static final String PLAYER_1_BIS = "player1Bis";
    private static final String PLAYER_2_BIS = "player2Bis";

    /**
     * Shared counter under the match node. createMatch and findMatchOnline start it at 0,
     * addReadyToPlay adds one in a transaction, toggleParticipantsReady sets it back to 0, and the
     * listener from getReadyToPlayListener starts the next deal only once its value reaches the
     * number of participants online.
     */
    private static final String READY_TO_PLAY = "readyToPlay";

    /**
     * Child holding the room's participant list: one "name_displayName_online" token per player,
     * joined by "_elnetia_". createInfoListener hands each value to updateParticipants, while
     * deleteMeFromInfo and removeParticipantFromInfo rewrite it through deleteParticipant inside
     * transactions.
     */
    private static final String INFO = "info";

    /**
     * Created lazily by getInstance and never replaced, so per-match cleanup has to happen on this
     * one object through resetAll, resetState and cancelGame.
     */
    private static GoogleGameManager instance;
    
    /**
     * signInClient is built by initialize, and signInSilently builds it on demand; account is
     * replaced by onConnected. lastReceivedMessage is the text last accepted by handleMessage,
     * compared with each new value of the message node so the same value is not handled twice.
     * clearLastMessage (the "e" property), resetState and cancelGame set it to null, which lets an
     * identical later message through.
     */
    private GoogleSignInClient signInClient = null;
    private GoogleSignInAccount account = null;
    private String lastReceivedMessage = "";


    /**
     * Starts at 2; cancelGame sets it to the number of online opponents.
     */
    private byte onlineOpponentCount = 2;


    /**
     * Set by initialize and refreshed by cancelGame from getActivity; getActivity prefers it to
     * the application's main activity.
     */
    private MainActivity activity;


    /**
     * Play Games player id, filled asynchronously by loadUserInfo and emptied by clearPreferences.
     * getPlayerId writes it to the Bis slot, and submitScore stores it with each submission so
     * that updateLeaderboards reuses a saved score only for the same player.
     */
    private String idWhoMasterSlave = "";
    /**
     * nameUserPlayer is the formatted Play Games name; getNameUserPlayer starts loadUserInfo while
     * it is empty and returns the empty value until the request comes back. opponentName is set
     * formatted by getNewMessageSenderPosition and unformatted by the "h" property and
     * assignRoles; getDefaultName returns it during a multiplayer match.
     */
    private String nameUserPlayer = "";
    private String opponentName = "";
    /**
     * Display name of the local player, the key that identifies it everywhere in a match: in info
     * tokens, in the lobby value, as participant id, in hasParticipant checks and in the
     * notification topic. It comes from Play Games in loadUserInfo or from the Firebase user.
     */
    private String displayName = "";

    /**
     * Aggiungo le azioni richieste dopo un accesso effettuato in modo da eseguirlo
     */
    private int pendingAction = -1;
    /**
     * Message held while a send waits for sign-in: handleSendMessageFailure stores it with
     * pendingAction 4, and checkMultiplayerAction resends it after the Firebase sign-in. The codes
     * set in pendingAction across the class are 0 after signIn, 1 for a leaderboard update, 2 for
     * checkMultiplayer, 4 for this message, 5 for the profile popup, and -1 for nothing pending.
     */
    private String pendingMessage = "";


    /**
     * connected becomes false on a "b" message and true on a "c" message. ready is written by
     * setReady, which managerProperty calls with true on "b", "c" and "g"; resetAll sets it to
     * true directly.
     */
    private boolean connected = false;
    private boolean ready = false;



    private Uri photoUri;
    /**
     * Symbol and seed of the last card taken from a "b" message. managerProperty returns early
     * when a new "b" carries the same pair, so a repeated delivery of one move plays the card
     * once; resetAll sets both to null for the next match.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private Byte lastCardSymbol = null;
    @SuppressWarnings("SuspiciousNameCombination")
    private Byte lastCardSeed = null;

    /**
     * Four slots, one per possible player. The index is the entry's order in the info string and
     * also its room position. The table position starts at 2, is 1 for the local player, and
     * assignRoles rewrites it once the room is full; resetAll and the pre-start branch of
     * updateParticipants set every slot back to null.
     */
    private Participant[] participants = new Participant[4];

    /**
     * The local player's slot, set when addParticipantMultiplayer meets this user's display name.
     * Where it is still null, methods look it up again through getParticipant(ROOM_POS_SELF)
     * before using it.
     */
    private Participant localParticipant = null;

    
    private List<String> participantNames = new ArrayList<>();


    /**
     * 0 for a game of two players, 1 for four; getPlayerCount gives the number of players, compared
     * against the number of joined entries to decide when the game starts.
     */
    private int playerCountMode = 0;

    /**
     * Seeded with the match's stored "time" in loadSeedFromServerTime. managerRcWaitingRoom draws
     * the card seed from it and leaves the match when it is null; resetAll clears it for the next
     * match.
     */
    private Random random;
    private Participant currentParticipant;

    /**
     * Set after a successful Firebase sign-in and set to null by signOut. hasUser tests it, and
     * checkMultiplayer starts the sign-in flow with pendingAction 2 while it is null.
     */
    private FirebaseUser firebaseUser = null;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();

    /**
     * One lobby value shared by every searching player: either "none" or
     * "<count>_elnetia_<gameId>_elnetia_<displayName>". findMatchOnline, deleteMatchmaker and
     * closeRoomForTimeout change it only inside transactions, so concurrent searchers each work on
     * a consistent count.
     */
    private DatabaseReference lobbyReference = database.getReference("briscolaA2MMatchMaker");
    /**
     * Parent of every match node. Matches are created with push() and named by the generated key,
     * which idGameMultiplayer, invitationId, the lobby value and the notifications carry.
     */
    DatabaseReference gamesReference = database.getReference("briscola0Games");

    /**
     * Read once by checkVersionApp as an Integer and passed to the activity's minimum-version
     * check; privacyReference below is read once by checkVersionPrivacyTerms as a String.
     */
    private DatabaseReference appVersionRef = database.getReference("versionApp");

    private DatabaseReference privacyReference = database.getReference("versionPrivacyTerms");


    /**
     * True for lobby matches from findMatchOnline, false for friend matches. updateParticipants
     * uses it to pick its cancel rule, and declineInvite uses it when deciding whether to stop
     * retrying after a failed commit.
     */
    boolean randomMatch = true;
    /**
     * Set by cancelGame and cleared only by resetAll. The listeners and retry methods that test it
     * return at once, so callbacks still arriving for a cancelled match do nothing, and cancelGame
     * runs once per match.
     */
    private boolean gameRemoved = false;

    /**
     * Retry counters, one per database step. The matching abort method adds one and restarts an
     * application timer that runs the step again; the tenth failure resets the counter to 0 and
     * stops, and a committed transaction also resets it.
     */
    private int counterAbortTransaction = 0;
    private int counterAbortDeleteMatchMaker = 0;
    private int counterAbortDeleteMeFromInfo = 0;
    private int counterAbortDeleteParticipantFromInfo = 0;
    int counterAbortAddInfoPlayer = 0;

    private int counterAbortInvite = 0;
    private int counterAbortDecline = 0;

    private int counterAbortCloseRoom = 0;
    private int counterAbortDeclineInvitePlayer = 0;
    private int counterAbortReadyToPlay = 0;

    private int counterAbortReadTimeRoom = 0;
    /**
     * Local copy of the invitedPlayers node, used by updateParticipants to decide when a friend
     * match is full. A missing node reads as 0, and it is set to -1 when cancelGame or
     * declineFriendMatchOnline detaches the listener.
     */
    private int invitedPlayersCount = 0;

    /**
     * id gioco multiplayer. Se vuoto partita multiplayer non in corso
     */
    String idGameMultiplayer = "";

    /**
     * Set by clearInvitesAndLeave. When true, declineInvitesToPlay also sends each invitee the
     * list of every invited display name.
     */
    private boolean explicitLeaveRequest = false;
    /**
     * This client's count taken from the lobby value. 1 means it created the current lobby game,
     * so findMatchOnline removes that game's node before searching again; resetState and each new
     * lobby transaction reset it.
     */
    private int lobbyCount = 0;

    /**
     * True once the room is full or the match is seeded. updateParticipants, deleteParticipant,
     * deleteMe, deleteMatchmaker, declineInvite and sendMessagePlayer take different paths before
     * and after the start.
     */
    private boolean gameStarted = false;

    /**
     * Kept so that cancelGame can remove it from messageReference and findMatchOnline from the
     * match's message child.
     */
    private ValueEventListener messageListener;
    private boolean invitationSent = false;
    private boolean invitationAccepted = false;
    private boolean roomReady = false;

    /**
     * infoListener, gameListener, invitedPlayersListener and readyToPlayListener are each stored
     * when added so that cancelGame, findMatchOnline, managerSeedRoom and declineFriendMatchOnline
     * can remove the same instance later.
     */
    ValueEventListener infoListener;

    private ValueEventListener gameListener;

    /**
     * Game id of the friend match this client created or is declining. declineInvite falls back on
     * it when no unstarted game is current, and it is emptied after a decline commits or is given
     * up.
     */
    private String invitationId = "";

    private int lastStatus = -1;
    /**
     * Last game id declined. declineFriendMatchOnline ignores a second request for the same id,
     * compared without case, and declineInvite sets it after each decline.
     */
    private String lastDeclinedGameId = null;

    private boolean declineInProgress = false;
    ValueEventListener invitedPlayersListener;
    ValueEventListener readyToPlayListener;


    DatabaseReference roomInfoReference;
    /**
     * Current match node. It is set when a match is created or joined, and set to null by
     * findMatchOnline, resetAll, and updateParticipants after it removes a cancelled match.
     */
    DatabaseReference matchReference;
    DatabaseReference roomPlayersReference;
    private ValueEventListener player1Listener;
    private ValueEventListener player2Listener;
    private ValueEventListener player1BisListener;
    private ValueEventListener player2BisListener;

    /**
     * Invitation lines from createMatch, trimmed, possibly in "nickname - displayName" form.
     * declineInvitesToPlay and managerRcWaitingRoom take the part after " - ", or the whole line,
     * when notifying invitees.
     */
    private List<String> displayNamePlayersInvited = new ArrayList<>();

    /**
     * subscribedToTopic is true after a successful topic subscription and cleared by
     * clearPreferences. restoreInvitationAfterSignIn is set by requestSignIn and consumed once in
     * firebaseAuthWithPlayGames.
     */
    private boolean subscribedToTopic;
    private boolean restoreInvitationAfterSignIn;
    /**
     * Lobby node saved by findMatchOnline and used afterwards by deleteMatchmaker and
     * closeRoomForTimeout. messageReference below is the match's "message" child through which
     * moves travel; createMatch sets it and cancelGame and resetAll drop it.
     */
    DatabaseReference matchmakerReference;
    DatabaseReference messageReference;
    DatabaseReference invitedPlayersReference;
    DatabaseReference roomReference;
    private DatabaseReference rootReference;
    ValueEventListener valueListener;
    private String pendingData = "";
    /**
     * Each display name passed to setParticipantOffline is appended here, repeats included.
     */
    private List<String> offlineParticipants = new ArrayList<>();
    private int counterAbortMessageListener;
    private int counterAbortSendMessagePlayer;
    private boolean readyToPlay;
    private boolean rolesAssigned;
    /**
     * nextVariantGame and nextMatchmaker hold a friend match stored by findFriendMatchOnline.
     * findFriendMatch consumes them once and sets them back to -1 and empty, so later calls do
     * nothing until a new match is stored.
     */
    private int variantModeMultiplayerGame, nextVariantGame;
    private String nextMatchmaker;
    /**
     * waitingRoomManaged and seedRoomManaged make managerRcWaitingRoom and managerSeedRoom run
     * once until resetAll, or clearWaitingForPlayers for the waiting room, clears them.
     */
    private boolean waitingRoomManaged, useServerSeed, seedRoomManaged;
    private int roundCounter;
    private boolean gameCreated;
    private boolean rematchRequested;
    private boolean turnCommitAttempted;
    private String lastCommand = "";
    private String opponentId = "";
    private Byte selectedPosition;
    private List<String> playerIds;
    private int retryCount;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private GoogleGameManager() {
        new HashSet<>();
    }

    /**
     * @param azione 0 abortDeleteMatchMaker, 1 abortDeleteMeFromInfo, 2
     *     abortDeleteParticipantFromInfo, 3 deleteMe, 4 abortDeclineInvitePlayer
     */
    private void dispatchAction(int argument, int azione) {
        // checkAbort is the only caller, and calls this when the game node still exists or the
        // read was cancelled, so each case retries its own step. Codes 0, 1, 2 and 4 go through
        // the abort methods, which count the attempt and restart a timer; code 3 leaves the
        // current game before a stored friend match is joined. Any other code does nothing.
        switch (azione) {
            case 0:
                abortDeleteMatchMaker();
                break;
            case 1:
                // Any negative argument selects the boolean variant of
                // abortDeleteMeFromInfo.
                abortDeleteMeFromInfo(argument < 0);
                break;
            case 2:
                // argument is the table position that removeParticipantFromInfo received, passed
                // back so that the retry removes the same participant.
                abortDeleteParticipantFromInfo(argument);
                break;
            case 3:
                deleteMe(true);
                break;
            case 4:
                abortDeclineInvitePlayer();
                break;
        }

    }

    /**
     * Listener di errore che ignora l'eccezione.
     *
     * @param messaggio messaggio
     * @return listener
     */
    private OnFailureListener createFailureListener(String messaggio) {

        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {}
        };
    }

    /**
     * Costruisce la notifica della partita per il topic indicato e la invia
     * @param notificationTopic notificationTopic
     */
    private void createNotification(String notificationTopic) {

        // The topic is "/topics/elnetia" followed by the invitee's name, the same topic
        // subscribeToTopic builds from a device's display name. For example, an invitee listed as
        // "d" gets "/topics/elnetiad", which is the topic subscribed to by a device whose trimmed
        // display name is "d".
        String NOTIFICATION_TOPIC = "/topics/elnetia" + notificationTopic;

        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();
        JSONObject notificationAndroid = new JSONObject();
        try {
            DebugLog.logInfo("GoogleGameManager createNotification NOTIFICATION_VARIANT_GAME: " + getPlayerCountMode());

            // matchReference must already point at the new match; createMatch sets it before
            // calling here. The recipient uses idGame to find the node under the games reference,
            // and variantGame tells it whether the match is for two or four players.
            notifcationBody.put("idGame", matchReference.getKey());
            notifcationBody.put("namePlayer", getNameUserPlayer());
            notifcationBody.put("displayNamePlayer", getDisplayNameUserPlayer());
            notifcationBody.put("variantGame", getPlayerCountMode());
            notifcationBody.put("minVersioneAppConsentitaPerGiocareInMultiplayer", -1);


            // Android delivery options: high priority and a time to live of 1800 seconds, so a
            // notice not delivered within 30 minutes is dropped by the messaging service.
            notificationAndroid.put("priority", "high");
            notificationAndroid.put("ttl", "1800s");

            notification.put("to", NOTIFICATION_TOPIC);
            notification.put("data", notifcationBody);
            notification.put("android", notificationAndroid);

        } catch (JSONException e) {
            Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage());
            e.printStackTrace();
        }
        sendNotification(notification);

    }


    /**
     * Verifico se i dati ricevuti dall'avversario sono nuovi o errati.
     * Blocco la modifica in questa funzione da parte dei thread
     *
     * @param messaggio messaggio
     * @return posizione nella stanza del mittente se il messaggio è nuovo, altrimenti -1
     */
    private synchronized int getNewMessageSenderPosition(String messaggio) {

        // The header sits before the first "=" and reads "roomPosition*counter*name*...", the move
        // after it goes to managerProperty. For example, "0*5*p*0=b*7;2" gives the header fields
        // 0, 5, p and 0; only fields 0 to 2 are checked, and the fourth is required but not read.
        String participantId = null;
        String stringaMessaggio = null;
        String nome = null;

        // esito records whether every check passed; posizione is returned only when it did,
        // otherwise -1.
        boolean esito = false;
        int posizione = -1;

        String SUB = "GoogleGameManager 12 isNewMessage ";


        try {


            int indexDelimitatoreInfo = messaggio.indexOf("=");
            DebugLog.logInfo(SUB + "indexDelimitatoreInfo: " + indexDelimitatoreInfo);

            String[] splitInfo = null;
            // A message without "=" leaves splitInfo null and reaches the branch below that
            // accepts it with position -1.
            if (indexDelimitatoreInfo >= 0) {
                String info = messaggio.substring(0, indexDelimitatoreInfo);

                DebugLog.logInfo(SUB + "info: " + info);

                if (info != null && !info.equals("")) {
                    // split takes a regular expression, in which "*" is a metacharacter, so the
                    // separator is quoted.
                    splitInfo = info.split(Pattern.quote("*"));
                }
            }

            Participant participantMultiplayerParam = null;
            // Fewer than four header fields also take the else branch.
            if (splitInfo != null && splitInfo.length >= 4) {
                esito = true;
                // The loop stops at the first field that fails a check, leaving esito false.
                for (int i = 0; esito && i < splitInfo.length; i++) {
                    try {
                        switch (i) {

                            case 0:

                                participantId = splitInfo[i];
                                if (participantId != null && !participantId.equals("")) {
                                    // Field 0 is the sender's room position, the index that
                                    // updateParticipants gave it.
                                    posizione = Integer.parseInt(splitInfo[i]);
                                    participantMultiplayerParam = getParticipantByRoomPosition(posizione);
                                    // The sender must exist, must not be the local player (table
                                    // position 1) and must be online. A message written from the
                                    // local seat and read back by the listener is rejected here.
                                    esito = participantMultiplayerParam != null && participantMultiplayerParam.getTablePosition() != 1 && participantMultiplayerParam.isOnline();
                                    DebugLog.logInfo(SUB + "participantMultiplayerParam != null: " + (participantMultiplayerParam != null));
                                }
                                break;
                            case 1:
                                if (participantMultiplayerParam != null && participantMultiplayerParam.isOnline()) {
                                    stringaMessaggio = splitInfo[i];
                                    if (stringaMessaggio != null && !stringaMessaggio.equals("")) {

                                        // Field 1 is the sender's running counter, which must be
                                        // exactly one more than the last one recorded. With 4
                                        // recorded, 5 is accepted and stored, 4 or less is a
                                        // repeat and is rejected, and 6 or more means messages
                                        // were lost.
                                        int counterMessage = Integer.parseInt(stringaMessaggio);
                                        if (participantMultiplayerParam.getTurnNumber() < counterMessage) {

                                            int differenza = counterMessage - participantMultiplayerParam.getTurnNumber();

                                            if (differenza == 1) {
                                                // The counter and the full text are stored so that
                                                // the next message is checked against this one.
                                                participantMultiplayerParam.setTurnNumber(counterMessage);
                                                participantMultiplayerParam.setDisplayText(messaggio);
                                            } else {

                                                DebugLog.logInfo("GoogleGameManager isNewMessage error participantMultiplayerParam posizione: " + CardNames.getSideName((byte) participantMultiplayerParam.getTablePosition()));
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error participantMultiplayerParam.getIdUltimoMessaggioInviato(): " + participantMultiplayerParam.getTurnNumber());
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error counterMessage: " + counterMessage);
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error ultimo messaggio inviato: " + participantMultiplayerParam.getDisplayText());


                                                // A gap in the counters cannot be recovered, so the
                                                // local player leaves the match, not as an explicit
                                                // leave.
                                                deleteMe(false);
                                                esito = false;
                                            }
                                        } else {
                                            esito = false;
                                        }
                                    }
                                } else {
                                    esito = false;
                                }

                                break;
                            case 2:
                                if (participantMultiplayerParam != null) {
                                    nome = splitInfo[i];
                                    if (nome != null && !nome.equals("")) {

                                        // Field 2 is the sender's name; "0" means none was sent.
                                        // The name is stored when it differs, ignoring case, from
                                        // either the participant's name or opponentName, and the
                                        // activity's label is updated with the formatted form.
                                        if (!nome.equals("0")) {
                                            if (!participantMultiplayerParam.getName().equalsIgnoreCase(nome) || !(opponentName.equalsIgnoreCase(nome))) {
                                                opponentName = formatUserName(nome);
                                                participantMultiplayerParam.setName(nome);
                                                //send an intent to update white and black name label
                                                if (getActivity() != null) {
                                                    getActivity().setOpponentName(opponentName);
                                                }
                                            }
                                        }

                                    }
                                } else {
                                    esito = false;
                                }

                                break;
                        }
                    } catch (Exception eInterno) {
                        // A field that does not parse rejects the whole message at once.
                        Log.e("Elnetia", "Exception GoogleGameManager isNewMessage interno");
                        eInterno.printStackTrace();
                        return -1;
                    }
                }
            } else {
                // A message without a header is accepted with position -1; messageReceiverManager
                // then finds no participant at -1 and drops it.
                esito = true;
                posizione = -1;
            }


        } catch (Exception e) {
            // An outer failure keeps whatever esito and posizione had been reached.
            Log.e("Elnetia", "Exception GoogleGameManager isNewMessage esterno");
            e.printStackTrace();
        }

        DebugLog.logInfo(SUB + "fine positionRoom: " + posizione);
        DebugLog.logInfo(SUB + "fine esito: " + esito);

        return esito ? posizione : -1;
    }


    /**
     * Aggiorna la classifica sommando i punti al maggiore tra il punteggio locale e quello letto da Google.
     *
     * @param id  id
     * @param point point
     * @param scoreAttualeDaLeaderboard punteggio salvato in locale
     */
    private void updateLeaderboard(final int id, final int point, final long scoreAttualeDaLeaderboard) {

        // Nothing is submitted for zero or negative points.
        if (point <= 0) {
            return;
        }

        try {

            // Without an account, pendingAction 1 makes checkLeaderboardAction call
            // updateLeaderboards after the next sign-in, and that reads the same stored values
            // again.
            if (!hasSignedInAccount()) {
                pendingAction = 1;
            } else {
                pendingAction = -1;

                Games.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                        .loadCurrentPlayerLeaderboardScore(CustomApplication.getAppContext().getResources().getString(id), 2, 0)
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {

                                if (annotatedData != null) {
                                    // An empty result or a score of 0 with no local score is a new
                                    // player, whose score is initialised rather than summed; with a
                                    // local score, the points are added to it.
                                    if (annotatedData.get() == null || annotatedData.get().getRawScore() == 0) {
                                        if (scoreAttualeDaLeaderboard > 0)
                                            submitScore(id, scoreAttualeDaLeaderboard + point);
                                        else
                                            initializeScoreNewPlayer(id, point);
                                    } else {
                                        // The base is the larger of the Google score and the local
                                        // one, so a lower value on either side never lowers the
                                        // total. With local 120, Google 150 and 10 points, 160 is
                                        // submitted.
                                        LeaderboardScore leaderboardScoreBuffer = annotatedData.get();
                                        long scoreFromGoogle = leaderboardScoreBuffer.getRawScore();
                                        {

                                            long score = scoreAttualeDaLeaderboard;
                                            if (scoreFromGoogle > score) {
                                                score = scoreFromGoogle;
                                            }

                                            submitScore(id, score + point);
                                        }

                                    }

                                } else {
                                    // Without data, and on failure below, the local score plus the
                                    // points is submitted.
                                    submitScore(id, scoreAttualeDaLeaderboard + point);
                                }
                            }
                        })
                        .addOnFailureListener(getActivity(), new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                submitScore(id, scoreAttualeDaLeaderboard + point);

                            }
                        });


            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager updateLeaderboard");
            e.printStackTrace();
        }
    }


    /**
     * Aggiorna la classifica leader: con un punteggio Google positivo verifica il bonus,
     * altrimenti salva il punteggio locale più i punti.
     *
     * @param id  id
     * @param point point
     * @param scoreAttualeDaLeaderboard punteggio salvato in locale
     */
    private void updateLeaderboardLeader(final int id, final int point, final long scoreAttualeDaLeaderboard, final boolean matchWinner) {

        if (point <= 0) {
            return;
        }

        try {

            if (!hasSignedInAccount()) {
                pendingAction = 1;
            } else {
                pendingAction = -1;
                Games.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()))
                        .loadCurrentPlayerLeaderboardScore(CustomApplication.getAppContext().getResources().getString(id), 2, 0)
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                            @Override
                            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {

                                // A positive Google score sends the larger of it and the local
                                // score to checkBonusLeader, which may raise the points toward the
                                // leaderboard's top. Otherwise the local score plus the points is
                                // submitted as is. With local 300, Google 250 and 10 points,
                                // checkBonusLeader starts from 300.
                                if (annotatedData != null && annotatedData.get() != null) {
                                    LeaderboardScore leaderboardScoreBuffer = annotatedData.get();
                                    long scoreFromGoogle = leaderboardScoreBuffer.getRawScore();
                                    if (scoreFromGoogle <= 0) {
                                        submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                                    } else {

                                        {
                                            long score = scoreAttualeDaLeaderboard;
                                            if (scoreFromGoogle > score) {
                                                score = scoreFromGoogle;
                                            }
                                            checkBonusLeader(id, point, score, matchWinner);
                                        }

                                    }

                                } else {
                                    submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                                }
                            }
                        })
                        .addOnFailureListener(getActivity(), new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {

                                submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                            }
                        });


            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager updateLeaderboardLeader");
            e.printStackTrace();
        }
    }

    /**
     * Aggiorno la variabile con i partecipanti
     *
     * @param participants listaPartecipanti
     */
    private void updateParticipants(String participants) {


        String SUB = "GoogleGameManager updateParticipants ";


        try {
            // A null or empty info value changes nothing.
            if (participants == null || participants.equals("")) {
                return;
            }

            DebugLog.logInfo(SUB + "gameStartBoolean: " + gameStarted);

            // After the start only online flags change and the match may be cancelled; before the
            // start the participant slots are rebuilt from the list.
            if (gameStarted) {
                // Online count before this update, compared below to tell a player coming back
                // from one leaving.
                int contaPlayerOnlinePrimaAggiornamento = 0;
                for (int i = 0; i < this.participants.length; i++) {
                    if (this.participants[i] != null && this.participants[i].isOnline()) {
                        contaPlayerOnlinePrimaAggiornamento++;
                    }
                }
                int countPlayerOnline = 0;


                // Entries are separated by "_elnetia_" and each entry splits on "_" into at least
                // three fields, where field 1 is the participant id and field 2 is "1" when
                // online.
                String[] splitString = participants.split("_elnetia_");

                DebugLog.logInfo(SUB + "splitString.length: " + splitString.length);
                boolean changeStatusBool = false;
                // First pass: an entry whose third field is not "1" marks that participant offline
                // if it was online, and "1" entries are counted. Field 1, the display name, is
                // matched against the participant id, which holds the same value.
                for (String token : splitString) {


                    DebugLog.logInfo(SUB + "token: " + token);
                    String SEPARATOR = Pattern.quote("_");
                    String[] splitSingleParticipantString = token.split(SEPARATOR);
                    if (splitSingleParticipantString.length >= 3) {

                        DebugLog.logInfo(SUB + "splitSingleParticipantString[0]: " + splitSingleParticipantString[0]);
                        DebugLog.logInfo(SUB + "splitSingleParticipantString[1]: " + splitSingleParticipantString[1]);
                        DebugLog.logInfo(SUB + "splitSingleParticipantString[2]: " + splitSingleParticipantString[2]);

                        if (!splitSingleParticipantString[2].equals("1")) {
                            for (int i = 0; i < this.participants.length; i++) {
                                if (this.participants[i] != null && this.participants[i].getParticipantId().equals(splitSingleParticipantString[1])) {
                                    if (this.participants[i].isOnline()) {
                                        setParticipantOffline(splitSingleParticipantString[1]);
                                        changeStatusBool = true;
                                    }
                                    break;
                                }
                            }

                        } else {
                            countPlayerOnline++;
                        }

                    }
                }
                // Second pass: a local participant no longer present in the list at all is marked
                // offline too.
                for (int i = 0; i < this.participants.length; i++) {
                    if (this.participants[i] != null) {
                        if (this.participants[i].getParticipantId() != null && !this.participants[i].getParticipantId().equals("")) {

                            boolean trovatoParticipant = false;
                            for (String token : splitString) {


                                String SEPARATOR = Pattern.quote("_");
                                String[] splitSingleParticipantString = token.split(SEPARATOR);
                                if (splitSingleParticipantString.length >= 3 && this.participants[i].getParticipantId().equals(splitSingleParticipantString[1])) {
                                    trovatoParticipant = true;
                                    break;
                                }
                            }
                            if (!trovatoParticipant) {

                                setParticipantOffline(this.participants[i].getParticipantId());
                                changeStatusBool = true;

                            }

                        }
                    }
                }




                DebugLog.logInfo(SUB + "counterOnlinePreAggiornamento: " + contaPlayerOnlinePrimaAggiornamento);
                DebugLog.logInfo(SUB + "counterOnline: " + countPlayerOnline);
                DebugLog.logInfo(SUB + "changeStatusBool: " + changeStatusBool);



                // More players online than before means someone came back, so nothing is
                // cancelled. With 1 online before and 2 now, the method returns here.
                if (contaPlayerOnlinePrimaAggiornamento > 0 && countPlayerOnline > contaPlayerOnlinePrimaAggiornamento) {//Qualcuno è tornato online
                    return;
                }
                if (!changeStatusBool) { //Nessun player ha cambiato stato online o offline
                    return;
                }


                // A started game with fewer than two players online is cancelled; before start,
                // in a friend match, the game is cancelled when invitedPlayersCount does not exceed
                // the number online.
                if (((gameStarted || randomMatch) && countPlayerOnline < 2) || (!gameStarted && !randomMatch && invitedPlayersCount <= countPlayerOnline)) {

                    // cancelGame(false) keeps the hand so the local player can go on, then the
                    // match node is removed and the reference dropped.
                    try {
                        cancelGame(false);
                        idGameMultiplayer = "";
                        gameStarted = false;
                        if (matchReference != null) {
                            matchReference.removeValue();
                            matchReference = null;
                        }
                    } catch (Exception eInterno) {
                        Log.e("Elnetia", "Exception GoogleGameManager updateParticipants gameStartBoolean true");
                        eInterno.printStackTrace();
                    }

                }
            } else {

                // Slots are cleared and refilled in list order, so room positions follow the order
                // of the info string.
                for (int i = 0; i < this.participants.length; i++) {
                    this.participants[i] = null;
                }

                List<String> displayNamePlayersList = new ArrayList<>();

                DebugLog.logInfo(SUB + "participants: " + participants);
                DebugLog.logInfo(SUB + "SEPARATOR: " + "_elnetia_");


                if (participants.indexOf("_elnetia_") >= 0) {
                    String[] splitString = participants.split("_elnetia_");

                    DebugLog.logInfo(SUB + "splitString.length: " + splitString.length);
                    DebugLog.logInfo(SUB + "displayNamePlayersInvited.size(): " + displayNamePlayersInvited.size());
                    DebugLog.logInfo(SUB + "invitedPlayersDatabaseValue: " + invitedPlayersCount);

                    // The game starts when the number of entries equals the expected player count,
                    // or equals a positive invitedPlayersCount when that is set.
                    if (splitString.length == getPlayerCount() || (invitedPlayersCount > 0 && invitedPlayersCount == splitString.length)) { //Se il numero dei nomi letti è pari ai giocatori invitati la partita inizia
                        gameStarted = true;
                    }

                    DebugLog.logInfo(SUB + "gameStartBoolean: " + gameStarted);
                    // Only rooms of more than two players use the close-room timer: it starts once
                    // two or more have joined and stops when the room is full.
                    if (getPlayerCount() > 2) {
                        if (gameStarted) {
                            if (getActivity() != null && getActivity().getApplication() != null) {
                                ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("updateParticipants");
                            }
                        } else if (splitString.length > 1) {
                            if (getActivity() != null && getActivity().getApplication() != null && !((CustomApplication) getActivity().getApplication()).isCloseRoomRunning()) {
                                ((CustomApplication) getActivity().getApplication()).startCloseRoomForTimeoutTimer("updateParticipants");
                            }
                        }
                    }


                    int counter = 0;
                    for (String token : splitString) {
                        DebugLog.logInfo(SUB + "token: " + token);

                        DebugLog.logInfo(SUB + "counter: " + counter);
                        // The entry index becomes the room position; addParticipantMultiplayer
                        // ignores indexes above 3.
                        addParticipantMultiplayer(counter, token);
                        counter++;
                        DebugLog.logInfo(SUB + "getDisplayNameUserPlayer: " + getDisplayNameUserPlayer());
                        // Each entry is tagged "_1" when its display name is this user's and "_0"
                        // otherwise, so the friend list can mark the local player.
                        token += "_" + (hasParticipant(token, getDisplayNameUserPlayer()) ? "1" : "0");
                        DebugLog.logInfo(SUB + "token modificato: " + token);
                        displayNamePlayersList.add(token);


                    }


                    // A full room is seeded; managerSeedRoom returns at once on later calls in the
                    // same match.
                    if (gameStarted) {

                        managerSeedRoom();
                    }
                } else { // un solo partecipante

                    // With one entry left nobody else is waiting, so the close-room timer stops.
                    if (getActivity() != null && getActivity().getApplication() != null) {
                        ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("updateParticipants");
                    }

                    addParticipantMultiplayer(0, participants);

                    displayNamePlayersList.add(participants + "_" + (!hasParticipant(participants, getDisplayNameUserPlayer()) ? "0" : "1"));

                }

                DebugLog.logInfo(SUB + "lista: " + displayNamePlayersList);

                if (getActivity() != null) {
                    getActivity().updateFriendList(displayNamePlayersList);
                }

                if (displayNamePlayersList.size() == 0) { //Nessun partecipante: annullo la partita

                    cancelGame(true);
                    idGameMultiplayer = "";
                    gameStarted = false;
                }


            }
        } catch (Exception eEsterno) {
            eEsterno.printStackTrace();
        }


    }


    /**
     * Caricamento livello da snapshot Google
     */
    private void loadLivelloSnapshot() {

        final String SUB = "GoogleGameManager loadLivelloSnapshot ";

        try {


            // Snapshots need both an activity and a signed-in account; without either the stored
            // points stay as they are.
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null) {
                return;
            }

            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));
            if (snapshotsClient == null) {
                return;
            }

            // open with true creates the snapshot when missing. The steps chain: the failure
            // listener shows the profile, continueWith reads the bytes, and the success listener
            // parses them.
            snapshotsClient.open("livelloDiGioco", true, 3).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {

                    DebugLog.logInfo(SUB + "onFailure");
                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                    if (getActivity() != null) {
                        getActivity().setUserProfileVisible(true, "GoogleGameManager loadLivelloSnapshot onFailure");
                    }
                }
            }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                @Override
                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {


                    // getResult throws when open failed; the exception is caught here and null
                    // flows on as no data.
                    try {
                        if (task != null && task.getResult() != null) {
                            Snapshot snapshot = task.getResult().getData();
                            if (snapshot == null) {
                                return null;
                            } else {
                                return snapshot.getSnapshotContents().readFully();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Elnetia", "Exception GoogleGameManager executeLivelloGameSaving");
                        e.printStackTrace();
                    }
                    return null;
                }
            }).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {

                    DebugLog.logInfo("GoogleGameManager loadSnapshot bytes: " + bytes);

                    long valoreLong = 0;
                    // The contents are the decimal text of a long. An empty or unparsable value
                    // leaves the stored points unchanged.
                    if (bytes != null && bytes.length > 0) {
                        String valoreString = new String(bytes);
                        DebugLog.logInfo(SUB + "valoreString: *" + valoreString + "*");
                        if (!valoreString.equals("")) {

                            try {
                                valoreLong = Long.parseLong(valoreString);
                                GameSettings.getInstance().setPuntiGuadagnatiDalCloud(valoreLong);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    DebugLog.logInfo(SUB + "valoreLong: " + valoreLong);
                }
            });


        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager loadLivelloSnapshot");
            e.printStackTrace();
        }
    }

    /**
     * Loads the "sfidanti" snapshot and hands its contents as text to
     * ChallengerManager.storeChallengers, with the same open, read and parse chain as
     * loadLivelloSnapshot. No bytes gives an empty string, which is still passed on.
     */
    private void loadSfidantiSnapshot() {
        try {
            if(getActivity() != null && GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                SnapshotsClient snapshotsClient =
                        Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));
                if(snapshotsClient != null) {
                    snapshotsClient.open("sfidanti", true, 3)
                            .addOnFailureListener(
                                    new OnFailureListener() {
                                        public void onFailure(Exception exception) {
                                            DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot onFailure");
                                            Log.e(
                                                    "NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                                        }
                                    }
                            )
                            .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                                public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> streamTask) {
                                    // When open failed, getResult throws out of this continuation,
                                    // the chained task fails, and the success listener below does
                                    // not run.
                                    if(streamTask != null && streamTask.getResult() != null) {
                                        Snapshot snapshot = (streamTask.getResult()).getData();
                                        if(snapshot == null) {
                                            return null;
                                        } else {
                                            try {
                                                return snapshot.getSnapshotContents().readFully();
                                            } catch (IOException e) {
                                                Log.e("NOTIFICATION TAG", "Error while reading Snapshot.", e);
                                                DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot continueWith null");
                                                return null;
                                            }
                                        }
                                    } else {
                                        return null;
                                    }
                                }
                            })
                            .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                public void onSuccess(byte[] bytes) {
                                    try {
                                        String sfidantiString = "";
                                        DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot bytes: " + bytes);
                                        if(bytes != null && bytes.length > 0) {
                                            sfidantiString = new String(bytes);
                                        }

                                        DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot sfidantiString: " + sfidantiString);
                                        ChallengerManager.getInstance().storeChallengers(CustomApplication.getAppContext(), sfidantiString);
                                    } catch (Exception exception) {
                                        Log.e("Elnetia", "Exception GoogleGameManager loadSfidantiSnapshot addOnSuccessListener");
                                        exception.printStackTrace();
                                    }

                                }
                            });
                }
            }
        } catch (Exception exception) {
            Log.e("Elnetia", "Exception GoogleGameManager loadSfidantiSnapshot");
            exception.printStackTrace();
        }

    }

    /**
     * Same chain for the "statistics" snapshot, whose text goes to
     * StatisticsManager.loadStatisticsFromString.
     */
    private void loadStatisticsSnapshot() {
        try {
            if(getActivity() != null && GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity())).open("statistics", true, 3).addOnFailureListener(new OnFailureListener() {
                    public void onFailure(Exception exception) {
                        DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot onFailure");
                        Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                    }
                }).continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> streamTask) {
                        if(streamTask != null && streamTask.getResult() != null) {
                            Snapshot snapshot = (streamTask.getResult()).getData();
                            if(snapshot == null) {
                                return null;
                            } else {
                                try {
                                    return snapshot.getSnapshotContents().readFully();
                                } catch (IOException e) {
                                    Log.e("NOTIFICATION TAG", "Error while reading Snapshot.", e);
                                    DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot continueWith null");
                                    return null;
                                }
                            }
                        } else {
                            return null;
                        }
                    }
                }).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    public void onSuccess(byte[] bytes) {
                        try {
                            String statisticheString = "";
                            DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot bytes: " + bytes);
                            if(bytes != null && bytes.length > 0) {
                                statisticheString = new String(bytes);
                            }

                            DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot statisticheString: " + statisticheString);
                            StatisticsManager.getInstance().loadStatisticsFromString(CustomApplication.getAppContext(), statisticheString);
                        } catch (Exception exception) {
                            Log.e("Elnetia", "Exception GoogleGameManager loadStatisticheSnapshot addOnSuccessListener");
                            exception.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception exception) {
            Log.e("Elnetia", "Exception GoogleGameManager loadStatisticheSnapshot");
            exception.printStackTrace();
        }

    }

    /** Whether one of the "name_displayName_online" tokens (joined by "_elnetia_") has that display name. */
    static boolean hasParticipant(String participants, String displayName) {
        // Matching uses field 1 of each token, so a token with extra fields, such as those tagged
        // "_1" in updateParticipants, still matches. For example, "a_A_1_elnetia_b_B_0" with "B"
        // returns true, and with "b" returns false.
        for (String token : participants.split("_elnetia_")) {
            String[] fields = token.split(Pattern.quote("_"));
            if (fields.length > 1 && fields[1].equals(displayName)) return true;
        }
        return false;
    }

    /**
     * Removes displayNameParticipant from a "_elnetia_"-separated participant string and returns
     * the new string. Along the way it updates local online flags, may cancel the game, and
     * refreshes the UI. Null or empty arguments return participants unchanged.
     */
    private String deleteParticipant(String participants, String displayNameParticipant, boolean devoEffettuareIlNextCardBool) {
        String result = "";
        // Null or empty arguments fall to the final else and return the input.
        if(participants != null && !participants.equals("") && displayNameParticipant != null && !displayNameParticipant.equals("")) {
            try {
                DebugLog.logInfo("GoogleGameManager deleteParticipant devoEffettuareIlNextCardBool: " + devoEffettuareIlNextCardBool);
                DebugLog.logInfo("GoogleGameManager deleteParticipant participants: " + participants);
                DebugLog.logInfo("GoogleGameManager deleteParticipant gameStartBoolean: " + this.gameStarted);
                DebugLog.logInfo("GoogleGameManager deleteParticipant displayNameParticipant: " + displayNameParticipant);
                // A plain substring test comes first: if the name appears nowhere, an unstarted
                // match returns an empty list and a started one returns the input.
                if(participants.indexOf(displayNameParticipant) != -1) {
                    // After the start the list is rebuilt from the local participant slots rather
                    // than filtered.
                    if(this.gameStarted) {
                        // Each token is "name_displayName_online" (online is 1 or 0)
                        String[] splitString = participants.split("_elnetia_");
                        DebugLog.logInfo("GoogleGameManager deleteParticipant splitString.length: " + splitString.length);

                        for(String token : splitString) {
                            DebugLog.logInfo("GoogleGameManager deleteParticipant token: " + token);
                            String[] splitSingleParticipantString = token.split(Pattern.quote("_"));
                            if(splitSingleParticipantString.length >= 3) {
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[0]: " + splitSingleParticipantString[0]);
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[1]: " + splitSingleParticipantString[1]);
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[2]: " + splitSingleParticipantString[2]);
                                // Tokens already marked "0" are mirrored into the local online
                                // flags.
                                if((splitSingleParticipantString[2]).equals("0")) {
                                    this.setParticipantOffline(splitSingleParticipantString[1]);
                                }
                            }
                        }

                        // A local participant whose display name is missing from the stored list
                        // is also marked offline.
                        for(int i = 0; i < this.participants.length; ++i) {
                            if(this.participants[i] != null && this.participants[i].getDisplayName() != null && !this.participants[i].getDisplayName().equals("")) {
                                boolean trovato = false;

                                for(String token : splitString) {
                                    String[] splitSingleParticipantString = token.split(Pattern.quote("_"));
                                    if(splitSingleParticipantString.length >= 3 && (this.participants[i].getDisplayName()).equals((splitSingleParticipantString[1]))) {
                                        trovato = true;
                                        break;
                                    }
                                }

                                if(!trovato) {
                                    this.setParticipantOffline(this.participants[i].getDisplayName());
                                }
                            }
                        }

                        // The local player, at table position 1, must still be online for the list
                        // to be rebuilt; otherwise the match is cancelled keeping the hand and the
                        // input is returned unchanged.
                        Participant person1 = this.getParticipant(ROOM_POS_SELF);
                        if(person1 != null && person1.isOnline()) {
                            int counterOnline = 0;

                            for(int i = 0; i < this.participants.length; ++i) {
                                if(this.participants[i] == null || this.participants[i].getDisplayName() == null || (this.participants[i].getDisplayName()).equals("")) {
                                    DebugLog.logInfo("GoogleGameManager deleteParticipant participantMultiplayerArray[index] == null index: " + i);
                                    continue;
                                }

                                DebugLog.logInfo("GoogleGameManager deleteParticipant participant getDisplayName: " + this.participants[i].getDisplayName());
                                DebugLog.logInfo("GoogleGameManager deleteParticipant participant isOnline: " + this.participants[i].isOnline());
                                // The leaving participant's seat is shown to the user unless it is
                                // the local seat, and then it is marked offline.
                                if((this.participants[i].getDisplayName()).equals(displayNameParticipant)) {
                                    if(this.getActivity() != null && this.participants[i].getPosition() != 1 && this.participants[i].isOnline()) {
                                        final Participant participant = this.participants[i];
                                        if(this.getActivity() != null) {
                                            this.getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    GoogleGameManager.this.getActivity().showParticipantSeat(participant.getName() != null && !participant.getName().trim().equals("")?participant.getName().trim():participant.getDisplayName(), participant.getPosition());
                                                }
                                            });
                                        }
                                    }

                                    this.participants[i].setOnline(false);
                                }

                                // The result uses the same "name_displayName_online" format and
                                // "_elnetia_" separator as the input, so whoever receives it can
                                // parse it with this same method. For example, two players give
                                // "a_A_1_elnetia_b_B_0".
                                if(!result.equals("")) {
                                    result = result + "_elnetia_";
                                }

                                result = result + this.participants[i].getName() + "_" + this.participants[i].getDisplayName() + "_" + (this.participants[i].isOnline()?1:0);
                                if(this.participants[i].isOnline()) {
                                    ++counterOnline;
                                }
                            }

                            DebugLog.logInfo("GoogleGameManager deleteParticipant counterOnline: " + counterOnline);
                            DebugLog.logInfo("GoogleGameManager deleteParticipant displayNameParticipant: " + displayNameParticipant);
                            DebugLog.logInfo("GoogleGameManager deleteParticipant getDisplayNameUserPlayer(): " + this.getDisplayNameUserPlayer());
                            // The match ends when the local player is the one leaving or at most
                            // one player remains online.
                            if(displayNameParticipant.equals(this.getDisplayNameUserPlayer()) || counterOnline <= 1) {
                                this.cancelGame(devoEffettuareIlNextCardBool);
                            }

                            DebugLog.logInfo("GoogleGameManager deleteParticipant result: " + result);
                            // An empty result tells the calling transaction to remove the whole
                            // match node. This method runs inside transaction bodies, which
                            // Firebase may run more than once, so cancelGame and the UI calls may
                            // be reached again; cancelGame returns at once after its first run.
                            if(counterOnline <= 1) {
                                result = "";
                            }

                            return result;
                        } else {
                            this.cancelGame(false);
                            return participants;
                        }
                    } else if(participants.indexOf("_elnetia_") >= 0) {
                        // Before the start the leaving player's tokens are simply dropped. For
                        // example, removing "B" from "a_A_1_elnetia_b_B_1" leaves "a_A_1".
                        List<String> lista = new ArrayList<>();
                        String[] splitString = participants.split("_elnetia_");

                        for(String token : splitString) {
                            if(!hasParticipant(token, displayNameParticipant)) {
                                if(!result.equals("")) {
                                    result = result + "_elnetia_";
                                }

                                lista.add(token);
                                result = result + token;
                            }
                        }

                        // One player left waiting: the close-room timer stops.
                        if(!this.gameStarted && lista.size() == 1 && this.getActivity() != null && this.getActivity().getApplication() != null) {
                            ((CustomApplication)this.getActivity().getApplication()).stopCloseRoomForTimeoutTimer("deleteParticipant");
                        }

                        DebugLog.logInfo("GoogleGameManager deleteParticipant lista: " + lista);
                        // The waiting list on screen is updated only when someone else leaves.
                        if(!this.gameStarted && this.getActivity() != null && !displayNameParticipant.equals(this.getDisplayNameUserPlayer())) {
                            this.getActivity().updateFriendList(lista);
                        }

                        return result;
                    } else {
                        // A single token with that display name means the only listed player left,
                        // so the list becomes empty.
                        List<String> lista = new ArrayList<>();
                        if(hasParticipant(participants, displayNameParticipant)) {
                            if(!this.gameStarted && this.getActivity() != null && !displayNameParticipant.equals(this.getDisplayNameUserPlayer())) {
                                this.getActivity().updateFriendList(lista);
                            }

                            return "";
                        } else {
                            return participants;
                        }
                    }
                } else {
                    return !this.gameStarted?"":participants;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                return participants;
            }
        } else {
            return participants;
        }
    }

    // Messages have the form "property*values"
    private synchronized void managerProperty(String info, Participant participantMultiplayer) {
        try {
            DebugLog.logInfo("GoogleGameManager managerProperty message: " + info);
            DebugLog.logInfo("GoogleGameManager managerProperty participantMultiplayer != null: " + (participantMultiplayer != null));
            // After cancelGame every move is dropped.
            if(info == null || info.trim().equals("") || this.gameRemoved) {
                return;
            }

            info = info.trim();
            DebugLog.logError("GoogleGameManager managerProperty info: " + info);
            // The property is the text before the first "*", the values the rest; text without "*"
            // is ignored. For example, "b*7;2" gives property "b" and values "7;2".
            int index = info.indexOf("*");
            if(index < 0) {
                return;
            }

            String property = info.substring(0, index);
            String values = info.substring(index + 1);
            if(property == null || property.trim().equals("")) {
                return;
            }

            property = property.trim();
            DebugLog.logInfo("GoogleGameManager managerProperty property: " + property);
            DebugLog.logInfo("GoogleGameManager managerProperty isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameEnded());
            if(values != null) {
                values = values.trim();
            }

            switch(property) {
                case "b": {
                    // The "b" payload is "symbol;seed". Missing tokens keep the defaults 1 and
                    // 100, and tokens after the second are ignored. A token that is not a byte
                    // (outside -128..127) throws, and the catch below swallows it.
                    StringTokenizer tokenizer = new StringTokenizer(values, ";");
                    byte seed = 100;
                    int tokenIndex = 0;
                    byte symbol = 1;

                    while(tokenizer.hasMoreElements()) {
                        String token = (String)tokenizer.nextElement();
                        if(tokenIndex == 0) {
                            symbol = (new Byte(token)).byteValue();
                        } else if(tokenIndex == 1) {
                            seed = (new Byte(token)).byteValue();
                        }
                        ++tokenIndex;
                    }

                    // The same card twice in a row is taken as a repeated delivery and not played
                    // again.
                    if(this.lastCardSymbol != null && this.lastCardSeed != null && this.lastCardSymbol.byteValue() == symbol && this.lastCardSeed.byteValue() == seed) {
                        return;
                    }

                    // The card is stored before it is played, so a repeat arriving during the play
                    // is already filtered.
                    this.setConnected(false);
                    this.setReady(true, "CARD_SELECTED_MESSAGE_TYPE");
                    this.lastCardSymbol = Byte.valueOf(symbol);
                    this.lastCardSeed = Byte.valueOf(seed);
                    // The card is applied only while the local game is not over.
                    if(this.getActivity() != null && !StateGameManager.getInstance().getStateGame().isGameEnded()) {
                        // The seed is passed before the symbol here, the reverse of their order in
                        // the payload.
                        StateGameManager.getInstance().selectCardMultiplayer(seed, symbol, true);
                        this.getActivity().playCard(false);
                    }
                    break;
                }
                // "c" starts a new deal and marks the link as connected.
                case "c":
                    this.setConnected(true);
                    this.setReady(true, "START_SMAZZATA_MESSAGE_TYPE");
                    DebugLog.logInfo("GameHelperManager managerProperty START_SMAZZATA_MESSAGE_TYPE");
                    if(this.getActivity() != null) {
                        this.getActivity().startNewDeal();
                    }
                    break;
                // "e" clears the last received message so that handleMessage does not drop an
                // identical next message; resetListeners has an empty body.
                case "e":
                    this.resetListeners();
                    this.clearLastMessage();
                    break;
                // "g" lets the local player play, unless the game is over.
                case "g":
                    this.setReady(true, "PLAY_CARD_MESSAGE_TYPE");
                    if(this.getActivity() != null && !StateGameManager.getInstance().getStateGame().isGameEnded()) {
                        this.getActivity().playCard(true);
                    }
                    break;
                // "h" carries the opponent's name, stored without formatting.
                case "h":
                    DebugLog.logInfo("GameHelperManager managerProperty NAME_USER_MESSAGE_TYPE values: " + values);
                    this.setOpponentName(values);
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            Log.e("Elnetia", "Exception GameHelperManager managerProperty");
            exception.printStackTrace();
        }

    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if(googleSignInAccount != null) {
            try {
                DebugLog.logInfo("GoogleGameManager onConnected(): connected to Google APIs mSignedInAccount != googleSignInAccount : " + (this.account != googleSignInAccount));
                this.account = googleSignInAccount;
                // Firebase sign-in runs alongside the Play Games player request below. Pending
                // multiplayer actions wait for the Firebase result, pending leaderboard and
                // profile actions for the player.
                this.firebaseAuthWithPlayGames(googleSignInAccount);

                try {
                    // Cloud statistics and challengers load only while the local managers are not
                    // enabled or locked; signOut clears those flags so that the next sign-in loads
                    // them again.
                    if(!StatisticsManager.getInstance().isEnabled()) {
                        this.loadStatisticsSnapshot();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                try {
                    if(!ChallengerManager.getInstance().isLocked()) {
                        this.loadSfidantiSnapshot();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Once Play Games returns the player, the identity fields are loaded, then the
                // leaderboard action runs before the profile action.
                Games.getPlayersClient(this.getActivity(), googleSignInAccount).getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    public void onSuccess(Player player) {
                        GoogleGameManager.this.loadUserInfo("onConnected");
                        GoogleGameManager.this.checkLeaderboardAction();
                        GoogleGameManager.this.checkProfileAction();
                        DebugLog.logInfo("GoogleGameManager onConnected displayName " + player.getDisplayName());
                        DebugLog.logInfo("GoogleGameManager onConnected name " + player.getName());
                    }
                }).addOnFailureListener(this.createFailureListener("There was a problem getting the player id!"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        try {
            final FirebaseAuth auth = FirebaseAuth.getInstance();
            // getServerAuthCode is available because initialize requests a server auth code for
            // the web client id.
            auth.signInWithCredential(PlayGamesAuthProvider.getCredential(acct.getServerAuthCode())).addOnCompleteListener(this.getActivity(), new OnCompleteListener<AuthResult>() {
                public void onComplete(Task<AuthResult> task) {
                    try {
                        if(task != null && task.isSuccessful()) {
                            GoogleGameManager.this.firebaseUser = auth.getCurrentUser();
                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase getDisplayName: " + GoogleGameManager.this.firebaseUser.getDisplayName());
                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase getPhotoUrl: " + GoogleGameManager.this.firebaseUser.getPhotoUrl());
                            if(GoogleGameManager.this.firebaseUser != null) {
                                // The Firebase display name fills an empty display name only, and
                                // the topic subscription follows it since the topic is built from
                                // that name.
                                if(GoogleGameManager.this.displayName == null || GoogleGameManager.this.displayName.equals("")) {
                                    GoogleGameManager.this.displayName = GoogleGameManager.this.firebaseUser.getDisplayName();
                                    GoogleGameManager.this.subscribeToTopic();
                                }

                                // Pending actions 2 and 4 need the Firebase user, so they run here
                                // rather than in onConnected.
                                GoogleGameManager.this.checkMultiplayerAction();
                                // restoreInvitationAfterSignIn is a one-shot request. It is cleared before the invitation
                                // is restored so that it does not happen again on a later auth.
                                if(GoogleGameManager.this.restoreInvitationAfterSignIn) {
                                    GoogleGameManager.this.restoreInvitationAfterSignIn = false;
                                    if(GoogleGameManager.this.getActivity() != null) {
                                        GoogleGameManager.this.getActivity().restoreInvitation();
                                    }
                                }
                            }

                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase uid: " + GoogleGameManager.this.firebaseUser.getUid());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }).addOnFailureListener(new OnFailureListener() {
                public void onFailure(Exception exception) {
                    DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames onFailure: " + exception.getMessage());
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void subscribeToTopic() {
        try {
            // subscribedToTopic records a successful subscription, so a repeated call does nothing. A failed
            // task leaves it false, and the next call tries again.
            if(!this.subscribedToTopic && this.displayName != null && !this.displayName.trim().equals("")) {
                // The topic name is "elnetia" followed by the trimmed display name. For example,
                // "Ann " gives "elnetiaAnn".
                FirebaseMessaging.getInstance().subscribeToTopic("elnetia" + this.displayName.trim()).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(Task<Void> task) {
                        GoogleGameManager.this.subscribedToTopic = task.isSuccessful();
                        DebugLog.logInfo("GoogleGameManager FirebaseMessaging subscribeToTopic isSuccessful? " + GoogleGameManager.this.subscribedToTopic);
                    }
                });
            }
        } catch (Exception exception) {
            Log.e("Elnetia", "Exception GoogleGameManager firebaseMessaggingSubscribeToTopic message: " + exception.getStackTrace());
            exception.printStackTrace();
        }

    }

    /**
     * Prefers the activity given to initialize and falls back to the application's main activity.
     * When the stored one is missing or destroyed and the application's is destroyed too, the
     * application's is returned. Callers still test the result for null.
     */
    final MainActivity getActivity() {
        if((this.activity == null || this.activity.isActivityDestroyed()) && CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().isActivityDestroyed()) {
            return CustomApplication.getMainActivity();
        } else {
            return this.activity != null?this.activity:(CustomApplication.getMainActivity() != null?CustomApplication.getMainActivity():null);
        }
    }

    /**
     * Codes match dispatchAction; 3 has no counter, and codes without a case change nothing.
     */
    private void resetCounter(int index) {
        switch(index) {
            case 0:
                this.counterAbortDeleteMatchMaker = 0;
                break;
            case 1:
                this.counterAbortDeleteMeFromInfo = 0;
                break;
            case 2:
                this.counterAbortDeleteParticipantFromInfo = 0;
                break;
            case 4:
                this.counterAbortDeclineInvitePlayer = 0;
        }

    }

    /**
     * Empty until loadUserInfo has received the Play Games player.
     */
    private String getPlayerId() {
        return this.getIdWhoMasterSlave();
    }

    /**
     * Failure hook for the info transaction started by attachGameListener. The tenth failure
     * resets the counter and closes the multiplayer dialog; earlier failures restart the
     * application's timer with the same match type.
     */
    final void abortAddInfoPlayer(boolean randomMatchBool) {
        try {
            DebugLog.logInfo("GoogleGameManager abortAddInfoPlayer randomMatchBool: " + randomMatchBool);
            if(this.gameRemoved) {
                return;
            }

            ++this.counterAbortAddInfoPlayer;
            if(this.counterAbortAddInfoPlayer == 10) {
                this.counterAbortAddInfoPlayer = 0;
                if(this.getActivity() != null && this.getActivity().isMultiplayerDialogShowing()) {
                    this.getActivity().dismissAllDialogs();
                }
            } else if(this.getActivity() != null && this.getActivity().getApplication() != null) {
                ((CustomApplication)this.getActivity().getApplication()).startAddInfoPlayersTimer(randomMatchBool);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Retries addReadyToPlay through a static application timer; the tenth failure only resets the
     * counter.
     */
    private void abortReadyToPlay() {
        try {
            DebugLog.logInfo("GoogleGameManager abortReadyToPlay removeGameBoolean: " + this.gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortReadyToPlay counterAbortAddReadyToPlay: " + this.counterAbortReadyToPlay);
            ++this.counterAbortReadyToPlay;
            if(this.counterAbortReadyToPlay == 10) {
                this.counterAbortReadyToPlay = 0;
            } else {
                CustomApplication.startAbortReadyToPlayTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Written to the player1 or player2 slot by setMyInfoPlayerValue. addInfoParticipant on the
     * other devices reads field 0 as the nickname, field 1 as the display name, field 3 as the
     * version and field 4 as the level.
     */
    private String createPlayerInfoValue() {
        // The value is the info entry, then "_43_" (the app version), then the level. For
        // example, "n_d_1_43_" followed by the level.
        return this.getInfoEntry() + "_43_" + GameSettings.getInstance().getLivello();
    }

    /**
     * Retries closeRoomForTimeout's lobby update. It does nothing after cancelGame and stops at
     * the tenth failure.
     */
    private void abortCloseRoomForTimeout() {
        try {
            DebugLog.logInfo("GoogleGameManager abortCloseRoomForTimeout counterAbortCloseRoomForTimeout: " + this.counterAbortCloseRoom);
            DebugLog.logInfo("GoogleGameManager abortCloseRoomForTimeout removeGameBoolean: " + this.gameRemoved);
            if(this.gameRemoved) {
                return;
            }

            ++this.counterAbortCloseRoom;
            if(this.counterAbortCloseRoom == 10) {
                this.counterAbortCloseRoom = 0;
            } else if(this.getActivity() != null && this.getActivity().getApplication() != null) {
                ((CustomApplication)this.getActivity().getApplication()).startAbortCloseRoomForTimeoutTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * One token of the info list: name, display name and the online flag "1", joined by "_".
     * createMatch writes it as the first entry, and hasParticipant and addParticipantMultiplayer
     * read it back by these positions.
     */
    final String getInfoEntry()
    {
        return getNameUserPlayer() + "_" + getDisplayNameUserPlayer() + "_1";
    }

    /**
     * Clears the identity so loadUserInfo fetches the next account's values, and zeroes the stored
     * leaderboard base so updateLeaderboards does not reuse the previous player's score.
     */
    private void clearPreferences() {
        try {
            this.idWhoMasterSlave = "";
            this.nameUserPlayer = "";
            this.displayName = "";
            this.photoUri = null;
            this.opponentName = "";
            // subscribedToTopic is cleared so that the next signed-in user subscribes to their own topic.
            this.subscribedToTopic = false;
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", 0L).putString("id_player_last_submit_score_leaderboard", "").commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Retries declineInvite through a static timer. The tenth failure resets the counter and
     * closes the multiplayer dialog if it is showing.
     */
    private void abortDeclineInvitePlayer() {
        try {
            DebugLog.logInfo("GoogleGameManager abortDeclineInvitePlayer removeGameBoolean: " + this.gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortDeclineInvitePlayer counterAbortDeclineInvitePlayer: " + this.counterAbortDeclineInvitePlayer);
            ++this.counterAbortDeclineInvitePlayer;
            if(this.counterAbortDeclineInvitePlayer == 10) {
                this.counterAbortDeclineInvitePlayer = 0;
                if(this.getActivity() != null && this.getActivity().isMultiplayerDialogShowing()) {
                    this.getActivity().dismissAllDialogs();
                }
            } else {
                CustomApplication.startAbortDeclineInvitePlayersTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public class Marker {}

    /**
     * Watches the invitedPlayers count of a friend match: createMatch sets it to the number of
     * invitees plus one, and each declineInvite subtracts one.
     */
    final ValueEventListener createInvitedPlayersListener() {
        return new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    DebugLog.logInfo("GoogleGameManager getInvitedPlayersValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (gameRemoved){
                        return;
                    }
                    if (dataSnapshot != null) {
                        if (dataSnapshot.getValue ( Integer.class ) == null) {
                            // no value yet: ignore it while more than one participant is in the room
                            int counterOnline = 0;
                            for (int i = 0; i < participants.length; i++) {
                                if (participants[i] != null) {
                                    counterOnline++;
                                }
                            }
                            if (counterOnline > 1) {
                                return;
                            }
                        }
                        // A missing value counts as 0.
                        invitedPlayersCount = (dataSnapshot.getValue( Integer.class ) == null) ? 0 : dataSnapshot.getValue( Integer.class);
                        DebugLog.logInfo("GoogleGameManager getInvitedPlayersValueEventListener invitedPlayersDatabaseValue: " + invitedPlayersCount);
                        // A count of 1 or less means every invitee declined. With two invitees the
                        // node starts at 3 and after two declines reads 1, so an unstarted match
                        // closes its dialog, shows the popup and forgets the game id.
                        if (invitedPlayersCount <= 1) {
                            if (!gameStarted && activity.isMultiplayerDialogShowing()) {
                                activity.dismissAllDialogs();
                                activity.showPopup(10);
                            }
                            idGameMultiplayer = "";
                            gameStarted = false;
                        } else {
                            int counterOnline = 0;
                            for (int i = 0; i < participants.length; i++) {
                                if (participants[i] != null) {
                                    counterOnline++;
                                }
                            }
                            DebugLog.logInfo("GoogleGameManager getInvitedPlayersValueEventListener counterOnline: " + counterOnline);
                            // The room is seeded only once every invited player is present
                            // locally. For example, a stored value of 2 with two non-null
                            // participants calls managerSeedRoom, while 2 with one participant
                            // waits for a later change.
                            if (invitedPlayersCount <= counterOnline) {
                                managerSeedRoom();
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Passes each new value of the info child to updateParticipants; a missing value arrives as
     * null and is ignored there.
     */
    final ValueEventListener createInfoListener(){
        DebugLog.logInfo("GoogleGameManager getInfoValueEventListener creazione");
        return new ValueEventListener() {
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            try {
                DebugLog.logInfo("GoogleGameManager getInfoValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                if (gameRemoved){
                    return;
                }
                if (dataSnapshot != null) {
                    updateParticipants(
                            dataSnapshot.getValue ( String.class )
                    );
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        };
    }

    // Retries deleting the match maker; gives up after ten attempts.
    private void abortDeleteMatchMaker(){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteMMatchMaker " + counterAbortDeleteMatchMaker);
            counterAbortDeleteMatchMaker++;
            if (counterAbortDeleteMatchMaker == 10) {
                counterAbortDeleteMatchMaker = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startDeleteMMatchMakerTimer();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The table position goes back to the timer so that the retry removes the same participant.
     */
    private void abortDeleteParticipantFromInfo(int positionRoom){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteParticipantInInfo " + counterAbortDeleteParticipantFromInfo);
            counterAbortDeleteParticipantFromInfo++;
            if (counterAbortDeleteParticipantFromInfo == 10) {
                counterAbortDeleteParticipantFromInfo = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startDeleteParticipantInInfoTimer(positionRoom);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tenth failure gives up on the database: the game is forgotten locally and a stored
     * friend match, if any, is joined. Earlier failures restart the timer with the same flag.
     */
    private void abortDeleteMeFromInfo(boolean showCutInMessage){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteMeInInfo " + counterAbortDeleteMeFromInfo);
            counterAbortDeleteMeFromInfo++;
            if (counterAbortDeleteMeFromInfo == 10) {
                counterAbortDeleteMeFromInfo = 0;
                gameStarted = false;
                idGameMultiplayer = "";
                findFriendMatch("abortDeleteMeInInfo");
            } else {
                DebugLog.logInfo("GoogleGameManager abortDeleteMeInInfo getActivity() != null? " + (getActivity() != null));
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startDeleteMeInInfoTimer(showCutInMessage);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers gameListener on the match node. Without a match reference nothing is
     * registered, and the field keeps its previous value.
     */
    final void addGameListener(){
        if (matchReference != null) {
            // The listener is stored as it is added, so that cancelGame and findMatchOnline can
            // remove this same instance later.
            matchReference.addValueEventListener(gameListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (gameRemoved){
                            return;
                        }
                        // the match node no longer exists: the game was cancelled
                        if (dataSnapshot != null && dataSnapshot.getValue() == null) {
                            DebugLog.logInfo("GoogleGameManager addGameListener dataSnapshot.getValue() == null");
                            // Before the start the match is removed outright; after it the hand is
                            // kept so the local player can continue.
                            cancelGame(!gameStarted);
                            idGameMultiplayer = "";
                            gameStarted = false;
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Needs messageReference, which createMatch sets first. Each value goes to handleMessage, and
     * a cancelled listener starts the receive retry timer.
     */
    public final void addMessageListener() {
        try {
            if (messageReference != null && !gameRemoved){
                DebugLog.logInfo("GoogleGameManager addMessageListener != null");
                messageReference.addValueEventListener(messageListener = new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        abortReceiveMessage();
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        handleMessage(dataSnapshot);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // value is "idParticipant_displayName_ready"
    private void addParticipantMultiplayer(int currentParticipantNumber, String value){
        try {
            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer participantMultiplayerArray != null: " + (participants != null));
            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer participantMultiplayerArray.length: " + participants.length);

            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer index: " + currentParticipantNumber);
            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer token: " + value);

            // Only slots 0 to 3 exist; other indexes and empty tokens are ignored.
            if (currentParticipantNumber < 0 || currentParticipantNumber > 3 || value == null || value.equals("")) {
                return;
            }

            // "_" is not special in a regular expression, so no quoting is needed here.
            String[] participantSplit = value.split("_");
            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer participantSplit.length: " + participantSplit.length);

            if (participantSplit.length >= 3) {
                // The arguments are the room position (the slot index), table position 2 until
                // roles are known, the online flag, the name and the display name.
                participants[currentParticipantNumber] = new Participant(currentParticipantNumber, 2,
                        participantSplit[2].equals("1"),
                        participantSplit[0],
                        participantSplit[1]);
                if (participantSplit[1].equals(getDisplayNameUserPlayer())) {
                    localParticipant = participants[currentParticipantNumber];
                    localParticipant.setPositionGameTable(1);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers listeners on player1Bis and player2Bis; does nothing after cancelGame or without a
     * match node.
     */
    final void addPlayersBisListener(){
        try {
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* matchGameReference == null: " + (matchReference == null));
            if (gameRemoved || matchReference == null) {
                return;
            }

            //player 1
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* creazione");
            player1BisListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // Updates are dropped when the game is not in multiplayer mode, so values
                        // left over from another mode cannot change participants.
                        if (gameRemoved || !StateGameManager.getInstance().isMultiplayer()) {
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1: " + StateGameManager.getInstance().isMultiplayer());
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1 RETURN");
                            return;
                        }
                        if (dataSnapshot != null) {
                            final String participantInfoString = dataSnapshot.getValue( String.class);
                            if (participantInfoString == null) {
                                return;
                            }
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1 value: " + participantInfoString);
                            // player1Bis belongs to room position 0 and player2Bis to room
                            // position 1, matching the slots chosen in setMyInfoPlayerValue.
                            addInfoBisParticipant(participantInfoString, 0);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            matchReference.child("player1Bis").addValueEventListener(player1BisListener);
            //player 2
            player2BisListener = new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (gameRemoved || !StateGameManager.getInstance().isMultiplayer()) {
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player2: " + StateGameManager.getInstance().isMultiplayer());
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player2 RETURN");
                            return;
                        }
                        if (dataSnapshot != null) {
                            final String participantInfoString = dataSnapshot.getValue( String.class);
                            if (participantInfoString == null) {
                                return;
                            }
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player2 value: " + participantInfoString);
                            addInfoBisParticipant(participantInfoString, 1);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            matchReference.child("player2Bis").addValueEventListener(player2BisListener);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers listeners on player1 and player2, then the Bis ones. Both slot values go to
     * addInfoParticipant, which finds the participant by the display name inside the value rather
     * than by the slot.
     */
    final void addPlayersListener(){
        try {
            DebugLog.logInfo("GoogleGameManager addPlayersListener removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager addPlayersListener matchGameReference == null: " + (matchReference == null));
            if (gameRemoved || matchReference == null) {
                return;
            }

            //player 1
            DebugLog.logInfo("GoogleGameManager addPlayersListener != null");
            player1Listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (gameRemoved || !StateGameManager.getInstance().isMultiplayer()) {
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player1: " + StateGameManager.getInstance().isMultiplayer());
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player1 RETURN");
                        return;
                    }
                    if (dataSnapshot != null) {
                        final String participantInfoString = dataSnapshot.getValue( String.class);
                        if (participantInfoString == null) {
                            return;
                        }
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player1 value: " + participantInfoString);
                        addInfoParticipant(participantInfoString);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            };
            matchReference.child("player1").addValueEventListener(player1Listener);
            //player 2
            player2Listener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (gameRemoved || !StateGameManager.getInstance().isMultiplayer()) {
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player2: " + StateGameManager.getInstance().isMultiplayer());
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player2 RETURN");
                        return;
                    }
                    if (dataSnapshot != null) {
                        final String participantInfoString = dataSnapshot.getValue( String.class);
                        if (participantInfoString == null) {
                            return;
                        }
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player2 value: " + participantInfoString);
                        addInfoParticipant(participantInfoString);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            };
            matchReference.child("player2").addValueEventListener(player2Listener);
            addPlayersBisListener();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries reading the message node; stops at the tenth failure and after cancelGame.
     */
    private void abortReceiveMessage(){
        try {
            DebugLog.logInfo("GoogleGameManager abortMessageReceiver counterAbortMessageListener: " + counterAbortMessageListener);
            DebugLog.logInfo("GoogleGameManager abortMessageReceiver removeGameBoolean: " + gameRemoved);
            if (gameRemoved){
                return;
            }
            counterAbortMessageListener++;
            if (counterAbortMessageListener == 10) {
                counterAbortMessageListener = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startAbortMessageReceiverListenerTimer();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that two first calls cannot create two instances.
     */
    public static synchronized GoogleGameManager getInstance() {
        if (instance == null) {
            instance = new GoogleGameManager();
        }
        return instance;
    }

    // value is "idParticipant_elnetia_..." for the participant at positionRoom
    private void addInfoBisParticipant(String value, int positionRoom) {
        // Ignores "none", the value a slot holds before it is written, and positions outside 0 to
        // 3.
        if (value != null && !value.equals("") && !value.equals("none") && positionRoom >= 0 && positionRoom <= 3) {
            try {
                // A value without the separator is one field and is taken whole as the id.
                String[] valueSplit = value.split("_elnetia_");
                if (valueSplit != null && valueSplit.length >= 1) {
                    Participant participantMultiplayer = getParticipantByRoomPosition(positionRoom);
                    DebugLog.logInfo("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer != null? " + (participantMultiplayer != null));
                    if (participantMultiplayer != null) {
                        DebugLog.logInfo("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer displayName: " + participantMultiplayer.getDisplayName());
                        try {
                            participantMultiplayer.setIdParticipant(valueSplit[0]);
                            DebugLog.logInfo("GoogleGameManager addInfoBisParticipantMultiplayer participantMultiplayer getIdParticipant: " + participantMultiplayer.getIdParticipant());
                        } catch (Exception e) {
                            Log.e("Elnetia", "Exception GoogleGameManager addInfoBisParticipantMultiplayer error setIdParticipant");
                            e.printStackTrace();
                        }
                        // Other players are recorded as challengers with their Play Games id.
                        if (!participantMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer())) {
                            ChallengerManager.getInstance().addChallenger(participantMultiplayer.getIdParticipant(), participantMultiplayer.getNickname(), participantMultiplayer.getDisplayName());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Elnetia", "Exception GoogleGameManager addInfoBisParticipantMultiplayer");
                e.printStackTrace();
            }
        }
    }

    // Sends the message, or keeps it pending and signs in first.
    private void handleSendMessageFailure(String message) {
        try {
            if (!gameRemoved) {
                if (hasSignedInAccount()) {
                    // Signed in: the send is retried through the timer. Signed out: the message
                    // waits in pendingMessage with pendingAction 4, and silent sign-in leads
                    // through onConnected and firebaseAuthWithPlayGames to checkMultiplayerAction,
                    // which resends it.
                    abortSendMessagePlayer(message);
                } else {
                    DebugLog.logInfo("BoardGameFragment sendMessageFailure isSignedIn false");
                    pendingMessage = message;
                    pendingAction = 4;
                    signInSilently();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // value is "nickname_displayName_?_versionApp_livello"
    private void addInfoParticipant(String value) {
        if (value != null && !value.equals("") && !value.equals("none")) {
            try {
                String[] valueSplit = value.split("_");
                // Five fields are required, as createPlayerInfoValue writes them.
                if (valueSplit != null && valueSplit.length >= 5) {
                    // Looked up by field 1, the display name, which is also the participant id.
                    Participant participantMultiplayer = getParticipantByDisplayName(valueSplit[1]);
                    DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer != null? " + (participantMultiplayer != null));
                    if (participantMultiplayer != null) {
                        DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer displayName: " + participantMultiplayer.getDisplayName());
                        participantMultiplayer.setNickname(valueSplit[0]);
                        participantMultiplayer.setDisplayName(valueSplit[1]);
                        try {
                            participantMultiplayer.setVersionApp(Integer.parseInt(valueSplit[3]));
                        } catch (Exception e) {
                            Log.e("Elnetia", "Exception GoogleGameManager addInfoParticipantMultiplayer error setVersionApp");
                            e.printStackTrace();
                        }
                        try {
                            participantMultiplayer.setLivello(Integer.parseInt(valueSplit[4]));
                            // The level is shown as the opponent's only for seats other than the
                            // local one.
                            if (getActivity() != null && participantMultiplayer.getPositionGameTable() != 1) {
                                getActivity().setOpponentLevel(participantMultiplayer.getLivello());
                            }
                            DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer.getLivello(): " + participantMultiplayer.getLivello());
                        } catch (Exception e) {
                            Log.e("Elnetia", "Exception GoogleGameManager addInfoParticipantMultiplayer error setLivello");
                            e.printStackTrace();
                        }
                        if (!participantMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer())) {
                            // Recorded without a player id; addInfoBisParticipant supplies one
                            // when the Bis slot arrives.
                            ChallengerManager.getInstance().addChallenger("", participantMultiplayer.getNickname(), participantMultiplayer.getDisplayName());
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Elnetia", "Exception GoogleGameManager addInfoParticipantMultiplayer");
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the JSON to the Firebase Cloud Messaging send endpoint through the shared Volley
     * queue; a JsonObjectRequest with a body is sent as POST. The response and any error are only
     * logged, and without an activity the request is not queued.
     */
    private void sendNotification(JSONObject notification) {
        try {
            JsonObjectRequest request = new JsonObjectRequest("https://fcm.googleapis.com/fcm/send", notification, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DebugLog.logInfo("GoogleGameManager sendNotification onResponse: " + response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.logInfo("GoogleGameManager sendNotification onErrorResponse: : Didn't work");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            DebugLog.logInfo("GoogleGameManager sendNotification getActivity() != null? " + (getActivity() != null));
            if (getActivity() != null && RequestManager.getInstance(getActivity()) != null) {
                RequestManager.getInstance(getActivity()).addToRequestQueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the lobby transaction in findMatchOnline. The tenth failure gives up and closes the
     * dialogs.
     */
    final void abortFindMatchOnline(String source) {
        try {
            DebugLog.logInfo("GoogleGameManager abortFindMatchOnline counterAbortTransaction: " + counterAbortTransaction);
            if (gameRemoved) {
                return;
            }
            counterAbortTransaction++;
            if (counterAbortTransaction == 10) {
                counterAbortTransaction = 0;
                if (getActivity() != null) {
                    getActivity().dismissAllDialogs();
                }
            } else {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startMatchMakerRunTransactionTimer();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries reading the match time; the tenth failure leaves the match as an explicit leave.
     */
    private void abortReadTimeRoom() {
        try {
            DebugLog.logInfo("GoogleGameManager abortReadTimeRoom removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortReadTimeRoom counterAbortReadTimeRoom: " + counterAbortReadTimeRoom);
            counterAbortReadTimeRoom++;
            if (counterAbortReadTimeRoom == 10) {
                counterAbortReadTimeRoom = 0;
                deleteMe(true);
            } else {
                CustomApplication.startAbortReadTimeRoomTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message goes back to the timer so that the retry resends the same text.
     */
    private void abortSendMessagePlayer(String message) {
        try {
            DebugLog.logInfo("GoogleGameManager abortSendMessagePlayer counterAbortSendMessagePlayer: " + counterAbortSendMessagePlayer);
            DebugLog.logInfo("GoogleGameManager abortSendMessagePlayer removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortSendMessagePlayer message: " + message);
            if (gameRemoved) {
                return;
            }
            counterAbortSendMessagePlayer++;
            if (counterAbortSendMessagePlayer == 10) {
                counterAbortSendMessagePlayer = 0;
            } else {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    ((CustomApplication) getActivity().getApplication()).startAbortSendMessagePlayerTimer(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a display name, which is also the participant id. Only a participant going
     * from online to offline changes anything; its seed becomes "0" and the user sees its seat go
     * offline.
     */
    private void setParticipantOffline(String displayName) {
        try {
            if (displayName != null && !displayName.equals("")) {
                offlineParticipants.add(displayName);
                Participant participantMultiplayer = null;
                for (int i = 0; participants != null && i < participants.length; i++) {
                    if (participants[i] != null) {
                        DebugLog.logInfo("GoogleGameManager setParticipantOffline positionRoom: " + participants[i].getPositionRoom() + " isOnline? "
                                + participants[i].isOnline() + " seed: " + participants[i].getSeed());
                        if (participants[i].getDisplayName().equals(displayName)) {
                            DebugLog.logInfo("GoogleGameManager setParticipantOffline positionPlayer: "
                                    + CardNames.getSideName((byte) participants[i].getPositionGameTable()));
                            if (participants[i].isOnline()) {
                                participants[i].setOnline(false);
                                participants[i].setSeed("0");
                                participantMultiplayer = participants[i];
                                DebugLog.logInfo("GoogleGameManager setParticipantOffline positionRoom: " + participants[i].getPositionRoom());
                                if (getActivity() != null && participants[i].getPositionGameTable() != 1) {
                                    final int position = i;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // show the nickname when there is one, else the display name
                                            getActivity().showPlayerOffline(participants[position].getNickname() != null
                                                    && !participants[position].getNickname().trim().equals("") ? participants[position].getNickname().trim()
                                                    : participants[position].getDisplayName(), participants[position].getPositionGameTable());
                                        }
                                    });
                                }
                            }
                            break;
                        }
                    }
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer == null: " + (participantMultiplayer == null));
                if (participantMultiplayer == null) {
                    return;
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer getPositionGameTable: "
                        + CardNames.getSideName((byte) participantMultiplayer.getPositionGameTable()));
                // If the local player is the one offline, it leaves the match.
                if (participantMultiplayer.getPositionGameTable() == 1) {
                    deleteMe(false);
                    return;
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline stato del gioco: "
                        + StateGameManager.getInstance().getStateGame().getIntValue("stato_del_gioco_per_giocatore"));
                // Outside states 1 and 2 of "stato_del_gioco_per_giocatore" the turn of the
                // offline player may need ending.
                if (StateGameManager.getInstance().getStateGame().getIntValue("stato_del_gioco_per_giocatore").intValue() != 1
                        && StateGameManager.getInstance().getStateGame().getIntValue("stato_del_gioco_per_giocatore").intValue() != 2) {
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer != null: " + (participantMultiplayer != null));
                    if (participantMultiplayer != null) {
                        DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer.getPositionGameTable(): "
                                + participantMultiplayer.getPositionGameTable());
                    }
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline GIOCATORE_DI_TURNO: "
                            + StateGameManager.getInstance().getStateGame().getIntValue("giocatore_di_turno"));
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun: "
                            + ((CustomApplication) getActivity().getApplication()).isTempoDiGiocoRunning());
                    // the offline player is the one on turn while the turn timer runs
                    if (participantMultiplayer != null
                            && participantMultiplayer.getPositionGameTable() == StateGameManager.getInstance().getStateGame().getIntValue("giocatore_di_turno").intValue()
                            && ((CustomApplication) getActivity().getApplication()).isTempoDiGiocoRunning()
                            && getActivity() != null) {
                        getActivity().endPlayerTurnTimer(participantMultiplayer.getPositionGameTable(), false, "GoogleGameManager setParticipantOffline");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager setParticipantOffline(String)");
            e.printStackTrace();
        }
    }


    /**
     * Gives each participant its table position once the room is full. The local slot is the one
     * whose id equals the local display name; without it, or when the local player is alone, the
     * match is left.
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
                    // getDisplayNameUserPlayer(). If several match, the last one wins.
                    if (this.participants[i].getParticipantId().equals(this.getDisplayNameUserPlayer())) {
                        idUserParticipant = i;
                    }
                    ++players;
                }
            }
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant idUserParticipant: " + idUserParticipant);
            DebugLog.logInfo("GoogleGameManager assignRoleParticipant players: " + players);
            if (idUserParticipant < 0 || idUserParticipant >= this.participants.length || players <= 1) {
                this.rolesAssigned = false;
                this.deleteMe(true);
            }
            else {
                this.rolesAssigned = true;
                final int roomSize = this.getPlayerCount();
                DebugLog.logInfo("GoogleGameManager assignRoleParticipant players: " + roomSize);
                // In a two-player room the loop visits the local slot, then the next: the local
                // player gets 1 and the other 0. With the local player in slot 1, slot 1 gets 1
                // and slot 0 gets 0. For other room sizes role keeps 2 for every visited seat.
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
                        // The name on table position 0 becomes opponentName.
                        if (this.participants[idUserParticipant].getTablePosition() == 0 && this.participants[idUserParticipant].getName() != null && !this.participants[idUserParticipant].getName().equals("")) {
                            this.setOpponentName(this.participants[idUserParticipant].getName());
                        }
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray index: " + idUserParticipant);
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray idParticipant: " + this.participants[idUserParticipant].getDisplayName());
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray positionGameTable: " + CardNames.getSideName((byte)this.participants[idUserParticipant].getTablePosition()));
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray image: " + this.participants[idUserParticipant].getPhotoUri());
                        DebugLog.logInfo("GoogleGameManager assignRoleParticipant participantMultiplayerArray isOnline: " + this.participants[idUserParticipant].isOnline());
                    }
                    // Wraps at the room size, not at the array length.
                    ++idUserParticipant;
                    if (idUserParticipant == roomSize) {
                        idUserParticipant = 0;
                    }
                }
            }
            for (int i = 0; i < this.participants.length; ++i) {
                if (this.participants[i] != null) {
                    DebugLog.logInfo("GoogleGameManager checkRoleParticipant participantMultiplayerArray index: " + i + " id: " + this.participants[i].getDisplayName() + " room: " + this.participants[i].getRoomPosition() + " role: " + CardNames.getSideName((byte)this.participants[i].getTablePosition()));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.deleteMe(true);
        }
    }

    /**
     * Reads the games node once. If a child key equals idGame, the action goes to
     * dispatchAction. Otherwise what happens depends on abortType, and then the counter is reset.
     * An empty or null id, or a missing games reference, only resets the counter.
     */
    private void checkAbort(final String idGame, final int argument, final int abortType) {
        try {
            DebugLog.logInfo("GoogleGameManager checkAbort abortType: " + abortType);
            if (this.gamesReference != null && idGame != null && !idGame.equals("")) {
                DebugLog.logInfo("GoogleGameManager checkAbort Si abortType: " + abortType);
                // Reads the whole games node once and looks for the id among its direct children.
                this.gamesReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager checkAbort dataSnapshot: " + dataSnapshot);
                            boolean found = false;
                            final Iterable<DataSnapshot> children = dataSnapshot.getChildren();
                            for (final DataSnapshot childSnapshot : children) {
                                if (childSnapshot.getKey().equals(idGame)) {
                                    GoogleGameManager.this.dispatchAction(argument, abortType);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                // Game gone: codes 1 and 3 continue with a stored friend match,
                                // code 4 forgets the invitation, and the counter is reset.
                                if (abortType != 3) {
                                    if (abortType != 1) {
                                        if (abortType == 4) {
                                            GoogleGameManager.this.counterAbortDeclineInvitePlayer = 0;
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
                    public void onCancelled(final DatabaseError databaseError) {
                        DebugLog.logInfo("GoogleGameManager checkAbort onCancelled: " + databaseError.getMessage());
                        // A cancelled read is handled as if the game exists, so the step is
                        // retried.
                        GoogleGameManager.this.dispatchAction(argument, abortType);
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
            // Only codes 0 and 1 are handled here; others stay pending for checkMultiplayerAction
            // and checkProfileAction. With code 0, signIn now finds an account and opens the
            // leaderboards.
            switch (this.pendingAction) {
                case 1: {
                    this.updateLeaderboards();
                    break;
                }
                case 0: {
                    this.updateLeaderboards();
                    this.signIn();
                    break;
                }
                default: {
                    return;
                }
            }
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
            // Code 2 checks the multiplayer start; code 4 resends the message kept by
            // handleSendMessageFailure. After either, nothing is pending.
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
     * Listener on readyToPlay that starts the next deal once every online player has counted
     * itself in.
     */
    final ValueEventListener getReadyToPlayListener() {
        return new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                try {
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    if (GoogleGameManager.this.gameRemoved) {
                        return;
                    }
                    if (dataSnapshot == null || dataSnapshot.getValue(Integer.class) == null) {
                        return;
                    }
                    final int valueInteger = dataSnapshot.getValue(Integer.class).intValue();
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange value: " + valueInteger);
                    // 0 is the reset value, so nothing happens until a player adds one.
                    if (valueInteger <= 0) {
                        return;
                    }
                    // While the close-room timer runs, the room is closed and seeded instead.
                    if (GoogleGameManager.this.getActivity() != null && GoogleGameManager.this.getActivity().getApplication() != null && ((CustomApplication)GoogleGameManager.this.getActivity().getApplication()).isCloseRoomRunning()) {
                        GoogleGameManager.this.closeRoomForTimeout();
                        return;
                    }
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange CONTATORE_SMAZZATE_MULTIPLAYER: " + StateGameManager.getInstance().getStateGame().getIntValue("contatore_smazzate_multiplayer"));
                    // No deal has been played yet, so the first deal is left to
                    // managerRcWaitingRoom.
                    if (StateGameManager.getInstance().getStateGame().getIntValue("contatore_smazzate_multiplayer").intValue() == 0) {
                        return;
                    }
                    int counterOnline = 0;
                    for (int j = 0; j < GoogleGameManager.this.participants.length; ++j) {
                        if (GoogleGameManager.this.participants[j] != null && GoogleGameManager.this.participants[j].isOnline()) {
                            ++counterOnline;
                        }
                    }
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange counterOnline: " + counterOnline);
                    // Waits for every online player: with two online, a value of 1 returns and 2
                    // continues.
                    if (valueInteger < counterOnline) {
                        return;
                    }
                    if (!GoogleGameManager.getInstance().isReadyToPlay()) {
                        return;
                    }
                    // The side swapped from the dealer's starts the deal through the master timer
                    // when it is the local table position 1; everyone else waits for play. Without
                    // an activity the match is left.
                    boolean giocatoreDiTurnoBool = CardNames.swapSide(StateGameManager.getInstance().getStateGame().getIntValue("giocatore_mazziere").byteValue()) == 1;
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameEnded());
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange giocatoreDiTurnoBool: " + giocatoreDiTurnoBool);
                    if (giocatoreDiTurnoBool) {
                        if (GoogleGameManager.this.getActivity() != null && GoogleGameManager.this.getActivity().getApplication() != null) {
                            ((CustomApplication)GoogleGameManager.this.getActivity().getApplication()).startSmazzataForMasterTimer();
                            return;
                        }
                    }
                    else if (GoogleGameManager.this.getActivity() != null) {
                        GoogleGameManager.this.getActivity().playMultiplayer();
                        return;
                    }
                    DebugLog.logInfo("GoogleGameManager getReadyToPlayValueEventListener onDataChange deleteMe");
                    GoogleGameManager.this.deleteMe(false);
                }
                catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onCancelled(final DatabaseError databaseError) {
            }
        };
    }

    private void checkProfileAction() {
        try {
            if (this.pendingAction == 5 && this.getActivity() != null) {
                this.getActivity().showPopup(13);
                this.pendingAction = -1;
            }
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager checkActionpProfiloUtenteGooglePlayGame");
            e.printStackTrace();
        }
    }

    private void checkBonusLeader(final int leaderboardId, final int bonusLeaderPlayer, final long lastSubmitScoreLeaderboard, final boolean matchWinnerLeaderboard) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity())).loadTopScores(this.getActivity().getString(leaderboardId), 2, 0, 1).addOnSuccessListener(this.getActivity(), new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                @Override
                public void onSuccess(final AnnotatedData<LeaderboardsClient.LeaderboardScores> allLeaderboardScores) {
                    try {
                        if (allLeaderboardScores != null) {
                            // Only the single top score is loaded.
                            final Iterator<LeaderboardScore> scores = allLeaderboardScores.get().getScores().iterator();
                            long bonus = bonusLeaderPlayer;
                            boolean update = false;
                            while (!update && scores.hasNext()) {
                                final LeaderboardScore result = scores.next();
                                // The first positive top score decides the bonus.
                                if (result != null && result.getRawScore() > 0L) {
                                    final long topScore = result.getRawScore();
                                    final long submitScore = lastSubmitScoreLeaderboard;
                                    // Close part of the gap to the top score, a larger part for a match winner
                                    final long bonusNew = (topScore - submitScore) / (matchWinnerLeaderboard ? 4 : 8);
                                    // The larger bonus replaces the points only if it is positive,
                                    // larger than the points, and keeps the total below the top.
                                    // With top 1000, base 200, 10 points and a win, (1000 - 200) /
                                    // 4 = 200 and 400 is submitted; without a win, 100 and 300.
                                    if (bonusNew > 0L && bonusLeaderPlayer < bonusNew && submitScore + bonusNew < topScore) {
                                        bonus = bonusNew;
                                    }
                                    update = true;
                                    GoogleGameManager.this.submitScoreLeader(leaderboardId, submitScore + bonus);
                                }
                            }
                            if (update) {
                                return;
                            }
                        }
                        // No positive top score: the base plus the points.
                        GoogleGameManager.this.submitScoreLeader(leaderboardId, lastSubmitScoreLeaderboard + bonusLeaderPlayer);
                    }
                    catch (final Exception e) {
                        // On an error the previous score plus the base bonus is submitted.
                        GoogleGameManager.this.submitScoreLeader(leaderboardId, lastSubmitScoreLeaderboard + bonusLeaderPlayer);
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

    private void handleMessage(final DataSnapshot dataSnapshot) {
        try {
            // Data arrived, so the receive retry timer stops.
            if (this.getActivity() != null && this.getActivity().getApplication() != null) {
                ((CustomApplication)this.getActivity().getApplication()).stopAbortMessageReceiverListenerTimer();
            }
            if (this.gameRemoved || !StateGameManager.getInstance().isMultiplayer()) {
                DebugLog.logInfo("GoogleGameManager addMessageListener 2: " + StateGameManager.getInstance().isMultiplayer());
                DebugLog.logInfo("GoogleGameManager addMessageListener 4: RETURN");
                return;
            }
            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                // A string value resets the receive retry counter.
                this.counterAbortMessageListener = 0;
                final String reply = dataSnapshot.getValue(String.class);
                if (this.localParticipant == null) {
                    this.localParticipant = this.getParticipant(ROOM_POS_SELF);
                }
                // A value equal to the last message received, or to the local player's own last
                // sent text, is skipped, so the local player's writes coming back through the
                // listener are not handled as moves.
                if (this.lastReceivedMessage == null || !this.lastReceivedMessage.equals(reply)) {
                    if (this.localParticipant == null || this.localParticipant.getDisplayText() == null || !reply.equals(this.localParticipant.getDisplayText())) {
                        this.lastReceivedMessage = reply;
                        DebugLog.logInfo("GoogleGameManager addMessageListener ultimoMessaggioRicevuto: " + this.lastReceivedMessage);
                        this.messageReceiverManager(reply);
                        return;
                    }
                }
                DebugLog.logInfo("GoogleGameManager addMessageListener sms già ricevuto: " + reply);
                return;
            }
            // A missing value starts the receive retry.
            this.abortReceiveMessage();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps the first word, upper-cases its first letter, lower-cases the rest and cuts it to 15
     * characters. For example, "  cARd pLAYER" becomes "Card". Null or blank input is returned
     * unchanged.
     */
    private String formatUserName(String nome) {
        try {
            if (nome != null && !nome.trim().equals("")) {
                // The first word is kept; leading spaces are trimmed first.
                final String[] split = nome.trim().split(" ");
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
     * Gives a new player a starting score of half the leaderboard's top score plus the points:
     * with a top of 1000 and 10 points, 510 is submitted. No top score gives the points alone.
     */
    private void initializeScoreNewPlayer(final int leaderboardId, final int bonusLeaderPlayer) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity())).loadTopScores(this.getActivity().getString(leaderboardId), 2, 0, 1).addOnSuccessListener(this.getActivity(), new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                @Override
                public void onSuccess(final AnnotatedData<LeaderboardsClient.LeaderboardScores> allLeaderboardScores) {
                    try {
                        if (allLeaderboardScores != null && allLeaderboardScores.get() != null) {
                            long valoreScore = 0L;
                            if (allLeaderboardScores.get().getScores() != null && allLeaderboardScores.get().getScores().getCount() > 0 && allLeaderboardScores.get().getScores().get(0) != null) {
                                valoreScore = allLeaderboardScores.get().getScores().get(0).getRawScore();
                            }
                            final long bonus = valoreScore / 2L + bonusLeaderPlayer;
                            GoogleGameManager.this.submitScore(leaderboardId, bonus);
                        }
                    }
                    catch (final Exception e) {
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
     * the increment counters cleared. updateLeaderboards reuses the stored score only while the
     * player id and leaderboard id still match.
     */
    private void submitScore(final int leaderboardId, final long scorePlayer) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity())).submitScore(this.getActivity().getString(leaderboardId), scorePlayer);
            // commit() writes synchronously, so the values are stored before the next read in
            // updateLeaderboards.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", scorePlayer).putInt("last_id_leaderboard", leaderboardId).putString("id_player_last_submit_score_leaderboard", this.idWhoMasterSlave).commit();
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager submitScore");
            e.printStackTrace();
        }
    }

    /**
     * Same as submitScore for the leader leaderboard, under the "leader_" preference keys that
     * updateLeaderboards reads for updateLeaderboardLeader.
     */
    private void submitScoreLeader(final int leaderboardId, final long lastScore) {
        try {
            if (!this.hasSignedInAccount()) {
                this.pendingAction = 1;
                return;
            }
            Games.getLeaderboardsClient(this.getActivity(), GoogleSignIn.getLastSignedInAccount(this.getActivity())).submitScore(this.getActivity().getString(leaderboardId), lastScore);
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA_LEADER", 0).putInt("leader_last_increment_score_leaderboard", 0).putLong("leader_last_submit_score_leaderboard", lastScore).putInt("leader_last_id_leaderboard", leaderboardId).putString("leader_id_player_last_submit_score_leaderboard", this.idWhoMasterSlave).commit();
        }
        catch (final Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager submitScoreLeader");
            e.printStackTrace();
        }
    }

    /**
     * Stops both close-room timers, seeds the room with the players present, then empties the
     * lobby if it still names this game, so nobody else joins a room that has started.
     */
    public void closeRoomForTimeout() {
        try {
            if (this.getActivity() != null && this.getActivity().getApplication() != null) {
                ((CustomApplication)this.getActivity().getApplication()).stopCloseRoomForTimeoutTimer("closeRoomForTimeout");
            }
            if (this.getActivity() != null && this.getActivity().getApplication() != null) {
                ((CustomApplication)this.getActivity().getApplication()).stopAbortCloseRoomForTimeoutTimer();
            }
            this.managerSeedRoom();
            if (this.matchmakerReference == null) {
                return;
            }
            this.matchmakerReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(final DatabaseError databaseError) {
                    DebugLog.logInfo("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 3");
                    GoogleGameManager.this.abortCloseRoomForTimeout();
                }

                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                            DebugLog.logInfo("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + dataSnapshot.getValue(String.class));
                            GoogleGameManager.this.matchmakerReference.runTransaction(new Transaction.Handler() {
                                @Override
                                public void onComplete(final DatabaseError databaseError, final boolean commit, final DataSnapshot dataSnapshot) {
                                    DebugLog.logInfo("GoogleGameManager closeRoomForTimeout onComplete commit: " + commit);
                                    if (commit) {
                                        GoogleGameManager.this.counterAbortCloseRoom = 0;
                                    }
                                }

                                @Override
                                public Transaction.Result doTransaction(final MutableData mutableData) {
                                    if (mutableData != null && mutableData.getValue(String.class) != null) {
                                        DebugLog.logInfo("GoogleGameManager closeRoomForTimeout mutableData.getValue(String.class): " + mutableData.getValue(String.class));
                                        if (mutableData.getValue(String.class).contains(GoogleGameManager.this.idGameMultiplayer)) {
                                            // The lobby still points at this game: it goes back to
                                            // "none".
                                            mutableData.setValue("none");
                                            return Transaction.success(mutableData);
                                        }
                                    }
                                    else {
                                        DebugLog.logInfo("GoogleGameManager closeRoomForTimeout abortCloseRoomForTimeout 1");
                                        GoogleGameManager.this.abortCloseRoomForTimeout();
                                    }
                                    return Transaction.abort();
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

    /**
     * Builds the arguments for both leaderboard updates from preferences. A stored score counts
     * only when saved for the current player id and the current leaderboard; otherwise the base is
     * 0 and the update relies on the Google score.
     */
    public void updateLeaderboards() {
        try {
            String idPlayerLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("id_player_last_submit_score_leaderboard", "");
            long lastSubmitScoreLeaderboard;
            if (!idPlayerLastSubmitScoreLeaderboard.equals("") && idPlayerLastSubmitScoreLeaderboard.equals(this.idWhoMasterSlave)) {
                lastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getLong("last_submit_score_leaderboard", 0L);
            }
            else {
                lastSubmitScoreLeaderboard = 0L;
            }
            long lastSubmitScoreLeaderboardNew = lastSubmitScoreLeaderboard;
            // A score stored for another leaderboard does not carry over.
            if (PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_id_leaderboard", -1) != LeaderboardHelper.getInstance().getCurrentLeaderboardId()) {
                lastSubmitScoreLeaderboardNew = 0L;
            }
            final int lastIncrementScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getInt("last_increment_score_leaderboard", 0);
            this.updateLeaderboard(LeaderboardHelper.getInstance().getCurrentLeaderboardId(), lastIncrementScoreLeaderboard, lastSubmitScoreLeaderboardNew);
            idPlayerLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getString("leader_id_player_last_submit_score_leaderboard", "");
            long leaderLastSubmitScoreLeaderboard;
            if (!idPlayerLastSubmitScoreLeaderboard.equals("") && idPlayerLastSubmitScoreLeaderboard.equals(this.idWhoMasterSlave)) {
                leaderLastSubmitScoreLeaderboard = PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).getLong("leader_last_submit_score_leaderboard", 0L);
            }
            else {
                leaderLastSubmitScoreLeaderboard = 0L;
            }
            long leaderboardLastSubmitScoreLeaderboardNew = leaderLastSubmitScoreLeaderboard;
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

    public void declineFriendMatchOnline(final String gameId) {
        try {
            DebugLog.logInfo("GoogleGameManager declineFriendMatchOnline matchmaker: " + gameId);
            if (gameId == null || gameId.equals("")) {
                return;
            }
            // The same game is declined once.
            if (this.lastDeclinedGameId != null && this.lastDeclinedGameId.equalsIgnoreCase(gameId)) {
                return;
            }
            this.lastDeclinedGameId = gameId;
            // Detaches the invitedPlayers listener for that game so the declined invitation raises
            // no more events. invitedPlayersCount -1 is set only when a listener is detached.
            if (this.invitedPlayersListener != null && this.gamesReference != null && this.gamesReference.child(gameId) != null) {
                this.invitedPlayersCount = -1;
                this.gamesReference.child(gameId).child("invitedPlayers").removeEventListener(this.invitedPlayersListener);
                this.invitedPlayersListener = null;
            }
            this.randomMatch = false;
            this.invitationId = gameId;
            DebugLog.logInfo("GoogleGameManager declineFriendMatchOnline idGameMultiplayerString: " + this.idGameMultiplayer);
            // If it is the current unstarted game, the local player leaves it and sees the popup;
            // a started game is left as is. Any other game is declined through declineInvite.
            if (this.idGameMultiplayer != null && this.idGameMultiplayer.equals(gameId)) {
                if (!this.gameStarted) {
                    this.deleteMe(true);
                    if (this.getActivity() != null) {
                        this.getActivity().showPopup(10);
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

    public class EmptyState {

    }

    public void declineInvite() {
        try {
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer nextMatchmaker: " + invitationId);
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer gameStartBoolean: " + gameStarted);
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer idGameMultiplayerString: " + idGameMultiplayer);
            // The game to decline is the current unstarted one, else invitationId, else the
            // pending invitation's id.
            String gameIdToDeclineInvite = null;
            if (!gameStarted && !idGameMultiplayer.equals("")) {
                gameIdToDeclineInvite = idGameMultiplayer;
            } else if (invitationId != null && !invitationId.equals("")) {
                gameIdToDeclineInvite = invitationId;
            } else {
                gameIdToDeclineInvite = PendingInvite.getInstance().getGameId();
            }
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInvite: " + gameIdToDeclineInvite);

            if (gameIdToDeclineInvite == null || gameIdToDeclineInvite.equals("")) {
                return;
            }

            String gameIdToDeclineInviteFinal = gameIdToDeclineInvite;
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInviteFinal: " + gameIdToDeclineInviteFinal);
            if (gamesReference == null) {
                return;
            }

            // In a two-player match the only invitee declining ends the game, so the node is
            // removed without a transaction.
            if (getPlayerCount() == 2) {
                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (gamesReference != null));
                if (gamesReference != null) {
                    if (gamesReference.child(gameIdToDeclineInviteFinal) != null) {
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeValue");
                        gamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                    }
                }
                lastDeclinedGameId = gameIdToDeclineInviteFinal;
                counterAbortDeclineInvitePlayer = 0;
                invitationId = "";
                return;
            }

            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference mGamesReference == null: " + (gamesReference == null));

            // Decrements the counter of invited players still pending for this game
            DatabaseReference matchGameDeclineFriendReference = gamesReference.child(gameIdToDeclineInviteFinal).child("invitedPlayers");
            matchGameDeclineFriendReference.runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete commit: " + commit);
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete dataSnapshot: " + dataSnapshot);
                        if (commit) {
                            // The pending invitation for this game is cleared.
                            if (PendingInvite.getInstance().getGameId() != null && PendingInvite.getInstance().getGameId().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
                                PendingInvite.getInstance().clear();
                            }

                            // A committed value of 1 means only the creator's count remains: with
                            // two invitees it goes 3, 2, 1, and at 1 the game node is removed.
                            if (dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null && dataSnapshot.getValue(Integer.class) == 1) {
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue");
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame() == null? " + (PendingInvite.getInstance().getGameId() == null));
                                if (PendingInvite.getInstance().getGameId() != null) {
                                    DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame(): " + PendingInvite.getInstance().getGameId());
                                }
                                if (getActivity() != null && (PendingInvite.getInstance().getGameId() == null || PendingInvite.getInstance().getGameId().equals(""))) {
                                    getActivity().hideInvitationPopup();
                                }

                                gamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                            }

                            lastDeclinedGameId = gameIdToDeclineInviteFinal;
                            counterAbortDeclineInvitePlayer = 0;
                            invitationId = "";
                        } else {
                            if (getPlayerCount() == 2) {
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (gamesReference != null));
                                if (gamesReference != null) {
                                    if (gamesReference.child(gameIdToDeclineInviteFinal) != null) {
                                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeValue");
                                        gamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                                    }
                                }
                                lastDeclinedGameId = gameIdToDeclineInviteFinal;
                                counterAbortDeclineInvitePlayer = 0;
                                invitationId = "";
                                return;
                            }

                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeGameBoolean: " + gameRemoved);
                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false randomMatchMultiplayerBoolean: " + randomMatch);
                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false counterAbortDeclineInvitePlayer: " + counterAbortDeclineInvitePlayer);

                            // Stops after ten retries when the node has gone; otherwise checkAbort
                            // decides whether to retry or forget the invitation.
                            if ((gameRemoved || !randomMatch) && dataSnapshot != null && dataSnapshot.getValue() == null && counterAbortDeclineInvitePlayer == 10) {
                                counterAbortDeclineInvitePlayer = 0;
                                invitationId = "";
                            } else {
                                checkAbort(gameIdToDeclineInviteFinal, 2, 4);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    try {
                        DebugLog.logInfo(" transaction mutableData: " + mutableData);

                        // The retry timer stops at each run of the transaction body.
                        CustomApplication.stopAbortDeclineInvitePlayersTimer();

                        if (mutableData != null && mutableData.getValue(Integer.class) != null) {
                            // Subtracts one decline; a missing node aborts.
                            int i = mutableData.getValue(Integer.class) - 1;
                            mutableData.setValue(i);
                            return Transaction.success(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Transaction.abort();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager declineInvitePlayer");
            e.printStackTrace();
        }
    }

    /**
     * Returns the online flag of the seat at that table position, or false when nobody sits there.
     */
    public boolean isPlayerReady(byte tablePositionHuman) {
        try {
            for (int i = 0; i < participants.length; i++) {
                if (participants[i] != null && participants[i].getTablePosition() == tablePositionHuman) {
                    return participants[i].isOnline();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void declineInvitesToPlay() {
        try {
            DebugLog.logInfo("GoogleGameManager declineInvitePlayerToPlay displayNamePlayersInvited: " + displayNamePlayersInvited);
            // Only before the start and when invitations were sent.
            if (gameStarted || displayNamePlayersInvited == null || displayNamePlayersInvited.size() == 0) {
                return;
            }

            String killAppdeclineOtherPlayerString = "";
            // On an explicit leave every invitee also receives all invited display names joined by
            // "_", each taken from the part after " - " when present.
            if (explicitLeaveRequest) {
                for (String displayNamePlayer : displayNamePlayersInvited) {
                    if (!killAppdeclineOtherPlayerString.equals("")) {
                        killAppdeclineOtherPlayerString = killAppdeclineOtherPlayerString + "_";
                    }
                    if (displayNamePlayer.trim().contains(" - ")) {
                        killAppdeclineOtherPlayerString = killAppdeclineOtherPlayerString + displayNamePlayer.trim().split(" - ")[1];
                    } else {
                        killAppdeclineOtherPlayerString = killAppdeclineOtherPlayerString + displayNamePlayer.trim();
                    }
                    DebugLog.logInfo("GoogleGameManager declineInvitePlayerToPlay killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);
                }
            }

            for (String displayNamePlayer : displayNamePlayersInvited) {
                String displayNamePlayerSinglePlayer = "";
                if (displayNamePlayer.trim().contains(" - ")) {
                    displayNamePlayerSinglePlayer = displayNamePlayer.trim().split(" - ")[1];
                } else {
                    displayNamePlayerSinglePlayer = displayNamePlayer.trim();
                }
                DebugLog.logInfo("GoogleGameManager declineInvitePlayerToPlay displayNameSinglePlayer: " + displayNamePlayerSinglePlayer);
                // One notification per invitee; sendDeclineNotification skips the local player's
                // own name.
                sendDeclineNotification(displayNamePlayerSinglePlayer, idGameMultiplayer, killAppdeclineOtherPlayerString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return ready;
    }


    public void clearInvitesAndLeave(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            if (gameRemoved) {
                return;
            }

            // Order matters: declineInvite and declineInvitesToPlay read idGameMultiplayer and
            // gameStarted, which deleteMe may clear.
            explicitLeaveRequest = richiestaEsplicitaDiabbandonoPartita;
            getInstance().declineInvite();
            getInstance().declineInvitesToPlay();
            getInstance().deleteMe(true);

            if (explicitLeaveRequest && getActivity() != null) {
                getActivity().saveGameState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasSignedInAccount() {
        boolean hasSignedInAccount = false;
        try {
            if (getActivity() == null) {
                return false;
            }
            hasSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSignedInAccount;
    }

    // Entra nel DB e cancella la riga del matchmaker
    public void deleteMatchmaker() {
        try {
            // Only before the start and while a game id is set.
            if (!gameStarted && invitationId != null && !idGameMultiplayer.equals("") && matchmakerReference != null) {
                matchmakerReference.runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker onComplete committed: " + commit);

                            if (commit) {
                                counterAbortDeleteMatchMaker = 0;
                            } else {
                                checkAbort(idGameMultiplayer, -1, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {

                        try {
                            if (getActivity() != null && getActivity().getApplication() != null) {
                                ((CustomApplication) getActivity().getApplication()).stopDeleteMMatchMakerTimer();
                            }

                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction mutableData: " + mutableData);
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction idGameMultiplayerString: " + idGameMultiplayer);
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction nextMatchmaker: " + invitationId);

                            if (mutableData != null && mutableData.getValue(String.class) != null) {
                                // Value format: <count>_elnetia_<gameId>_elnetia_<displayName>
                                String gameRequestedPlayers = mutableData.getValue(String.class);
                                // The lobby changes only while it names this game; otherwise the
                                // value is committed unchanged.
                                if (gameRequestedPlayers.indexOf(idGameMultiplayer) != -1) {
                                    String[] gamePlayers = gameRequestedPlayers.split("_elnetia_");
                                    if (gamePlayers.length >= 3) {
                                        String countPlayerString = gamePlayers[0];

                                        try {
                                            int countPlayer = Integer.parseInt(countPlayerString);
                                            // One player fewer waiting. "2_elnetia_g_elnetia_x"
                                            // becomes "1_elnetia_g_elnetia_" plus the local
                                            // display name, and a count of 1 becomes "none".
                                            countPlayer = countPlayer - 1;
                                            if (countPlayer == 0) {
                                                mutableData.setValue("none");
                                            } else {
                                                mutableData.setValue(countPlayer + "_elnetia_" + idGameMultiplayer + "_elnetia_" + getDisplayNameUserPlayer());
                                            }

                                            // An emptied lobby game is removed unless it is the
                                            // friend match this client created.
                                            if (countPlayer == 0 && !idGameMultiplayer.equalsIgnoreCase(invitationId) && gamesReference != null) {
                                                if (gamesReference.child(idGameMultiplayer) != null) {
                                                    gamesReference.child(idGameMultiplayer).removeValue();
                                                }
                                            }
                                        } catch (Exception e) {
                                            return Transaction.abort();
                                        }
                                    }
                                }
                                return Transaction.success(mutableData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Transaction.abort();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager deleteMMatchMaker");
            e.printStackTrace();
        }
    }


    public boolean isValidVariantGame(int variantGame) {
        return variantGame == 0 || variantGame == 1;
    }

    /**
     * Leaves the match: cancelGame stops listening, deleteMatchmaker frees the lobby before the
     * start, and deleteMeFromInfo removes the local player from the info list. A second call after
     * cancelGame returns at once.
     */
    public void deleteMe(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            DebugLog.logInfo("GoogleGameManager deleteMe 1 removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager deleteMe 1 gameStartBoolean: " + gameStarted);
            DebugLog.logInfo("GoogleGameManager deleteMe 1 richiestaEsplicitaDiabbandonoPartita" + richiestaEsplicitaDiabbandonoPartita);
            if (gameRemoved) {
                return;
            }

            cancelGame(richiestaEsplicitaDiabbandonoPartita);
            DebugLog.logInfo("GoogleGameManager deleteMe 2 gameStartBoolean: " + gameStarted);
            if (!gameStarted) {
                deleteMatchmaker();
            }

            deleteMeFromInfo(richiestaEsplicitaDiabbandonoPartita);
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager deleteMe");
            e.printStackTrace();
        }
    }


    public void deleteMeFromInfo(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            DebugLog.logInfo("GoogleGameManager deleteMeInInfo idGameMultiplayerString: " + idGameMultiplayer);
            // No game: continue with a stored friend match.
            if (idGameMultiplayer.equals("")) {
                gameStarted = false;
                idGameMultiplayer = "";
                findFriendMatch("deleteMeInInfo");
                return;
            }
            String idGameMultiplayerString = idGameMultiplayer;
            // After cancelGame, a started match with fewer than two online opponents is removed
            // outright.
            if (gameRemoved && gameStarted && onlineOpponentCount < 2) {
                if (gamesReference != null && !idGameMultiplayer.equals("")) {
                    if (gamesReference.child(idGameMultiplayer) != null) {
                        gamesReference.child(idGameMultiplayer).removeValue();
                    }
                }

                counterAbortDeleteMeFromInfo = 0;
                gameStarted = false;
                idGameMultiplayer = "";
                findFriendMatch("deleteMeInInfo onComplete 1");
                return;
            } else if (gameRemoved && !gameStarted && participants != null && participants.length > 0) {
                int numNotNull = 0;
                for (int i = 0; i < participants.length; i++) {
                    if (participants[i] != null) {
                        numNotNull++;
                    }
                }
                if (numNotNull < 2) {
                    if (gamesReference != null && !idGameMultiplayer.equals("")) {
                        if (gamesReference.child(idGameMultiplayer) != null) {
                            gamesReference.child(idGameMultiplayer).removeValue();
                        }
                    }

                    counterAbortDeleteMeFromInfo = 0;
                    gameStarted = false;
                    idGameMultiplayer = "";
                    findFriendMatch("deleteMeInInfo onComplete 1");
                    return;
                }
            }

            DebugLog.logInfo("GoogleGameManager deleteMeInInfo mGamesReference != null: " + (gamesReference != null));
            // Otherwise the local player is removed from the info list inside a transaction.
            DatabaseReference infoReference = gamesReference.child(idGameMultiplayerString).child("info");
            infoReference.runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB onComplete committed: " + commit);

                        if (commit) {
                            counterAbortDeleteMeFromInfo = 0;
                            gameStarted = false;
                            idGameMultiplayer = "";
                            findFriendMatch("deleteMeInInfo onComplete 1");
                        } else {
                            // The node is gone after more than three retries: give up and move on.
                            if (gameRemoved && dataSnapshot != null && dataSnapshot.getValue() == null && counterAbortDeleteMeFromInfo > 3) {
                                counterAbortDeleteMeFromInfo = 0;
                                gameStarted = false;
                                idGameMultiplayer = "";
                                findFriendMatch("deleteMeInInfo onComplete 2");
                            } else {
                                checkAbort(idGameMultiplayer, -1, 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {

                    try {
                        if (getActivity() != null && getActivity().getApplication() != null) {
                            ((CustomApplication) getActivity().getApplication()).stopDeleteMeInInfoTimer();
                        }
                        DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);
                        if (mutableData != null && mutableData.getValue(String.class) != null) {
                            String gameRequestedPlayers = mutableData.getValue(String.class);
                            String resultString = deleteParticipant(gameRequestedPlayers, getDisplayNameUserPlayer(), richiestaEsplicitaDiabbandonoPartita);

                            // An empty list means the match is over: the node is removed and the
                            // info value set to null.
                            if (resultString == null || resultString.equals("")) {
                                DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB idGameMultiplayerString removeValue: " + idGameMultiplayer);
                                gamesReference.child(idGameMultiplayerString).removeValue();
                                idGameMultiplayer = "";
                                gameStarted = false;
                                mutableData.setValue(null);
                            } else {
                                mutableData.setValue(resultString);
                            }

                            return Transaction.success(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Transaction.abort();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager deleteMeInInfo");
            e.printStackTrace();
        }
    }

    public void sendDeclineNotification(String displayNamePlayer, String idGameMultiplayerStringParam, String killAppdeclineOtherPlayerString) {
        try {
            DebugLog.logInfo("GoogleGameManager deleteNotification displayNamePlayersInvited: " + displayNamePlayersInvited);
            DebugLog.logInfo("GoogleGameManager deleteNotification displayNamePlayer: " + displayNamePlayer);
            DebugLog.logInfo("GoogleGameManager deleteNotification idGameMultiplayerStringParam: " + idGameMultiplayerStringParam);
            DebugLog.logInfo("GoogleGameManager deleteNotification getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer());
            DebugLog.logInfo("GoogleGameManager deleteNotification killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);

            // Nothing is sent to the local player's own name or without a game id.
            if (displayNamePlayer == null || displayNamePlayer.equals("") || displayNamePlayer.equals(getDisplayNameUserPlayer()) || idGameMultiplayerStringParam == null || idGameMultiplayerStringParam.equals(""))
                return;

            String recipientToken = "/topics/elnetia" + displayNamePlayer;
            JSONObject notification = new JSONObject();
            JSONObject notifcationBody = new JSONObject();
            JSONObject notificationAndroid = new JSONObject();
            try {
                notifcationBody.put("idGame", idGameMultiplayerStringParam);
                notifcationBody.put("declineInvitePlayerToPlay", getDisplayNameUserPlayer());
                if (killAppdeclineOtherPlayerString != null && !killAppdeclineOtherPlayerString.equals("")) {
                    notifcationBody.put("displayNamePlayerKillApp", killAppdeclineOtherPlayerString);
                }
                notificationAndroid.put("priority", "high");
                notificationAndroid.put("ttl", "1800s");

                notification.put("to", recipientToken);
                notification.put("data", notifcationBody);
                notification.put("android", notificationAndroid);
            } catch (JSONException e) {
                Log.e("NOTIFICATION TAG", "onCreate: " + e.getMessage());
            }
            sendNotification(notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setInviteState(boolean active, EmptyState emptyState) {
    }

    // Remove participant from db
    public void removeParticipantFromInfo(final int tablePosition) {
        try {

            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopAbortReadTimeRoomTimer();
            }

            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo idGameMultiplayerString: " + idGameMultiplayer);
            if (idGameMultiplayer.equals("")) {
                return;
            }
            // The position is a table position.
            final Participant participant = getParticipant((byte) tablePosition);
            final String idGame = idGameMultiplayer;
            if (participant != null && participant.getParticipantId() != null && !participant.getParticipantId().equals("")) {
                DatabaseReference infoReference = gamesReference.child(idGame).child("info");
                infoReference.runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB onComplete committed: " + commit);

                            if (commit) {
                                counterAbortDeleteParticipantFromInfo = 0;
                            } else {
                                checkAbort(idGameMultiplayer, tablePosition, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB doTransaction: " + mutableData);
                            if (mutableData != null && mutableData.getValue(String.class) != null) {
                                String gameRequestedPlayers = mutableData.getValue(String.class);
                                // Removes that participant as an explicit leave.
                                String resultString = deleteParticipant(gameRequestedPlayers, participant.getParticipantId(), true);
                                if (resultString == null || resultString.equals("")) {
                                    gamesReference.child(idGame).removeValue();
                                    idGameMultiplayer = "";
                                    gameStarted = false;
                                    mutableData.setValue(null);
                                } else {
                                    mutableData.setValue(resultString);
                                }

                                return Transaction.success(mutableData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Transaction.abort();
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager deleteParticipantInInfo");
            e.printStackTrace();
        }
    }

    /**
     * Writes the level bytes to the "livelloDiGioco" snapshot with the description as its
     * metadata. Failures are only logged.
     */
    public void saveLevelSnapshot(final byte[] levelSnapshot, final String description) {
        try {
            if (getActivity() == null || GoogleSignIn.getLastSignedInAccount(getActivity()) == null) {
                return;
            }
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));
            if (snapshotsClient == null) {
                return;
            }
            DebugLog.logInfo("GoogleGameManager executeLivelloGameSaving byteArray: " + levelSnapshot);

            snapshotsClient.open("livelloDiGioco", true).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    try {
                        if (task != null && task.getResult() != null) {
                            Snapshot snapshot = task.getResult().getData();

                            DebugLog.logInfo("GoogleGameManager executeLivelloGameSaving snapshot != null: " + (snapshot != null));
                            if (snapshot != null) {
                                snapshot.getSnapshotContents().writeBytes(levelSnapshot);

                                DebugLog.logInfo("GoogleGameManager executeLivelloGameSaving snapshot writeBytes");

                                SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
                                builder.setDescription(description);

                                SnapshotMetadataChange metadataChange = builder.build();


                                DebugLog.logInfo("GoogleGameManager executeLivelloGameSaving snapshot metadataChange");

                                snapshotsClient.commitAndClose(snapshot, metadataChange);

                                DebugLog.logInfo("GoogleGameManager executeLivelloGameSaving snapshot commitAndClose");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception GoogleGameManager executeLivelloGameSaving onComplete");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager executeLivelloGameSaving");
            e.printStackTrace();
        }
    }

    public void managerRcWaitingRoom(boolean rivincitaPartita, boolean fromSeedRoom) {
        try {
            DebugLog.logInfo("GoogleGameManager managerRcWaitingRoom managerRcWaitingRoomBool: " + waitingRoomManaged);
            // Runs once until clearWaitingForPlayers or resetAll clears the flag.
            if (waitingRoomManaged) {
                return;
            }
            waitingRoomManaged = true;
            gameStarted = true;
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom rivincitaPartita: " + rivincitaPartita);
            if (random == null) {
                deleteMe(true);
                return;
            }
            // The seed is the next long from the match-time Random, so devices that seeded it from
            // the same time and drew the same number of times get the same seed.
            StateGameManager.getInstance().setSeedMultiplayer("" + random.nextLong());
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom seed: " + StateGameManager.getInstance().getStateGame().getStringValue("seed_carte_multiplayer"));
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom meParticipantMultiplayer != null? " + (localParticipant != null));
            if (localParticipant == null) {
                localParticipant = getParticipant(ROOM_POS_SELF);
            }
            if (localParticipant != null) {
                localParticipant.setOnline(true);
            }
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom POSIZIONE_MASTER: " + StateGameManager.getInstance().getStateGame().getIntValue("posizione_master"));
            for (int index = 0; index < participants.length; index++) {
                if (participants[index] != null) {
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom index: " + index);
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom display name: " + participants[index].getDisplayName());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom position table: " + CardNames.getSideName((byte) participants[index].getPositionGameTable()));
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom online: " + participants[index].isOnline());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom seed: " + participants[index].getSeed());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom carte distribuite: " + participants[index].getDealtCards());
                }
            }
            // A running next-deal timer means the deal is already scheduled, so only the popup and
            // the close-room timer are cleared.
            if (getActivity() != null && getActivity().getApplication() != null && ((CustomApplication) getActivity().getApplication()).isNextSmazzataRunning()) {
                if (getActivity() != null) {
                    getActivity().hidePopup(22);
                }
                dismissWaitingRoom();
                return;
            }
            if (fromSeedRoom) {
                // Clearing the flag lets this method run again on the next deal.
                clearWaitingForPlayers();
                dismissWaitingRoom();
                if (displayNamePlayersInvited != null && displayNamePlayersInvited.size() > 0) {
                    // Invitees who never joined get a decline notification.
                    for (int i = 0; i < displayNamePlayersInvited.size(); i++) {
                        DebugLog.logInfo("GoogleGameManager managerRcWaitingRoom players: " + displayNamePlayersInvited.get(i));
                        boolean found = false;
                        for (int j = 0; !found && j < participants.length; j++) {
                            if (participants[j] != null && participants[j].getDisplayName().equals(displayNamePlayersInvited.get(i))) {
                                found = true;
                            }
                        }
                        /* GIOCATORE INVITATO NON ENTRATO NELLA STANZA */
                        if (!found) {
                            sendDeclineNotification(displayNamePlayersInvited.get(i), idGameMultiplayer, "");
                        }
                    }
                }
            }
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom GIOCATORE_MAZZIERE: "
                    + CardNames.getSideName(StateGameManager.getInstance().getStateGame().getIntValue("giocatore_mazziere").byteValue()));
            boolean dealerSide = CardNames.getPlayerSeat(StateGameManager.getInstance().getStateGame().getIntValue("giocatore_mazziere").byteValue()) == 1;
            /* IL MASTER AVVIA LA SMAZZATA, GLI ALTRI ATTENDONO LA GIOCATA */
            if ((fromSeedRoom && localParticipant != null
                    && localParticipant.getPositionTableMultiplayer() == StateGameManager.getInstance().getStateGame().getIntValue("posizione_master").intValue())
                    || (!fromSeedRoom && dealerSide)) {
                if (getActivity() != null && getActivity().getApplication() != null) {
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity().getApplication()).startSmazzataForMasterTimer();
                    return;
                }
            } else if (getActivity() != null) {
                DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom play giocaMultiplayer");
                getActivity().playMultiplayer();
                return;
            }
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom deleteMe");
            deleteMe(fromSeedRoom);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Elnetia", "GoogleGameManager managerRcWaiting errore: " + e.getMessage());
            deleteMe(true);
        }
    }

    /** Salva i dati degli sfidanti nello snapshot "sfidanti" di Google Play Games. */
    public void saveSfidantiGame(final byte[] byteArray, final String descriptionString) {
        try {
            if (getActivity() != null && GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));
                if (snapshotsClient != null) {
                    DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving byteArray: " + byteArray);
                    DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving String: " + new String(byteArray));
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open(
                            "sfidanti", true);
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            try {
                                if (task != null && task.getResult() != null) {
                                    Snapshot snapshot = task.getResult().getData();
                                    if (snapshot != null) {
                                        DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot != null: " + (snapshot != null));
                                        if (snapshot != null) {
                                            snapshot.getSnapshotContents().writeBytes(byteArray);
                                            DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot writeBytes");

                                            SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
                                            builder.setDescription(descriptionString);
                                            SnapshotMetadataChange metadataChange = builder.build();
                                            DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot metadataChange");
                                            snapshotsClient.commitAndClose(snapshot,  metadataChange);
                                            DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot commitAndClose");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Elnetia", "Exception GoogleGameManager executeSfidantiGameSaving onComplete");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager executeSfidantiGameSaving");
            e.printStackTrace();
        }
    }

    /**
     * Starts a full room once per match: stops the close-room timer, hides the invitation, assigns
     * roles, stops watching invitedPlayers and reads the shared seed.
     */
    public synchronized void managerSeedRoom() {
        try {
            if (seedRoomManaged) {
                return;
            }
            DebugLog.logInfo("GoogleGameManager managerSeedRoom");
            seedRoomManaged = true;
            if (getActivity() != null && getActivity().getApplication() != null) {
                ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("managerRcWaitingRoom");
            }
            if (getActivity() != null) {
                getActivity().hideInvitationPopup();
            }
            gameStarted = true;
            // Everyone has joined: each participant gets its seat at the table (the opponent on top).
            assignRoles();
            // Later changes to invitedPlayers no longer matter once the room is full.
            if (invitedPlayersListener != null) {
                pendingAction = -1;
                matchReference.child("invitedPlayers").removeEventListener(invitedPlayersListener);
                invitedPlayersListener = null;
            }
            StateGameManager.getInstance().setStateGamePerPlayer(0);
            // Both paths end in loadSeedFromServerTime; the deal count reset applies only without
            // the server seed flag.
            if (!useServerSeed) {
                AdsProviderManager.getInstance().resetDealCount();
                notifySeedRoom();
            }
            if (!useServerSeed) {
                return;
            }
            loadSeedFromServerTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Salva le statistiche nello snapshot "statistics" di Google Play Games. */
    public void saveStatisticsGame(final byte[] byteArray, final String descriptionString) {
        try {
            if (getActivity() != null && GoogleSignIn.getLastSignedInAccount(getActivity()) != null) {
                final SnapshotsClient snapshotsClient = Games.getSnapshotsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity()));
                if (snapshotsClient != null) {
                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving byteArray: " +byteArray);
                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving String: " + new String(byteArray));
                    Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open(
                            "statistics", true);
                    task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            try {
                                if (task != null && task.getResult() != null) {
                                    Snapshot snapshot = task.getResult().getData();
                                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot != null: " + (snapshot != null));
                                    if (snapshot != null) {
                                        snapshot.getSnapshotContents().writeBytes(byteArray);
                                        DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot writeBytes");

                                        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
                                        builder.setDescription(descriptionString);
                                        SnapshotMetadataChange metadataChange = builder.build();
                                        DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot metadataChange");
                                        snapshotsClient.commitAndClose(snapshot, metadataChange);
                                        DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot commitAndClose onComplete");
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("Elnetia", "Exception GoogleGameManager executeStastisticheGameSaving onComplete");
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager executeStastisticheGameSaving");
            e.printStackTrace();
        }
    }

    public synchronized void messageReceiverManager(String messageString) {
        try {
            DebugLog.logInfo("GoogleGameManager messageReceiverManager messageString: " + messageString);
            if (messageString == null || messageString.trim().equals("")) {
                return;
            }
            String message = messageString.trim();
            // Rejected or stale messages give position -1, which matches no participant.
            Participant sender = getParticipantByRoomPosition(getNewMessageSenderPosition(message));
            DebugLog.logInfo("GoogleGameManager messageReceiverManager participantMultiplayer != null?: " + (sender != null));
            if (sender != null) {
                DebugLog.logInfo("GoogleGameManager messageReceiverManager GIOCATORE_DI_TURNO: "
                        + StateGameManager.getInstance().getStateGame().getIntValue("giocatore_di_turno"));
                DebugLog.logInfo("GoogleGameManager messageReceiverManager participantMultiplayer.getPositionGameTable(): "
                        + sender.getPositionGameTable());
                /* IL VALORE DEL MESSAGGIO SEGUE IL CARATTERE "=" */
                int indexOf = message.indexOf("=");
                if (indexOf >= 0) {
                    managerProperty(message.substring(indexOf + 1), sender);
                }
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager messageReceiverManager");
            e.printStackTrace();
        }
    }

    /**
     * Joins the friend match stored by findFriendMatchOnline, once: it resets all state, points at
     * the stored game and clears the stored values. Many leave paths call it; it does nothing when
     * nothing is stored.
     */
    public void findFriendMatch(String sorgente) {
        try {
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() sorgente: " + sorgente);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() 1");
            if (nextVariantGame == -1 || nextMatchmaker.equals("")) {
                return;
            }
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() 2");
            resetAll();
            if (getActivity() != null) {
                getActivity().showMultiplayerDialog(false, false, "");
            }
            variantModeMultiplayerGame = nextVariantGame;
            randomMatch = false;
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline matchmaker: " + nextMatchmaker);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline nextVariantGame: " + nextVariantGame);
            matchReference = gamesReference.child(nextMatchmaker);
            idGameMultiplayer = nextMatchmaker;
            nextVariantGame = -1;
            nextMatchmaker = "";
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline matchGameReference != null: " + (matchReference != null));
            attachGameListener(false);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline variantModeMultiplayerGame: " + variantModeMultiplayerGame);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            DebugLog.logInfo("GoogleGameManager onActivityResult requestCode: " + requestCode);
            /* RC_SIGN_IN */
            if (requestCode == 9001) {
                GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (signInResult != null && signInResult.isSuccess()) {
                    onConnected(signInResult.getSignInAccount());
                } else {
                    DebugLog.logInfo("GoogleGameManager onActivityResult RC_SIGN_IN not success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the game, then joins it at once when no game is current, or leaves the current one
     * first; code 3 in checkAbort leads through deleteMe to findFriendMatch.
     */
    public void findFriendMatchOnline(String matchmaker, int variantGame) {
        try {
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline idGameMultiplayerString: " + idGameMultiplayer);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline gameStartBoolean: " + gameStarted);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline matchmaker: " + matchmaker);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline variantGame: " + variantGame);
            nextMatchmaker = matchmaker;
            nextVariantGame = variantGame;
            if (idGameMultiplayer.equals("") && !gameStarted) {
                /* INVOCA I PARAMETRI MEMORIZZATI */
                findFriendMatch("findFriendMatchOnline a due parametri");
            } else {
                /* RIMUOVE GIOCO ATTUALE */
                checkAbort(idGameMultiplayer, 2, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void findMatchOnline() {
        try {
            matchmakerReference = getLobbyReference();
            // The lobby node is kept in matchmakerReference, so later code reaches the same node through
            // that field.
            matchmakerReference.runTransaction(new Transaction.Handler() {

                @Override
                public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager findMatchOnline onComplete commit: " + commit);
                        DebugLog.logInfo("GoogleGameManager findMatchOnline onComplete dataSnapshot: " + dataSnapshot);
                        if (commit) {
                            GoogleGameManager.this.counterAbortTransaction = 0;
                            GoogleGameManager.this.attachGameListener(true);
                            return;
                        }
                        GoogleGameManager.this.abortFindMatchOnline("findMatchOnline");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    try {
                        if (GoogleGameManager.this.getActivity() != null && GoogleGameManager.this.getActivity().getApplication() != null) {
                            ((CustomApplication) GoogleGameManager.this.getActivity().getApplication()).stopMatchMakerRunTransactionTimer();
                        }
                        // Listeners from an earlier search are detached first, since the
                        // transaction body may run more than once.
                        if (!(GoogleGameManager.this.gameListener == null || GoogleGameManager.this.matchReference == null)) {
                            GoogleGameManager.this.matchReference.removeEventListener(GoogleGameManager.this.gameListener);
                        }
                        if (!(GoogleGameManager.this.infoListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.child("info") == null)) {
                            GoogleGameManager.this.matchReference.child("info").removeEventListener(GoogleGameManager.this.infoListener);
                        }
                        if (!(GoogleGameManager.this.readyToPlayListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.child("readyToPlay") == null)) {
                            GoogleGameManager.this.matchReference.child("readyToPlay").removeEventListener(GoogleGameManager.this.readyToPlayListener);
                        }
                        if (!(GoogleGameManager.this.invitedPlayersListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.child("invitedPlayers") == null)) {
                            GoogleGameManager.this.matchReference.child("invitedPlayers").removeEventListener(GoogleGameManager.this.invitedPlayersListener);
                        }
                        if (!(GoogleGameManager.this.messageListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.child("message") == null)) {
                            GoogleGameManager.this.matchReference.child("message").removeEventListener(GoogleGameManager.this.messageListener);
                        }
                        // Only when the earlier run created the game itself (lobbyCount 1) is the
                        // old match removed before its reference is discarded.
                        if (GoogleGameManager.this.lobbyCount == 1 && GoogleGameManager.this.matchReference != null) {
                            GoogleGameManager.this.matchReference.removeValue();
                        }

                        GoogleGameManager.this.idGameMultiplayer = "";
                        GoogleGameManager.this.lobbyCount = 0;
                        GoogleGameManager.this.matchReference = null;
                        GoogleGameManager.this.infoListener = null;
                        GoogleGameManager.this.gameListener = null;
                        GoogleGameManager.this.readyToPlayListener = null;
                        GoogleGameManager.this.invitedPlayersListener = null;
                        GoogleGameManager.this.messageListener = null;

                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction *********************************************************************");
                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData: " + mutableData);
                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                        if (mutableData != null && mutableData.getValue(String.class) != null) {
                            DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData.getValue(String.class): " + mutableData.getValue(String.class));
                            if (mutableData.getValue(String.class).equals("none")) {
                                GoogleGameManager.this.lobbyCount = 1;
                                // A new match node with its time, type, empty info, zero ready
                                // count and placeholder message.
                                GoogleGameManager.this.matchReference = GoogleGameManager.this.gamesReference.push();
                                GoogleGameManager.this.matchReference.child("time").setValue(System.currentTimeMillis());
                                GoogleGameManager.this.matchReference.child("typeMatch").setValue(GoogleGameManager.this.getPlayerCountMode() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                                GoogleGameManager.this.matchReference.child("info").setValue("none");
                                GoogleGameManager.this.matchReference.child("readyToPlay").setValue(0);
                                GoogleGameManager.this.matchReference.child("message").setValue("none");
                                GoogleGameManager.this.idGameMultiplayer = GoogleGameManager.this.matchReference.getKey();
                                // The lobby value has the form
                                // "<count>_elnetia_<gameId>_elnetia_<displayName>". For example,
                                // the first player creating game "abc" writes
                                // "1_elnetia_abc_elnetia_Ann", and the next searcher parses that
                                // string in the else branch.
                                mutableData.setValue(GoogleGameManager.this.lobbyCount + "_elnetia_" + GoogleGameManager.this.idGameMultiplayer + "_elnetia_" + GoogleGameManager.this.getDisplayNameUserPlayer());
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                            } else {
                                String[] matchMakerSplit = mutableData.getValue(String.class).split("_elnetia_");
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction matchMakerSplit.length: " + matchMakerSplit.length);
                                if (matchMakerSplit.length < 3) {
                                    return Transaction.abort();
                                }
                                GoogleGameManager.this.idGameMultiplayer = matchMakerSplit[1];
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                                try {
                                    GoogleGameManager.this.lobbyCount = Integer.parseInt(matchMakerSplit[0]);
                                    DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction counter: " + GoogleGameManager.this.lobbyCount);
                                    GoogleGameManager.this.lobbyCount = GoogleGameManager.this.lobbyCount + 1;
                                    // The count read from the lobby is incremented. When it
                                    // reaches getPlayerCount(), the game is full and the lobby
                                    // goes back to "none", so the next searcher opens a new game.
                                    // With two players, "1_elnetia_abc_elnetia_Ann" becomes
                                    // count 2 and "none" is written. With four players, counts 2
                                    // and 3 are written back before "none".
                                    mutableData.setValue(GoogleGameManager.this.lobbyCount != GoogleGameManager.this.getPlayerCount() ? GoogleGameManager.this.lobbyCount + "_elnetia_" + GoogleGameManager.this.idGameMultiplayer + "_elnetia_" + GoogleGameManager.this.getDisplayNameUserPlayer() : "none");
                                } catch (Exception e) {
                                    return Transaction.abort();
                                }
                            }
                            return Transaction.success(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Transaction.abort();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDisconnected() {
        DebugLog.logInfo("GoogleGameManager onDisconnected()");
        Log.d("Scala40", "GoogleGameManager onDisconnected()");
    }

    public void onConnectedToRoom() {}

    /**
     * Stops all timers, then reads the match time; every device in the match reads the same value.
     */
    public void loadSeedFromServerTime() {
        try {
            if (getActivity() != null && getActivity().getApplication() != null) {
                CustomApplication application = (CustomApplication) getActivity().getApplication();
                application.stopAllCountDownTimers(true);
            }
            /* IL SEME DELLE CARTE DERIVA DALL'ORA DI CREAZIONE DELLA PARTITA */
            matchReference.child("time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    GoogleGameManager.this.abortReadTimeRoom();
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot == null || dataSnapshot.getValue(Long.class) == null) {
                            GoogleGameManager.this.abortReadTimeRoom();
                            return;
                        }
                        GoogleGameManager.this.counterAbortReadTimeRoom = 0;
                        // Seeding Random with the shared time gives every device the same
                        // sequence.
                        GoogleGameManager.this.random = new Random(dataSnapshot.getValue(Long.class).longValue());
                        if (GoogleGameManager.this.random != null) {
                            GoogleGameManager.this.managerRcWaitingRoom(false, true);
                        } else {
                            GoogleGameManager.this.deleteMe(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One read of the message node through handleMessage, for a value that may have arrived
     * without a listener.
     */
    public void addMessageReferenceListener() {
        try {
            Query query = messageReference;
            if (query != null && !gameRemoved) {
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        GoogleGameManager.this.abortReceiveMessage();
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        GoogleGameManager.this.handleMessage(dataSnapshot);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends the wait for the other players once the hand can start, as updateParticipants does when
     * everyone has joined.
     */
    private void dismissWaitingRoom() {
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((CustomApplication) getActivity().getApplication()).stopCloseRoomForTimeoutTimer("dismissWaitingRoom");
        }
    }

    /**
     * Asks the room for the shared seed: every player reads it from the match's stored time, and
     * loadSeedFromServerTime then runs managerRcWaitingRoom.
     */
    private void notifySeedRoom() {
        loadSeedFromServerTime();
    }

    /**
     * Loads the Play Games friends list, 20 per page. Results and failures are both reported
     * through MainActivity.showFriendProfile. The flags show whether loading succeeded and whether
     * user consent is needed.
     */
    public void getAllFriends(boolean showResolution) {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
        DebugLog.logInfo("GoogleGameManager getAllFriends googleSignInAccount != null: " + (googleSignInAccount != null));
        if (googleSignInAccount != null) {
            // Loads up to 20 friends without forcing a reload.
            Games.getPlayersClient(getActivity(), googleSignInAccount).loadFriends(20, false)
                    .addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
                        @Override
                        public void onSuccess(AnnotatedData<PlayerBuffer> data) {
                            DebugLog.logInfo("GoogleGameManager getAllFriends addOnSuccessListener data != null: "
                                    + (data != null));
                            if (data == null) {
                                return;
                            }
                            if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().showFriendProfile(data.get(), true, false);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            DebugLog.logInfo("GoogleGameManager getAllFriends addOnFailureListener: " + exception.getMessage());
                            if (exception instanceof FriendsResolutionRequiredException) {
                                if (CustomApplication.getMainActivity() != null) {
                                    CustomApplication.getMainActivity().showFriendProfile(null, false, true);
                                }
                                if (showResolution) {
                                    // Ask the user for consent to access the friends list
                                    try {
                                        PendingIntent pendingIntent = ((FriendsResolutionRequiredException) exception).getResolution();
                                        CustomApplication.getMainActivity()
                                                .startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, null, 0, 0, 0,
                                                        null);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().showFriendProfile(null, false, false);
                            }
                        }
                    });
        }
    }

    /**
     * Clears pending actions 0, 2 and 5; 1 and 4 are kept, since they still hold work to deliver.
     */
    public void resetPendingAction() {
        int action = pendingAction;
        if (action == 2 || action == 0 || action == 5) {
            pendingAction = -1;
        }
    }

    public String getDisplayNameUserPlayer() {
        try {
            if (displayName == null || displayName.trim().equals("")) {
                // The Firebase name fills an empty display name, and loadUserInfo is started; the
                // value may still be empty until it completes.
                if (firebaseUser != null && firebaseUser.getDisplayName() != null && !firebaseUser.getDisplayName().equals("")) {
                    displayName = firebaseUser.getDisplayName();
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
     * Format 0 gives the local room position, 1 the last turn number; any other value or a missing
     * player gives -1.
     */
    public int getLocalParticipantValue(int format) {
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
     * Returns everything to the state before a match: flags, slots, listeners, references and the
     * game state.
     */
    public void resetAll() {
        try {
            gameRemoved = false;
            gameStarted = false;
            idGameMultiplayer = "";
            roundCounter = 0;
            counterAbortDeclineInvitePlayer = 0;
            // a new match is seeded and started again (managerSeedRoom and managerRcWaitingRoom act
            // once per match; after a rematch the waiting room's flag is still set)
            seedRoomManaged = false;
            waitingRoomManaged = false;
            random = null;
            Participant[] currentParticipants = participants;
            currentParticipants[0] = null;
            currentParticipants[1] = null;
            currentParticipants[2] = null;
            currentParticipants[3] = null;
            localParticipant = null;
            displayNamePlayersInvited.clear();
            rematchRequested = false;
            // A new match awaits no deal from the other player (isReady): the player who leads
            // the first hand can play (the dealer sets it again when its countdown ends).
            ready = true;
            // the last card received belongs to the earlier match: the same card may come again
            lastCardSymbol = null;
            lastCardSeed = null;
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
            StateGameManager.getInstance().getStateGame().resetGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Either looks for an online match or creates a new one
    public void startSession(boolean randomMatch, String invitationInbox) {
        // All state is reset before the new session.
        try {
            resetAll();

            this.randomMatch = randomMatch;

            if (randomMatch) {
                findMatchOnline();
            } else {
                createMatch(invitationInbox);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessagePlayer(final String message) {
        // This call is the attempt, so any retry timer stops.
        if (getActivity() != null && getActivity().getApplication() != null) {
            ((CustomApplication) getActivity().getApplication()).stopAbortSendMessagePlayerTimer();
        }

        // Se non esiste nessun messaggio esco ...
        if (message == null || message.equals("") || gameRemoved) {
            return;
        }

        DebugLog.logInfo("GoogleGameManager sendMessagePlayer message: " + message);
        DebugLog.logInfo("GoogleGameManager sendMessagePlayer ultimo messaggio ricevuto: " + lastReceivedMessage);
        DebugLog.logInfo("GoogleGameManager sendMessagePlayer messageGameReference != null: " + (messageReference != null));
        DebugLog.logInfo("GoogleGameManager sendMessagePlayer gameStartBoolean: " + gameStarted);
        DebugLog.logInfo("GoogleGameManager sendMessagePlayer isMultiplayer: " + StateGameManager.getInstance().isMultiplayer());

        try {
            // Sent only in a started multiplayer match that was not cancelled.
            if (messageReference != null && !gameRemoved && gameStarted
                    && StateGameManager.getInstance().isMultiplayer()) {

                messageReference.runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError error, boolean commit,
                                  DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager sendMessagePlayer onComplete commit: " + commit);
                            DebugLog.logInfo("GoogleGameManager sendMessagePlayer onComplete message: " + message);

                            // The committed text is remembered so that handleMessage ignores it
                            // when the listener returns it.
                            if (commit) {
                                pendingMessage = "";
                                counterAbortSendMessagePlayer = 0;
                                if (localParticipant == null) {
                                    localParticipant = getParticipant(ROOM_POS_SELF);
                                }
                                if (localParticipant != null) {
                                    localParticipant.setDisplayText(message);
                                }
                            } else {
                                // A transaction that did not commit, whether through an abort or
                                // an error, falls back to handleSendMessageFailure. Only a committed
                                // write clears pendingMessage and the send-abort counter.
                                handleSendMessageFailure(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        try {
                            DebugLog.logInfo("GoogleGameManager sendMessagePlayer mutableData: " + mutableData);

                            if (gameRemoved) {
                                return Transaction.abort();
                            }

                            // The message is written only when the node already holds a String. An
                            // empty node aborts the transaction rather than creating it. The
                            // transaction body may run more than once while the client retries
                            // against server data, so the handleSendMessageFailure call below can
                            // fire on each run.
                            if (mutableData != null && mutableData.getValue(String.class) != null) {
                                mutableData.setValue(message);
                                return Transaction.success(mutableData);
                            }

                            if (NetworkUtils.isOnline()) {
                                handleSendMessageFailure(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Transaction.abort();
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
            // Points matchReference at the game named by idGameMultiplayer and runs
            // AddInfoPlayerTransaction on its info child with this manager and the flag.
            matchReference = gamesReference.child(idGameMultiplayer);
            matchReference.child(INFO).runTransaction(new AddInfoPlayerTransaction(this, addListener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Byte getLastCardSeed() {
        return lastCardSeed;
    }

    public Byte getLastCardSymbol() {
        return lastCardSymbol;
    }

    /**
     * Requests whichever identity values are still missing, each with its own getCurrentPlayer
     * call, and fills them when the calls return.
     */
    public synchronized void loadUserInfo(final String from) {
        try {
            if (getActivity() == null) {
                return;
            }

            DebugLog.logInfo("GoogleGameManager setInfoUser sorgente: " + from);

            if (idWhoMasterSlave == null || idWhoMasterSlave.trim().equals("")) {
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (googleSignInAccount != null) {
                    PlayersClient playersClient = Games.getPlayersClient(getActivity(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                if (player != null && player.getPlayerId() != null) {
                                    idWhoMasterSlave = player.getPlayerId();
                                    // After the player id arrives, the level loads from the cloud
                                    // unless it was already loaded.
                                    if (!GameSettings.getInstance().isPuntiGuadagnatiDalCloud()) {
                                        loadLivelloSnapshot();
                                    }
                                    DebugLog.logInfo("GoogleGameManager setInfoUser idWhoMasterSlave: " + idWhoMasterSlave);
                                }
                            }
                        });
                    }
                }
            }

            DebugLog.logInfo("GoogleGameManager setInfoUser 1 idWhoMasterSlave: " + idWhoMasterSlave);
            DebugLog.logInfo("GoogleGameManager setInfoUser 2 idWhoMasterSlave: " + idWhoMasterSlave);

            if (nameUserPlayer == null || nameUserPlayer.trim().equals("")) {
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (googleSignInAccount != null) {

                    DebugLog.logInfo("GoogleGameManager setInfoUser nameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.isExpired());

                    PlayersClient playersClient = Games.getPlayersClient(getActivity(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                if (player != null && player.getName() != null && !player.getName().trim().equals("")) {
                                    nameUserPlayer = formatUserName(player.getName().trim());
                                    if (getActivity() != null) {
                                        getActivity().setUserProfileName(nameUserPlayer);
                                        getActivity().refreshProfileDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            if (displayName == null || displayName.trim().equals("")) {

                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());

                if (googleSignInAccount != null) {

                    DebugLog.logInfo("GoogleGameManager setInfoUser displayNameUserPlayer googleSignInAccount isExpired? " + googleSignInAccount.isExpired());

                    PlayersClient playersClient = Games.getPlayersClient(getActivity(), googleSignInAccount);

                    if (playersClient != null) {

                        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                if (player != null && player.getDisplayName() != null && !player.getDisplayName().trim().equals("")) {
                                    displayName = player.getDisplayName().trim();
                                    DebugLog.logInfo("GoogleGameManager setInfoUser displayNameUserPlayer? " + displayName);

                                    // The topic subscription needs the display name, so it follows
                                    // here.
                                    subscribeToTopic();

                                    if (getActivity() != null) {
                                        getActivity().refreshProfileDialog();
                                    }
                                }
                            }
                        });
                    }
                }
            }

            if (photoUri == null) {
                GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
                if (googleSignInAccount != null) {
                    PlayersClient playersClient = Games.getPlayersClient(getActivity(), googleSignInAccount);
                    if (playersClient != null) {
                        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                if (player != null && player.getIconImageUri() != null) {
                                    photoUri = player.getIconImageUri();
                                    if (getActivity() != null) {
                                        getActivity().setUserProfilePhoto(photoUri);
                                    }
                                    DebugLog.logInfo("GoogleGameManager setInfoUser uriPhotoUserPlayer: " + photoUri);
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
            // Table position 0 is the opponent in a two-player room.
            participantMultiplayer = getParticipant(ROOM_POS_OPPONENT);
            DebugLog.logInfo("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello() participantMultiplayer != null: " + (participantMultiplayer != null));
            if (participantMultiplayer != null) {
                DebugLog.logInfo("GoogleGameManager getLivelloOpponentPlayer participantMultiplayer.getLivello(): " + participantMultiplayer.getLivello());
                return participantMultiplayer.getLivello();
            }
            DebugLog.logInfo("GoogleGameManager getLivelloOpponentPlayer " + NOT_VALID_POSITION);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return NOT_VALID_POSITION;
    }

    public void setMyInfoPlayerValue() {
        Participant participantMultiplayer;
        try {
            DebugLog.logInfo("ElnetiaMultiplayer setMyInfoPlayerValue removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("ElnetiaMultiplayer setMyInfoPlayerValue matchGameReference == null? " + (matchReference == null));
            if (!gameRemoved && matchReference != null) {
                DebugLog.logInfo("GoogleGameManager setMyInfoPlayerValue != null");
                participantMultiplayer = getParticipant(ROOM_POS_SELF);
                DebugLog.logInfo("GoogleGameManager setMyInfoPlayerValue bottomParticipantMultiplayer != null? " + (participantMultiplayer != null));
                if (participantMultiplayer != null) {
                    // Room position 1 writes to the player2 slots, every other position to player1
                    String playerKey = participantMultiplayer.getRoomPosition() == 1 ? PLAYER_2 : PLAYER_1;
                    matchReference.child(playerKey).setValue(createPlayerInfoValue());
                    String playerBisKey = participantMultiplayer.getRoomPosition() == 1 ? PLAYER_2_BIS : PLAYER_1_BIS;
                    matchReference.child(playerBisKey).setValue(getPlayerId());
                }
            }
        } catch (Exception e) {
            DebugLog.logInfo("GoogleGameManager setMyInfoPlayerValue Exception");
            e.printStackTrace();
        }
    }

    public DatabaseReference getLobbyReference() {
        return lobbyReference;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getDefaultName() {

        // During a match this returns the opponent's name; outside it a resource string, or
        // "Android" when no activity exists.
        boolean inMatch =
                StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer");
        String playerDefaultName = inMatch
                ? opponentName :
                CustomApplication.getMainActivity() != null
                        ? CustomApplication.getMainActivity().getResources()
                        .getString(R.string.android_team_name) : "Android";

        return formatUserName(playerDefaultName);
    }

    public void setConnected(boolean connected) {

        this.connected = connected;
    }

    /**
     * Increments the shared readyToPlay counter of the match by one.
     */
    public void addReadyToPlay() {
        try {

            if (matchReference == null) {
                return;
            }

            matchReference.child(READY_TO_PLAY).runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError error, boolean commit, DataSnapshot dataSnapshot) {
                    try {

                        DebugLog.logInfo("GoogleGameManager addReadyToPlay onComplete commit: " + commit);
                        DebugLog.logInfo("GoogleGameManager addReadyToPlay onComplete dataSnapshot: " + dataSnapshot);

                        if (commit) {

                            counterAbortReadyToPlay = 0;

                        } else {

                            // Only a missing node starts a retry; other failed commits are
                            // dropped.
                            if (dataSnapshot == null || dataSnapshot.getValue(Integer.class) == null) {
                                abortReadyToPlay();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    try {

                        if (getActivity() != null && getActivity().getApplication() != null) {
                            CustomApplication.stopAbortReadyToPlayTimer();
                        }

                        // Adds one; a missing node aborts.
                        if (mutableData != null && mutableData.getValue(Integer.class) != null) {
                            mutableData.setValue(mutableData.getValue(Integer.class) + 1);
                            return Transaction.success(mutableData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return Transaction.abort();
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
     * Clears per-match counters and flags, keeping listeners and participants.
     */
    public void resetState() {

        try {

            counterAbortDeleteMatchMaker = 0;
            counterAbortDeleteMeFromInfo = 0;
            counterAbortDeleteParticipantFromInfo = 0;
            counterAbortCloseRoom = 0;
            counterAbortAddInfoPlayer = 0;
            counterAbortTransaction = 0;
            counterAbortSendMessagePlayer = 0;
            lobbyCount = 0;
            invitedPlayersCount = 0;
            counterAbortReadyToPlay = 0;
            counterAbortReadTimeRoom = 0;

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
        // Mode 0 gives 2 players, any other mode 4.
        return playerCountMode == 0 ? 2 : 4;
    }

    public synchronized void setReady(boolean ready, String source) {

        this.ready = ready;

    }

    // Returns the participant at the given table position, or null
    public Participant getParticipant(byte position) {
        try {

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
                        // Becoming ready sets message "0", becoming not ready clears it.
                        participants[i].setMessage(null);
                        participants[i].setReady(false);
                    } else {
                        participants[i].setMessage("0");
                        participants[i].setReady(true);
                    }
                }
            }
            // The counter restarts at 0 for the next round.
            if (matchReference != null && matchReference.child(READY_TO_PLAY) != null) {
                matchReference.child(READY_TO_PLAY).setValue(0);
            }
            getInstance().refreshReadyState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The ready flags and the readyToPlay counter are already set by toggleParticipantsReady.
    public synchronized void refreshReadyState() {
    }

    // Called from MainActivity.onPause/onStop; the match keeps listening in the background.
    public void onActivityPaused() {
    }

    public void onActivityStopped() {
    }

    public synchronized void cancelGame(boolean removeGame) {
        try {
            DebugLog.logWarning("GoogleGameManager cancelGame direct: " + removeGame);
            DebugLog.logWarning("GoogleGameManager cancelGame removeGameBoolean: " + gameRemoved);
            // Stop the game
            if (gameRemoved)
                return;
            // Set first so that any nested or repeated call returns.
            gameRemoved = true;
            // onlineOpponentCount starts at zero here and ends as the number of
            // online opponents found below.
            onlineOpponentCount = 0;
            // Count the online participants other than the one whose id matches player 2's display
            // name; the result feeds the onlineOpponentCount > 1 check further down.
            for (byte i = 0; participants != null && i < participants.length; i++) {
                if(participants[i] != null && participants[i].isOnline()){
                    if(!participants[i].getParticipantId().equals(getDisplayNameUserPlayer()))
                        onlineOpponentCount++;
                }
            }

            activity = getActivity();
            DebugLog.logWarning("GoogleGameManager cancelGame mainActivity != null: " + (activity != null));
            if(activity != null)
                activity.hidePopup(22);

            DebugLog.logWarning("GoogleGameManager cancelGame messageGameReference != null: " + (messageReference != null));
            DebugLog.logWarning("GoogleGameManager cancelGame messageValueEventListener != null: " + (messageListener != null));
            // The message listener is detached before the match children.
            if(messageReference != null && messageListener != null){
                messageReference.removeEventListener(messageListener);
                messageReference = null;
            }

            DebugLog.logWarning("GoogleGameManager cancelGame matchGameReference != null: " + (matchReference != null));
            if (matchReference != null) {

                DebugLog.logWarning("GoogleGameManager cancelGame infoValueEventListener != null: " + (infoListener != null));
                if(infoListener != null){
                    matchReference.child("info").removeEventListener(infoListener);
                    infoListener = null;
                }

                DebugLog.logWarning("GoogleGameManager cancelGame gameValueEventListener != null: " + (gameListener != null));
                if(gameListener != null){
                    matchReference.removeEventListener(gameListener);
                    gameListener = null;
                }

                // remove invitedPlayersValueEventListener
                if(invitedPlayersListener != null) {
                    // invitedPlayersCount is set to -1 before the invitedPlayers listener is removed, so a
                    // callback that still arrives can tell that the match is being cancelled.
                    invitedPlayersCount = -1;
                    matchReference.child("invitedPlayers").removeEventListener(invitedPlayersListener);
                    invitedPlayersListener = null;
                }


                // remove readyToPlayValueEventListener
                if(readyToPlayListener != null){
                    matchReference.child("readyToPlay").removeEventListener(readyToPlayListener);
                    readyToPlayListener = null;
                }


                // remove player1ValueEventListener
                if(player1Listener != null){
                    matchReference.child("player1").removeEventListener(player1Listener);
                    player1Listener = null;
                }


                // remove player2ValueEventListener
                if(player2Listener != null){
                    matchReference.child("player2").removeEventListener(player2Listener);
                    player2Listener = null;
                }

                if(player1BisListener != null){
                    matchReference.child("player1Bis").removeEventListener(player1BisListener);
                    player1BisListener = null;
                }

                if(player2BisListener != null){
                    matchReference.child("player2Bis").removeEventListener(player2BisListener);
                    player2BisListener = null;
                }

            }

            if(gameStarted) {
                if(removeGame && onlineOpponentCount > 1) {
                    for (byte i = 0; participants != null && i < participants.length; i++) {
                        if (participants[i] != null && participants[i].getTablePosition() == 1) {
                            // Slot names of the local player's seat
                            String playerKey = "";
                            String playerBisKey = "";
                            switch (i) {
                                case 0: {
                                    playerKey = "player1";
                                    playerBisKey = "player1Bis";
                                    break;
                                }
                                case 1: {
                                    playerKey = "player2";
                                    playerBisKey = "player2Bis";
                                    break;
                                }
                            }
                            playerKey.equals("");
                            playerBisKey.equals("");
                        }
                    }
                }
            }

            // Local state is reset before the activity and timers are updated, so the UI calls
            // that follow see a cleared match; the hand on the table is kept, so that the player
            // can go on against Android (continueGameAfterMultiplayer).
            resetState();
            // Only the hand counter is reset.
            StateGameManager.getInstance().getStateGame().resetHandCounter();
            if(getActivity() != null && getActivity().getApplication() != null){
                ((CustomApplication)getActivity().getApplication()).stopAllCountDownTimers(removeGame);
                if(StateGameManager.getInstance().getStateGame().isGameEnded())
                    ((CustomApplication)getActivity().getApplication()).stopNextSmazzataTimer();
            }

            if(getActivity() != null) {
                getActivity().removeRevengeMessage();
                getActivity().noRevengeGameMessage();
                getActivity().removeWaitFragment(removeGame);
            }

            DebugLog.logWarning("GoogleGameManager cancelGame isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameEnded());
            // Without removal the activity continues the game.
            if(!removeGame && getActivity() != null) {
                getActivity().continueGameAfterOpponentLeftRoom();
            }

            lastReceivedMessage = null;
            resetListeners();

            if(!removeGame) {
                // Each still-online participant is shown as having left.
                localParticipant = null;
                for (byte i = 0; participants != null && i < participants.length; i++) {
                    if(participants[i] != null && participants[i].isOnline()) {
                        final Participant participant = participants[i];
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String participantName = participant.getName() != null && !participant.getName().trim().equals("") ? participant.getName().trim() : participant.getParticipantId();
                                    getActivity().showParticipantLeft(participantName, participant.getTablePosition());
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
            if (displayNameP != null && !displayNameP.equals("") && participants != null) {
                for (byte i = 0; i < participants.length; i++) {
                    // Compares the participant id, which holds the display name.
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
        // Set the flag for waiting to false: managerRcWaitingRoom may run again (next deal)
        waitingRoomManaged = false;
    }

    public Participant getParticipantByRoomPosition(int positionInRoom) {
        try {
            // Out-of-range positions, including -1 from a rejected message, return null.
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
        // Other values are ignored.
        if (playerCountMode == 0 || playerCountMode == 1) {
            try {
                this.playerCountMode = playerCountMode;
            }catch (Exception e){e.printStackTrace();}
        }
    }

    // Table position of the participant whose room position is the master's; 2 if none matches
    public int getMasterTablePosition() {
        try {
            for (int i = 0; i < participants.length; i++) {
                if (participants[i] != null) {
                    DebugLog.logInfo("GoogleGameManager getPositionMasterInMultiplayer positionRoom: " + participants[i].getRoomPosition() + " isOnline? "
                            + participants[i].isOnline() + " position table: " + CardNames.getSideName((byte) participants[i].getTablePosition()));
                    if (participants[i].getRoomPosition() == StateGameManager.getInstance().getStateGame().getIntValue("posizione_master").intValue())
                        return participants[i].getTablePosition();
                }
            }
            return 2;
        }catch (Exception e){e.printStackTrace();}
        return 2;
    }

    public void requestSignIn(boolean restoreInvitation) {
        try{
            // Set before the sign-in intent, consumed after the Firebase sign-in.
            restoreInvitationAfterSignIn = restoreInvitation;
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
                pendingAction = -1;
                Games.getLeaderboardsClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getActivity())).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        getActivity().startActivityForResult(intent, 9004);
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
            // The local player's own photo at table position 1.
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
            if(otherPlayerId == null || otherPlayerId.trim().equals(""))
                return;
            GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity());
            DebugLog.logInfo("GoogleGameManager showProfilePlayer googleSignInAccount != null: " + (lastSignedInAccount != null));
            if(lastSignedInAccount != null) {
                Games.getPlayersClient(getActivity(), lastSignedInAccount).getCompareProfileIntent(otherPlayerId.trim()).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        DebugLog.logInfo("GoogleGameManager showProfilePlayer onSuccess");
                        getActivity().startActivityForResult(intent, 10000);
                    }
                });
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public Uri getPhotoUriUser() {
        DebugLog.logInfo("GoogleGameManager getUriPhotoUser uriPhotoUserPlayer: " + photoUri);
        if (photoUri == null) {

            loadUserInfo("getUriPhotoUser");
        }
        return photoUri;
    }

    public void showUserProfile() {
        try{
            if(hasSignedInAccount()) {
                if(getActivity() != null)
                    getActivity().showPopup(13);
            }else {
                DebugLog.logInfo("GoogleGameManager showProfiloUtente isSignedIn(): false");
                // Code 5 opens the profile popup after sign-in through checkProfileAction.
                pendingAction = 5;
                launchSignInIntent(false);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public int getPlayerCountMode(){
        return playerCountMode;
    }

    public void signInSilently() {
        try {
            DebugLog.logInfo("GoogleGameManager signInSilently mGoogleSignInClient == null: " + (signInClient == null));
            // Builds the client on demand.
            if(signInClient == null)
                initialize(getActivity());
            DebugLog.logInfo("GoogleGameManager signInSilently()");
            signInClient.silentSignIn().addOnCompleteListener(getActivity(), new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        if (task != null && task.isSuccessful()) {
                            DebugLog.logInfo("GoogleGameManager signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            // A null task reaches this branch and calls task.getException() on null; the
                            // inner catch absorbs the exception and onDisconnected is then
                            // skipped.
                            DebugLog.logInfo("GoogleGameManager signInSilently(): failure " + task.getException());
                            onDisconnected();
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
                if(getActivity() != null)
                    getActivity().checkStartGameMultiPlayer();
            } else {
                // Code 2 runs checkMultiplayer again after the Firebase sign-in.
                pendingAction = 2;
                launchSignInIntent(false);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public String getPlayerCountText(){
        try {
            if (playerCountMode == 0) {
                return "Con 2 giocatori";
            } else if (playerCountMode == 1) {
                return "Con 4 giocatori";
            }
        }catch (Exception e){e.printStackTrace();}
        return "";
    }

    public void signOut() {
        try{
            DebugLog.logInfo("GoogleGameManager signOut()");
            // Local identity and cloud-loaded flags are cleared first so that the next sign-in
            // reloads them.
            clearPreferences();
            FirebaseAuth.getInstance().signOut();
            firebaseUser = null;
            GameSettings.getInstance().setPuntiGuadagnatiDalCloud(false);
            StatisticsManager.getInstance().setEnabled(false);
            ChallengerManager.getInstance().setLocked(false);
            signInClient.signOut().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    try {
                        if (task != null && task.isSuccessful()) {
                            DebugLog.logInfo("GoogleGameManager signOut(): success");
                        }
                        // onDisconnected runs whether or not the sign-out task succeeded.
                        onDisconnected();
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Increments the local turn counter, which goes into each sent message; the receiver requires
     * exactly one more than before. Starting from -1, the first call returns 0.
     */
    public int nextTurnCounter(){
        try{
            if(localParticipant == null)
                localParticipant = getParticipant(ROOM_POS_SELF);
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
            if(forceInvitationInbox)
                pendingAction = -1;

            // The result comes back through onActivityResult with 9001.
            getActivity().startActivityForResult(signInClient.getSignInIntent(), 9001);
        }catch (Exception e){e.printStackTrace();}
    }


    public synchronized void checkConsecutiveSkippedTurns(boolean timeIsOver){
        try {
            DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo cartaSelezionataAutomaticamente: " + timeIsOver);
            Participant playerBase = getParticipant(ROOM_POS_SELF);
            if (playerBase != null && playerBase.isOnline()) {
                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo prima: " + playerBase.getConsecutiveSkips());
                // A timed-out turn adds one, a played turn resets to 0. The 15th timed-out turn in
                // a row leaves the match.
                playerBase.setConsecutiveSkips(timeIsOver ? playerBase.getConsecutiveSkips() + 1 : 0);

                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo CounterSaltaTurnoConsecutivo dopo: " + playerBase.getConsecutiveSkips());
                DebugLog.logInfo("GoogleGameManager checkSaltaTurnoConsecutivo MAX_SALTO_TURNO_DI_GIOCO_CONSECUTIVI_IN_MULTIPLAYER: 14");
                if(playerBase.getConsecutiveSkips() > 14){
                    // too many turns skipped in a row
                    deleteMe(false);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void initialize(MainActivity mainActivity) {
        if(mainActivity == null)
            return;
        try {
            // Stores the activity and builds the sign-in client with a server auth code for the
            // web client id, needed by firebaseAuthWithPlayGames, and the app folder scope for
            // snapshots.
            activity = mainActivity;
            // Sign-in options with the web client id and the Drive scope
            GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            gso.requestServerAuthCode(activity.getString(it.dt.elnetia.ui.R.string.elnetia_web_client_id));
            gso.requestScopes(Drive.SCOPE_APPFOLDER);
            // Build a GoogleSignInClient with the options specified by gso.
            signInClient = GoogleSignIn.getClient(mainActivity, gso.build());
        }catch (Exception e ){Log.e("Elnetia", "Exception GoogleGameManager inizialize");e.printStackTrace();}
    }

    public void stopGameInMultiplayer(){
        try {
            DebugLog.logInfo("GoogleGameManager stopGameInMultiplayer isMultiplayer? " + (StateGameManager.getInstance().isMultiplayer()));
            DebugLog.logInfo("GoogleGameManager stopGameInMultiplayer INIZIO_PARTITA_MULTIPLAYER? " + (StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")));
            // Leaves the match without an explicit leave.
            if(StateGameManager.getInstance().isMultiplayer())
                getInstance().clearInvitesAndLeave(false);
        }catch (Exception e){e.printStackTrace();}
    }

    // Per controllare l'attuale versione se aggiornata
    public void checkVersionApp() {
        try {
            // Needs both sign-ins.
            if(appVersionRef == null || !hasSignedInAccount() || !hasUser())
                return;
            appVersionRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot == null || dataSnapshot.getValue(Integer.class) == null) {
                            DebugLog.logInfo("GoogleGameManager checkVersionApp onDataChange dataSnapshot null or value null");
                        } else {
                            DebugLog.logInfo("GoogleGameManager closeRoomForTimeout dataSnapshot.getValue(String.class): " + dataSnapshot.getValue(Integer.class));
                            if(getActivity() != null)
                                getActivity().checkMinimumVersion(dataSnapshot.getValue(Integer.class).intValue(), false);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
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
            privacyReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot == null || dataSnapshot.getValue(String.class) == null) {
                            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms onDataChange dataSnapshot null or value null");
                        } else {
                            DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms dataSnapshot.getValue(String.class): " + dataSnapshot.getValue(String.class));
                            if(getActivity() != null)
                                getActivity().checkPrivacyTerms(dataSnapshot.getValue(String.class), false);
                        }
                    }catch (Exception e){e.printStackTrace();}
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.logInfo("GoogleGameManager checkVersionPrivacyTerms onCancelled");
                }
            });

        }catch (Exception e){e.printStackTrace();}
    }

    public void createMatch(String invitationInbox) {
        try {
            // Nothing happens without an invitation list.
            if (invitationInbox != null && !invitationInbox.trim().equals("")) {

                // A new match with its time, type, the creator's info entry and a zero ready
                // count.
                matchReference = gamesReference.push();
                matchReference.child("time").setValue(System.currentTimeMillis());
                matchReference.child("typeMatch").setValue(getPlayerCountMode() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");

                matchReference.child("info").setValue(getInfoEntry());
                matchReference.child("readyToPlay").setValue(0);

                idGameMultiplayer = matchReference.getKey();
                invitationId =  idGameMultiplayer;

                displayNamePlayersInvited.clear();
                // One invitee per line; the notification goes to the part after " - ".
                String tempFriendsList[] = invitationInbox.trim().split("\n");
                for (String friend : tempFriendsList) {
                    displayNamePlayersInvited.add(friend.trim());
                    createNotification(friend.trim().contains(" - ") ? friend.trim().split(" - ")[1] : friend.trim());
                }

                // Invitees plus the creator.
                matchReference.child("invitedPlayers").setValue(displayNamePlayersInvited.size() + 1);

                messageReference = matchReference.child("message");
                // sendMessagePlayer writes only over an existing string, so the placeholder makes
                // the node writable.
                messageReference.setValue("none");
                addMessageListener();

                // Own slots, then listeners on players, info, readyToPlay and invitedPlayers, and
                // the game listener.
                setMyInfoPlayerValue();

                addPlayersListener();

                infoListener = createInfoListener();
                matchReference.child("info").addValueEventListener(infoListener);

                readyToPlayListener = getReadyToPlayListener();
                matchReference.child("readyToPlay").addValueEventListener(readyToPlayListener);

                invitedPlayersListener = createInvitedPlayersListener();
                matchReference.child("invitedPlayers").addValueEventListener(invitedPlayersListener);


                addGameListener();
                StateGameManager.getInstance().setMultiplayer(true);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public class RoomInfo {
    }

    /**
     * One player in the room: room position, table position, online flag, names, message counter
     * and last text, readiness, skip count, Play Games id, version, level and seed.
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
        private String idParticipant;
        private int versionApp;
        private int livello;
        private String seed;
        private int dealtCards;

        protected Participant(int roomPosition, int tablePosition, boolean online, String name, String participantId) {
            setRoomPosition(roomPosition);
            setTablePosition(tablePosition);
            setOnline(online);
            setName(name);
            setParticipantId(participantId);
            // The id of a participant is its display name (the info entry "name_displayName_online").
            setDisplayName(participantId);
            setConsecutiveSkips(0);
            onOnlineChanged(false);
            lastMessage = null;
            // -1 so that the first counter, 0, is one more and accepted.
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

        /**
         * Names are stored formatted.
         */
        protected void setName(String name) {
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

        // Names used by GoogleGameManager: table and room positions are the fields above, the
        // nickname is the name, the message is lastMessage.

        public int getPosition() {
            return tablePosition;
        }

        public int getPositionGameTable() {
            return tablePosition;
        }

        protected void setPositionGameTable(int positionGameTable) {
            setTablePosition(positionGameTable);
        }

        public int getPositionRoom() {
            return roomPosition;
        }

        // Compared with "posizione_master", which holds a room position (see getMasterTablePosition).
        public int getPositionTableMultiplayer() {
            return roomPosition;
        }

        // The Play Games player id read from the player1Bis/player2Bis node.
        public String getIdParticipant() {
            return idParticipant;
        }

        protected void setIdParticipant(String idParticipant) {
            this.idParticipant = idParticipant;
        }

        public String getNickname() {
            return name;
        }

        protected void setNickname(String nickname) {
            setName(nickname);
        }

        protected void setVersionApp(int versionApp) {
            this.versionApp = versionApp;
        }

        public int getLivello() {
            return livello;
        }

        protected void setLivello(int livello) {
            this.livello = livello;
        }

        public String getSeed() {
            return seed;
        }

        protected void setSeed(String seed) {
            this.seed = seed;
        }

        public int getDealtCards() {
            return dealtCards;
        }

        protected void setMessage(String message) {
            setLastMessage(message);
        }
    }

}
