package app.multiplayer;

import android.net.Uri;
import android.util.Log;

import c.a.a.u;
import c.a.a.w.k;
import com.google.firebase.database.e_2;
import com.google.firebase.database.g;
import com.google.firebase.database.p;

import app.board.DebugLog;
import app.board.RequestManager;
import app.elnetia.state.CardNames;
import app.elnetia.state.ChallengerManager;
import app.elnetia.state.StateGameManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class GoogleGameManager {

    private static GoogleGameManager instance;
    e_2 matchReference;
    e_2 messageReference;
    private p messageValueEventListener;
    private p gameValueEventListener;
    private p player1Listener;
    private p player2Listener;
    private p player1BisListener;
    private p player2BisListener;
    private MainActivity activity;
    private Uri photoUri;
    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;
    /**
     * Starts at 2 before any seat is assigned.
     */
    private byte seatIndex = 2;
    private String pendingData = "";
    /**
     * -1 means no action is pending. 4 is set when a message waits for sign-in.
     */
    private int pendingAction = -1;
    private String pendingMessage = "";
    private Participant[] participants;
    private Participant localParticipant;
    private List<String> offlineParticipants;
    private int playerCount;
    private g database;
    e_2 invitedPlayersReference;
    boolean gameRemoved;
    private int counterAbortTransaction;
    private int counterAbortFirst;
    private int counterAbortSecond;
    private int counterAbortThird;
    private int counterAbortMessageListener;
    private int counterAbortSendMessagePlayer;
    private int counterAbortReadTimeRoom;
    private int invitedPlayersDatabaseValue;
    String idGameMultiplayer;
    private boolean gameStarted;

    public class Marker {}

    /**
     * Builds the listener for the invited-players count. The stored integer is compared with the
     * number of locally known participants to decide whether to give up or seed the room.
     */
    final p createInvitedPlayersListener() {
        return new p() {
            @Override
            public void a(com.google.firebase.database.c_2 databaseError) {
            }

            @Override
            public void b(com.google.firebase.database.b_2 dataSnapshot) {
                try {
                    DebugLog.logInfo("GoogleGameManager getInvitedPlayersValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                    // After the game is removed, late callbacks from this listener must not
                    // restart or stop the search.
                    if (gameRemoved){
                        return;
                    }
                    if (dataSnapshot != null) {
                        if (dataSnapshot.f ( Integer.class ) == null) {
                            // no value yet: ignore it while more than one participant is in the room
                            int counterOnline = 0;
                            for (int i = 0; i < participants.length; i++) {
                                if (participants[i] != null) {
                                    counterOnline++;
                                }
                            }
                            // When a second participant is already known, an empty value is taken
                            // as not written yet and skipped. With one or no participant it falls
                            // through and counts as zero.
                            if (counterOnline > 1) {
                                return;
                            }
                        }
                        // The same snapshot is read a second time here; a missing value counts as
                        // zero, which lands in the branch below that ends the search.
                        invitedPlayersDatabaseValue = (dataSnapshot.f( Integer.class ) == null) ? 0 : dataSnapshot.f( Integer.class);
                        DebugLog.logInfo("GoogleGameManager getInvitedPlayersValueEventListener invitedPlayersDatabaseValue: " + invitedPlayersDatabaseValue);
                        // Zero or one invited player means nobody is left to play with. The search
                        // is stopped and the message dialog shown only if the game has not started
                        // and the connection time limit still holds. The game id and started flag
                        // are cleared either way.
                        if (invitedPlayersDatabaseValue <= 1) {
                            if (!gameStarted && activity.isWithinConnectionTimeLimit()) {
                                activity.stopFindMatch();
                                activity.showMessageDialog(10);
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
                            // participants calls handleSeedRoom, while 2 with one participant
                            // waits for a later change.
                            if (invitedPlayersDatabaseValue <= counterOnline) {
                                handleSeedRoom();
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
     * Builds the listener for the room info string and hands each new value to updateParticipants,
     * unless the game has been removed.
     */
    final p createInfoListener(){
        DebugLog.logInfo("GoogleGameManager getInfoValueEventListener creazione");
        return new p() {
        @Override
        public void a(com.google.firebase.database.c_2 databaseError) {
        }

        @Override
        public void b(com.google.firebase.database.b_2 dataSnapshot) {
            try {
                DebugLog.logInfo("GoogleGameManager getInfoValueEventListener onDataChange dataSnapshot: " + dataSnapshot);
                if (gameRemoved){
                    return;
                }
                if (dataSnapshot != null) {
                    updateParticipants(
                            dataSnapshot.f ( String.class )
                    );
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        };
    }

    // Retries deleting the match maker; gives up after ten attempts.
    private void abortCancelGame(){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteMMatchMaker " + counterAbortFirst);
            counterAbortFirst++;
            // At ten failures the counter resets with no further action. On attempts 1 to 9 the
            // retry is delegated to the application, which needs a live activity.
            if (counterAbortFirst == 10) {
                counterAbortFirst = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryDeleteMatchMaker();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries removing the participant at positionRoom from the info node, with the same limit of
     * ten.
     */
    private void abortCancelParticipantFromInfo(int positionRoom){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteParticipantInInfo " + counterAbortThird);
            counterAbortThird++;
            if (counterAbortThird == 10) {
                counterAbortThird = 0;
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryDeleteParticipantInInfo(positionRoom);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries removing the local user from the info node. On the tenth failure, instead of
     * silently giving up, the game state is cleared and a new friend match search starts.
     */
    private void abortCancelMeFromInfo(boolean showCutInMessage){
        try {
            DebugLog.logInfo("GoogleGameManager abortDeleteMeInInfo " + counterAbortSecond);
            counterAbortSecond++;
            if (counterAbortSecond == 10) {
                counterAbortSecond = 0;
                gameStarted = false;
                idGameMultiplayer = "";
                findFriendMatch("abortDeleteMeInInfo");
            } else {
                DebugLog.logInfo("GoogleGameManager abortDeleteMeInInfo getActivity() != null? " + (getActivity2() != null));
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryDeleteMeInInfo(showCutInMessage);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers gameValueEventListener on the match node. Without a match reference nothing is
     * registered, and the field keeps its previous value.
     */
    final void addGameListener(){
        if (matchReference != null) {
            matchReference.c(gameValueEventListener = new p() {
                @Override
                public void a(com.google.firebase.database.c_2 databaseError) {
                }

                @Override
                public void b(com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        if (gameRemoved){
                            return;
                        }
                        // the match node no longer exists: the game was cancelled
                        if (dataSnapshot != null && dataSnapshot.e() == null) {
                            DebugLog.logInfo("GoogleGameManager addGameListener dataSnapshot.getValue() == null");
                            // cancelGame runs before gameStarted is reset, so it gets the state
                            // from before the cancellation.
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
     * Registers the message listener unless there is no message reference or the game has been
     * removed. A failure in the a callback goes to the retry path in abortReceiveMessage.
     */
    final void addMessageListener() {
        try {
            if (messageReference != null && !gameRemoved){
                DebugLog.logInfo("GoogleGameManager addMessageListener != null");
                messageReference.c(messageValueEventListener = new p() {
                    @Override
                    public void a(com.google.firebase.database.c_2 databaseError) {
                        abortReceiveMessage();
                    }

                    @Override
                    public void b(com.google.firebase.database.b_2 dataSnapshot) {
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

            // Only slots 0 to 3 are accepted, and an empty or null value is ignored. The second
            // argument passed to Participant is always 2 here.
            if (currentParticipantNumber < 0 || currentParticipantNumber > 3 || value == null || value.equals("")) {
                return;
            }

            String[] participantSplit = value.split("_");
            DebugLog.logInfo("GoogleGameManager addParticipantMultiplayer participantSplit.length: " + participantSplit.length);

            if (participantSplit.length >= 3) {
                participants[currentParticipantNumber] = new Participant(currentParticipantNumber, 2,
                        participantSplit[2].equals("1"),
                        participantSplit[0],
                        participantSplit[1]);
                // The entry whose display name matches the signed-in user becomes localParticipant
                // and always takes table position 1. Other code uses position 1 to tell the local
                // player apart from opponents.
                if (participantSplit[1].equals(getDisplayNameUserPlayer2())) {
                    localParticipant = participants[currentParticipantNumber];
                    localParticipant.setPositionGameTable(1);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void addPlayersBisListener(){
        try {
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* removeGameBoolean: " + gameRemoved);
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* matchGameReference == null: " + (matchReference == null));
            // Nothing is attached after the game is removed or before the match reference exists.
            if (gameRemoved || matchReference == null) {
                return;
            }

            //player 1
            DebugLog.logInfo("GoogleGameManager addPlayersBisListener *Players* creazione");
            player1BisListener = new p() {
                @Override
                public void a(com.google.firebase.database.c_2 databaseError) {
                }

                @Override
                public void b(com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        // Updates are dropped when the game is not in multiplayer2 mode, so values
                        // left over from another mode cannot change participants.
                        if (gameRemoved || !StateGameManager.getInstance().isMultiplayer2()) {
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1: " + StateGameManager.getInstance().isMultiplayer2());
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1 RETURN");
                            return;
                        }
                        if (dataSnapshot != null) {
                            final String participantInfoString = dataSnapshot.f( String.class);
                            if (participantInfoString == null) {
                                return;
                            }
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player1 value: " + participantInfoString);
                            // player1Bis always maps to room position 0 and player2Bis to room
                            // position 1.
                            addInfoBisParticipant(participantInfoString, 0);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The bis listeners are attached to the child nodes, not to the match node itself, so
            // they fire only when that player's entry changes.
            matchReference.h("player1Bis").c(player1BisListener);
            //player 2
            player2BisListener = new p() {
                @Override
                public void a(com.google.firebase.database.c_2 databaseError) {
                }

                @Override
                public void b(com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        if (gameRemoved || !StateGameManager.getInstance().isMultiplayer2()) {
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player2: " + StateGameManager.getInstance().isMultiplayer2());
                            DebugLog.logInfo("GoogleGameManager addPlayersBisListener player2 RETURN");
                            return;
                        }
                        if (dataSnapshot != null) {
                            final String participantInfoString = dataSnapshot.f( String.class);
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
            matchReference.h("player2Bis").c(player2BisListener);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches listeners to the player1 and player2 nodes, then to the bis nodes. Both player
     * listeners look the participant up by display name, so neither depends on which node fired.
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
            player1Listener = new p() {
            @Override
            public void a(com.google.firebase.database.c_2 databaseError) {
            }

            @Override
            public void b(com.google.firebase.database.b_2 dataSnapshot) {
                try {
                    if (gameRemoved || !StateGameManager.getInstance().isMultiplayer2()) {
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player1: " + StateGameManager.getInstance().isMultiplayer2());
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player1 RETURN");
                        return;
                    }
                    if (dataSnapshot != null) {
                        final String participantInfoString = dataSnapshot.f( String.class);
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
            matchReference.h("player1").c(player1Listener);
            //player 2
            player2Listener = new p() {
            @Override
            public void a(com.google.firebase.database.c_2 databaseError) {
            }

            @Override
            public void b(com.google.firebase.database.b_2 dataSnapshot) {
                try {
                    if (gameRemoved || !StateGameManager.getInstance().isMultiplayer2()) {
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player2: " + StateGameManager.getInstance().isMultiplayer2());
                        DebugLog.logInfo("GoogleGameManager addPlayersListener player2 RETURN");
                        return;
                    }
                    if (dataSnapshot != null) {
                        final String participantInfoString = dataSnapshot.f( String.class);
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
            matchReference.h("player2").c(player2Listener);
            // The bis listeners are attached only after both main player listeners, and only when
            // the guard above has passed.
            addPlayersBisListener();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A removed game neither counts nor retries, so the counter keeps its value.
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
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryAddMessageListener();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazily creates the single shared instance. The method is synchronized, so concurrent first
     * calls get the same object.
     */
    public static synchronized GoogleGameManager getInstance() {
        if (instance == null) {
            instance = new GoogleGameManager();
        }
        return instance;
    }

    // value is "idParticipant_elnetia_..." for the participant at positionRoom
    private void addInfoBisParticipant(String value, int positionRoom) {
        if (value != null && !value.equals("") && !value.equals("none") && positionRoom >= 0 && positionRoom <= 3) {
            try {
                String[] valueSplit = value.split("_elnetia_");
                if (valueSplit != null && valueSplit.length >= 1) {
                    // The participant must already exist at that room position, so this has an
                    // effect only after the room info has filled the participants.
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
                        // The local user is never added as a challenger. Every other participant
                        // is added with the id just set.
                        if (!participantMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer2())) {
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
                    abortSendMessagePlayer(message);
                } else {
                    DebugLog.logInfo("BoardGameFragment sendMessageFailure isSignedIn false");
                    pendingMessage = message;
                    pendingAction = 4;
                    signInSilently2();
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
                if (valueSplit != null && valueSplit.length >= 5) {
                    Participant participantMultiplayer = getParticipantByDisplayName(valueSplit[1]);
                    DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer != null? " + (participantMultiplayer != null));
                    if (participantMultiplayer != null) {
                        DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer displayName: " + participantMultiplayer.getDisplayName());
                        participantMultiplayer.setNickname(valueSplit[0]);
                        participantMultiplayer.setDisplayName(valueSplit[1]);
                        try {
                            // The version and the level are parsed separately, so a bad version
                            // number still lets the level be stored.
                            participantMultiplayer.setVersionApp(Integer.parseInt(valueSplit[3]));
                        } catch (Exception e) {
                            Log.e("Elnetia", "Exception GoogleGameManager addInfoParticipantMultiplayer error setVersionApp");
                            e.printStackTrace();
                        }
                        try {
                            participantMultiplayer.setLivello(Integer.parseInt(valueSplit[4]));
                            // Only opponents, meaning positions other than 1, update the level
                            // shown for the opponent.
                            if (getActivity2() != null && participantMultiplayer.getPositionGameTable() != 1) {
                                getActivity2().setOpponentLevel(participantMultiplayer.getLivello());
                            }
                            DebugLog.logInfo("GoogleGameManager addInfoParticipantMultiplayer participantMultiplayer.getLivello(): " + participantMultiplayer.getLivello());
                        } catch (Exception e) {
                            Log.e("Elnetia", "Exception GoogleGameManager addInfoParticipantMultiplayer error setLivello");
                            e.printStackTrace();
                        }
                        if (!participantMultiplayer.getDisplayName().equals(getDisplayNameUserPlayer2())) {
                            // Challengers from this path are added with an empty id. The bis
                            // listener later supplies the id.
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
     * Queues a POST of the JSON notification to the FCM send endpoint through the app's request
     * queue. The response and any error are only logged. If there is no activity, nothing is sent.
     */
    private void sendNotification(JSONObject notification) {
        try {
            k request = new k("https://fcm.googleapis.com/fcm/send", notification, new c.a.a.p.b_2<JSONObject>() {
                @Override
                public void a(JSONObject response) {
                    DebugLog.logInfo("GoogleGameManager sendNotification onResponse: " + response.toString());
                }
            }, new c.a.a.p.a_2() {
                @Override
                public void a(u error) {
                    DebugLog.logInfo("GoogleGameManager sendNotification onErrorResponse: : Didn't work");
                }
            }) {
                @Override
                public Map<String, String> w() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "key=YOUR_FCM_SERVER_KEY");
                    headers.put("Content-Type", "application/json");
                    return headers;
                }
            };
            DebugLog.logInfo("GoogleGameManager sendNotification getActivity() != null? " + (getActivity2() != null));
            if (getActivity2() != null && RequestManager.getInstance(getActivity2()) != null) {
                RequestManager.getInstance(getActivity2()).addToRequestQueue(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries the online match search. After ten consecutive failures the search is stopped on the
     * activity instead of being retried.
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
                if (getActivity2() != null) {
                    getActivity2().stopFindMatch();
                }
            } else {
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retryFindMatchOnline();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This retry does not check gameRemoved. After ten failures it calls deleteMe(true).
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
                // This retry is called statically on the application class, so unlike the others
                // it does not need an activity.
                CustomApplication.retryReadTimeRoom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries sending the same message to the other player, up to nine times per series.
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
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    ((CustomApplication) getActivity2().getApplication()).retrySendMessagePlayer(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is recorded as offline even when no participant matches it, or when that
     * participant is already offline.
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
                                    + CardNames.getPositionName((byte) participants[i].getPositionGameTable()));
                            // Only the first switch from online to offline acts. The seed is reset
                            // to "0" and the player is reported, so repeated calls for the same
                            // name do nothing further.
                            if (participants[i].isOnline()) {
                                participants[i].setOnline(false);
                                participants[i].setSeed("0");
                                participantMultiplayer = participants[i];
                                DebugLog.logInfo("GoogleGameManager setParticipantOffline positionRoom: " + participants[i].getPositionRoom());
                                // The offline notice is shown only for opponents. The UI update is
                                // posted to the UI thread because this runs in a database
                                // callback.
                                if (getActivity2() != null && participants[i].getPositionGameTable() != 1) {
                                    final int position = i;
                                    getActivity2().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // show the nickname when there is one, else the display name
                                            getActivity2().showPlayerOffline(participants[position].getNickname() != null
                                                    && !participants[position].getNickname().trim().equals("") ? participants[position].getNickname().trim()
                                                    : participants[position].getDisplayName(), participants[position].getPositionGameTable());
                                        }
                                    });
                                }
                            }
                            // Display names are treated as unique, so the search stops at the
                            // first match.
                            break;
                        }
                    }
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer == null: " + (participantMultiplayer == null));
                if (participantMultiplayer == null) {
                    return;
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer getPositionGameTable: "
                        + CardNames.getPositionName((byte) participantMultiplayer.getPositionGameTable()));
                // When the local player at position 1 goes offline, it leaves the game without the
                // cut-in message.
                if (participantMultiplayer.getPositionGameTable() == 1) {
                    deleteMe(false);
                    return;
                }
                DebugLog.logInfo("GoogleGameManager setParticipantOffline stato del gioco: "
                        + StateGameManager.getInstance().getGameSettings().getInteger("stato_del_gioco_per_giocatore"));
                // Game states 1 and 2 are excluded here, so no turn is forced in them.
                if (StateGameManager.getInstance().getGameSettings().getInteger("stato_del_gioco_per_giocatore").intValue() != 1
                        && StateGameManager.getInstance().getGameSettings().getInteger("stato_del_gioco_per_giocatore").intValue() != 2) {
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer != null: " + (participantMultiplayer != null));
                    if (participantMultiplayer != null) {
                        DebugLog.logInfo("GoogleGameManager setParticipantOffline participantMultiplayer.getPositionGameTable(): "
                                + participantMultiplayer.getPositionGameTable());
                    }
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline GIOCATORE_DI_TURNO: "
                            + StateGameManager.getInstance().getGameSettings().getInteger("giocatore_di_turno"));
                    DebugLog.logInfo("GoogleGameManager setParticipantOffline isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun: "
                            + ((CustomApplication) getActivity2().getApplication()).isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun());
                    // the offline player is the one on turn while the turn timer runs
                    if (participantMultiplayer != null
                            && participantMultiplayer.getPositionGameTable() == StateGameManager.getInstance().getGameSettings().getInteger("giocatore_di_turno").intValue()
                            && ((CustomApplication) getActivity2().getApplication()).isTempoDiGiocoPerGiocatoreMultiplayerCountDownTimerRun()
                            && getActivity2() != null) {
                        getActivity2().forceEndTurn(participantMultiplayer.getPositionGameTable(), false, "GoogleGameManager setParticipantOffline");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager setParticipantOffline(String)");
            e.printStackTrace();
        }
    }
}
