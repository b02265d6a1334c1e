package app.multiplayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import c.b.a.b.i.f;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.j;
import com.google.android.gms.games.q;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.c0;
import com.google.firebase.auth.o;
import com.google.firebase.database.e_2;
import com.google.firebase.database.p;
import com.google.firebase.messaging.FirebaseMessaging;

import app.elnetia.state.ChallengerManager;
import app.elnetia.state.GameSettings;
import app.elnetia.state.StateGameManager;
import app.elnetia.state.StatisticsManager;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class GoogleGameManager
{
    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;
    private GoogleSignInAccount account = null;
    private Participant[] participants;
    private List<String> participantNames;
    private int playerCount;
    private Byte playerLevel;
    private Byte byteValue;
    private byte gameState = 2;
    private String idWhoMasterSlave = "";
    private android.net.Uri photoUri;
    private MainActivity activity;
    private String nameUserPlayer = "";
    private String opponentName = "";
    private String displayName = "";
    private String pendingMessage = "";
    private o firebaseUser;
    private boolean gameRemoved;
    private int counterAbortFirst;
    private int counterAbortSecond;
    private int counterAbortThird;
    int counterAbortAddInfoPlayer;
    private int counterAbortCloseRoom;
    private int abortCounter;
    private int counterAbortReadyToPlay;
    private boolean gameStarted;
    private boolean flagF;
    private boolean flagM;
    e_2 gamesReference;
    e_2 errorListener;
    private p messageListener;

    private void loadSfidantiSnapshot() {
        try {
            if(getActivity2() != null && com.google.android.gms.auth.api.signin.a_2.c(getActivity2()) != null) {
                q snapshotsClient =
                        com.google.android.gms.games.f.c(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()));
                if(snapshotsClient != null) {
                    snapshotsClient.y("sfidanti", true, 3)
                            .f(
                                    new c.b.a.b.i.e_2() {
                                        public void e(Exception exception) {
                                            DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot onFailure");
                                            Log.e(
                                                    "NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                                        }
                                    }
                            )
                            .k(new c.b.a.b.i.a_2<q.a_2<com.google.android.gms.games.t.a_2>, byte[]>() {
                                public byte[] a(c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> streamTask) {
                                    if(streamTask != null && streamTask.p() != null) {
                                        com.google.android.gms.games.t.a_2 snapshot = (streamTask.p()).a();
                                        if(snapshot == null) {
                                            return null;
                                        } else {
                                            try {
                                                return snapshot.f2().P0();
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
                            .i(new f<byte[]>() {
                                public void d(byte[] bytez) {
                                    try {
                                        String sfidantiString = "";
                                        DebugLog.logInfo("GoogleGameManager loadSfidantiSnapshot bytes: " + bytez);
                                        if(bytez != null && bytez.length > 0) {
                                            sfidantiString = new String(bytez);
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

    private void loadStatisticsSnapshot() {
        try {
            if(getActivity2() != null && com.google.android.gms.auth.api.signin.a_2.c(getActivity2()) != null) {
                com.google.android.gms.games.f.c(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2())).y("statistics", true, 3).f(new c.b.a.b.i.e_2() {
                    public void e(Exception exception) {
                        DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot onFailure");
                        Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                    }
                }).k(new c.b.a.b.i.a_2<q.a_2<com.google.android.gms.games.t.a_2>, byte[]>() {
                    public byte[] a(c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> streamTask) {
                        if(streamTask != null && streamTask.p() != null) {
                            com.google.android.gms.games.t.a_2 snapshot = (streamTask.p()).a();
                            if(snapshot == null) {
                                return null;
                            } else {
                                try {
                                    return snapshot.f2().P0();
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
                }).i(new f<byte[]>() {
                    public void d(byte[] bytez) {
                        try {
                            String statisticheString = "";
                            DebugLog.logInfo("GoogleGameManager loadStatisticheSnapshot bytes: " + bytez);
                            if(bytez != null && bytez.length > 0) {
                                statisticheString = new String(bytez);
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

    /**
     * Removes displayNameParticipant from a "_elnetia_"-separated participant string and returns
     * the new string. Along the way it updates local online flags, may cancel the game, and
     * refreshes the UI. Null or empty arguments return participants unchanged.
     */
    private String deleteParticipant(String participants, String displayNameParticipant, boolean devoEffettuareIlNextCardBool) {
        String result = "";
        if(participants != null && !participants.equals("") && displayNameParticipant != null && !displayNameParticipant.equals("")) {
            try {
                DebugLog.logInfo("GoogleGameManager deleteParticipant devoEffettuareIlNextCardBool: " + devoEffettuareIlNextCardBool);
                DebugLog.logInfo("GoogleGameManager deleteParticipant participants: " + participants);
                DebugLog.logInfo("GoogleGameManager deleteParticipant gameStartBoolean: " + this.gameStarted);
                DebugLog.logInfo("GoogleGameManager deleteParticipant displayNameParticipant: " + displayNameParticipant);
                if(participants.indexOf(displayNameParticipant) != -1) {
                    if(this.gameStarted) {
                        // Each token is "name_displayName_online" (online is 1 or 0)
                        String[] splitString = participants.split("_elnetia_");
                        DebugLog.logInfo("GoogleGameManager deleteParticipant splitString.length: " + splitString.length);

                        for(String token : splitString) {
                            DebugLog.logInfo("GoogleGameManager deleteParticipant token: " + token);
                            String[] splitSingleParticipantString = token.split(Pattern.quote("_"));
                            // Tokens with fewer than three underscore-separated parts are skipped.
                            // A display name that itself holds "_" shifts the fields, so [1] and
                            // [2] then no longer line up with the display name and the flag.
                            if(splitSingleParticipantString.length >= 3) {
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[0]: " + splitSingleParticipantString[0]);
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[1]: " + splitSingleParticipantString[1]);
                                DebugLog.logInfo("GoogleGameManager deleteParticipant splitSingleParticipantString[2]: " + splitSingleParticipantString[2]);
                                // Only an explicit "0" flag marks a player offline; any other
                                // value, "1" included, leaves the local state as it is.
                                if((splitSingleParticipantString[2]).equals("0")) {
                                    this.setParticipantOffline(splitSingleParticipantString[1]);
                                }
                            }
                        }

                        // Second pass: a local participant whose display name is absent from every
                        // token is taken to have left and is marked offline.
                        for(int i = 0; i < this.participants.length; ++i) {
                            if(this.participants[i] != null && this.participants[i].getDisplayName() != null && !this.participants[i].getDisplayName().equals("")) {
                                boolean trovato = false;

                                for(String token : splitString) {
                                    String[] splitSingleParticipantString = token.split(Pattern.quote("_"));
                                    // The match is exact equality on the display name field. The
                                    // earlier indexOf check was a plain substring test, so it can
                                    // pass even when no token matches exactly.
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

                        // The list is rebuilt only when the participant at position 1 is still
                        // online. Otherwise the whole game is cancelled with no next card and the
                        // input string comes back untouched.
                        Participant person1 = this.getParticipant((byte) 1);
                        if(person1 != null && person1.isOnline()) {
                            int counterOnline = 0;

                            for(int i = 0; i < this.participants.length; ++i) {
                                if(this.participants[i] == null || this.participants[i].getDisplayName() == null || (this.participants[i].getDisplayName()).equals("")) {
                                    DebugLog.logInfo("GoogleGameManager deleteParticipant participantMultiplayerArray[index] == null index: " + i);
                                    continue;
                                }

                                DebugLog.logInfo("GoogleGameManager deleteParticipant participant getDisplayName: " + this.participants[i].getDisplayName());
                                DebugLog.logInfo("GoogleGameManager deleteParticipant participant isOnline: " + this.participants[i].isOnline());
                                if((this.participants[i].getDisplayName()).equals(displayNameParticipant)) {
                                    // The seat is shown again only for a player at a position
                                    // other than 1 who was still online. This runs before
                                    // setOnline(false), so a player already offline does not
                                    // trigger it a second time.
                                    if(this.getActivity2() != null && this.participants[i].getPosition() != 1 && this.participants[i].isOnline()) {
                                        final Participant participant = this.participants[i];
                                        if(this.getActivity2() != null) {
                                            // The seat update touches views, so it is posted to
                                            // the UI thread. The participant is copied into a
                                            // final local so the Runnable reads the same object
                                            // even if the array slot changes later.
                                            this.getActivity2().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // A trimmed real name is shown when it is non-blank;
                                                    // otherwise the display name is used.
                                                    GoogleGameManager.this.getActivity2().showParticipantSeat(participant.getName() != null && !participant.getName().trim().equals("")?participant.getName().trim():participant.getDisplayName(), participant.getPosition());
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
                            // The game is cancelled when the leaving player is the local user, or
                            // when at most one participant is still online, since a match needs at
                            // least two.
                            if(displayNameParticipant.equals(this.getDisplayNameUserPlayer()) || counterOnline <= 1) {
                                this.cancelGame(devoEffettuareIlNextCardBool);
                            }

                            DebugLog.logInfo("GoogleGameManager deleteParticipant result: " + result);
                            // With one player or none left online an empty string comes back, so
                            // the caller gets no participant list for a game that is over.
                            if(counterOnline <= 1) {
                                result = "";
                            }

                            return result;
                        } else {
                            this.cancelGame(false);
                            return participants;
                        }
                    } else if(participants.indexOf("_elnetia_") >= 0) {
                        List<String> lista = new ArrayList<>();
                        String[] splitString = participants.split("_elnetia_");

                        for(String token : splitString) {
                            if(!token.contains(displayNameParticipant)) {
                                if(!result.equals("")) {
                                    result = result + "_elnetia_";
                                }

                                lista.add(token);
                                result = result + token;
                            }
                        }

                        // When exactly one token is left in the lobby, the close-room timeout
                        // timer is stopped.
                        if(!this.gameStarted && lista.size() == 1 && this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                            ((CustomApplication)this.getActivity2().getApplication()).stopCloseRoomForTimeoutTimer("deleteParticipant");
                        }

                        DebugLog.logInfo("GoogleGameManager deleteParticipant lista: " + lista);
                        // The friend list is refreshed only for someone else leaving; when the
                        // local user leaves it stays as it is.
                        if(!this.gameStarted && this.getActivity2() != null && !displayNameParticipant.equals(this.getDisplayNameUserPlayer())) {
                            this.getActivity2().updateFriendList(lista);
                        }

                        return result;
                    } else {
                        // A single token that contains the name means the only listed player left,
                        // so the list becomes empty.
                        List<String> lista = new ArrayList<>();
                        if(participants.contains(displayNameParticipant)) {
                            if(!this.gameStarted && this.getActivity2() != null && !displayNameParticipant.equals(this.getDisplayNameUserPlayer())) {
                                this.getActivity2().updateFriendList(lista);
                            }

                            return "";
                        } else {
                            return participants;
                        }
                    }
                } else {
                    // If the name is not in the string at all, the lobby list is reset to empty
                    // but a started game keeps its list.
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
            if(info == null || info.trim().equals("") || this.gameRemoved) {
                return;
            }

            info = info.trim();
            DebugLog.logError("GoogleGameManager managerProperty info: " + info);
            // Only the first "*" splits the message, so the values part may itself contain "*".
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
            DebugLog.logInfo("GoogleGameManager managerProperty isPartitaFinita: " + StateGameManager.getInstance().getStateGame().isGameOver());
            if(values != null) {
                values = values.trim();
            }

            switch(property) {
                case "b": {
                    // The "b" payload is "value1;value2". Missing tokens keep the defaults 1 and
                    // 100, and tokens after the second are ignored. A token that is not a byte
                    // (outside -128..127) throws, and the catch below swallows it.
                    StringTokenizer rsk = new StringTokenizer(values, ";");
                    byte value2 = 100;
                    int tokenIndex = 0;
                    byte value1 = 1;

                    while(rsk.hasMoreElements()) {
                        String token = (String)rsk.nextElement();
                        if(tokenIndex == 0) {
                            value1 = (new Byte(token)).byteValue();
                        } else if(tokenIndex == 1) {
                            value2 = (new Byte(token)).byteValue();
                        }
                        ++tokenIndex;
                    }

                    // If the same pair repeats the last one received, it is ignored, so a message
                    // delivered twice does not play the same card twice.
                    if(this.playerLevel != null && this.byteValue != null && this.playerLevel.byteValue() == value1 && this.byteValue.byteValue() == value2) {
                        return;
                    }

                    // The pair is stored even when the activity is null, so a later copy of the
                    // same message is still treated as a duplicate.
                    this.setReadyFlag(false);
                    this.setRemoveGameFlag(true, "CARD_SELECTED_MESSAGE_TYPE");
                    this.playerLevel = Byte.valueOf(value1);
                    this.byteValue = Byte.valueOf(value2);
                    // The card is applied only when it is not the remote player's turn in the
                    // local state.
                    if(this.getActivity2() != null && !StateGameManager.getInstance().getStateGame().isRemoteTurn()) {
                        StateGameManager.getInstance().selectCardMultiplayer(value2, value1, true);
                        this.getActivity2().playCard(false);
                    }
                    break;
                }
                case "c":
                    this.setReadyFlag(true);
                    this.setRemoveGameFlag(true, "START_SMAZZATA_MESSAGE_TYPE");
                    DebugLog.logInfo("GameHelperManager managerProperty START_SMAZZATA_MESSAGE_TYPE");
                    if(this.getActivity2() != null) {
                        this.getActivity2().startNewDeal();
                    }
                    break;
                case "e":
                    this.resetListeners();
                    this.clearLastMessage();
                    break;
                case "g":
                    this.setRemoveGameFlag(true, "PLAY_CARD_MESSAGE_TYPE");
                    if(this.getActivity2() != null && !StateGameManager.getInstance().getStateGame().isRemoteTurn()) {
                        this.getActivity2().playCard(true);
                    }
                    break;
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

    /**
     * Runs after sign-in. Each step has its own try block, so a failure in Firebase auth or in
     * loading a snapshot does not stop the others.
     */
    private void onConnected2(GoogleSignInAccount googleSignInAccount) {
        if(googleSignInAccount != null) {
            try {
                DebugLog.logInfo("GoogleGameManager onConnected(): connected to Google APIs mSignedInAccount != googleSignInAccount : " + (this.account != googleSignInAccount));
                this.account = googleSignInAccount;
                this.firebaseAuthWithPlayGames(googleSignInAccount);

                try {
                    // The statistics snapshot is loaded only when the manager is not enabled, so
                    // local statistics are not overwritten.
                    if(!StatisticsManager.getInstance().isEnabled()) {
                        this.loadStatisticsSnapshot();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                try {
                    // The challenger snapshot is loaded only when ChallengerManager is not locked.
                    if(!ChallengerManager.getInstance().isLocked()) {
                        this.loadSfidantiSnapshot();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // Player info, leaderboard and profile actions run only after the player task
                // succeeds. A failure goes to the failure listener.
                com.google.android.gms.games.f.b(this.getActivity2(), googleSignInAccount).y().i(new f<j>() {
                    public void d(j player) {
                        GoogleGameManager.this.loadUserInfo("onConnected");
                        GoogleGameManager.this.checkLeaderboardAction();
                        GoogleGameManager.this.checkProfileAction();
                        DebugLog.logInfo("GoogleGameManager onConnected displayName " + player.t());
                        DebugLog.logInfo("GoogleGameManager onConnected name " + player.E());
                    }
                }).f(this.createFailureListener("There was a problem getting the player id!"));
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }

    private void firebaseAuthWithPlayGames(GoogleSignInAccount acct) {
        try {
            final FirebaseAuth auth = FirebaseAuth.getInstance();
            // The Play Games account is exchanged for a Firebase credential. The completion
            // listener is tied to the activity.
            auth.g(c0.a(acct.y2())).b(this.getActivity2(), new c.b.a.b.i.d_2<Object>() {
                public void a(c.b.a.b.i.i<Object> task) {
                    try {
                        if(task != null && task.t()) {
                            GoogleGameManager.this.firebaseUser = auth.d();
                            // These logs dereference firebaseUser before the null check below. A
                            // null user throws here and the catch swallows it.
                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase getDisplayName: " + GoogleGameManager.this.firebaseUser.t());
                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase getPhotoUrl: " + GoogleGameManager.this.firebaseUser.s2());
                            if(GoogleGameManager.this.firebaseUser != null) {
                                // The topic subscription happens only when displayName was still
                                // empty, so it runs once per sign-in until clearPreferences resets
                                // displayName.
                                if(GoogleGameManager.this.displayName == null || GoogleGameManager.this.displayName.equals("")) {
                                    GoogleGameManager.this.displayName = GoogleGameManager.this.firebaseUser.t();
                                    GoogleGameManager.this.subscribeToTopic();
                                }

                                GoogleGameManager.this.checkMultiplayerAction();
                                // flagM is a one-shot request. It is cleared before the invitation
                                // is restored so that it does not happen again on a later auth.
                                if(GoogleGameManager.this.flagM) {
                                    GoogleGameManager.this.flagM = false;
                                    if(GoogleGameManager.this.getActivity2() != null) {
                                        GoogleGameManager.this.getActivity2().restoreInvitation();
                                    }
                                }
                            }

                            DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames userFirebase uid: " + GoogleGameManager.this.firebaseUser.v2());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }
            }).f(new c.b.a.b.i.e_2() {
                public void e(Exception exception) {
                    DebugLog.logInfo("GoogleGameManager firebaseAuthWithPlayGames onFailure: " + exception.getMessage());
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void subscribeToTopic() {
        try {
            // flagF records a successful subscription, so a repeated call does nothing. A failed
            // task leaves it false, and the next call tries again.
            if(!this.flagF && this.displayName != null && !this.displayName.trim().equals("")) {
                // The topic name is "elnetia" followed by the trimmed display name. For example,
                // "Ann " gives "elnetiaAnn".
                FirebaseMessaging.f().B("elnetia" + this.displayName.trim()).c(new c.b.a.b.i.d_2<Void>() {
                    public void a(c.b.a.b.i.i<Void> task) {
                        GoogleGameManager.this.flagF = task.t();
                        DebugLog.logInfo("GoogleGameManager FirebaseMessaging subscribeToTopic isSuccessful? " + GoogleGameManager.this.flagF);
                    }
                });
            }
        } catch (Exception exception) {
            Log.e("Elnetia", "Exception GoogleGameManager firebaseMessaggingSubscribeToTopic message: " + exception.getStackTrace());
            exception.printStackTrace();
        }

    }

    final MainActivity getActivity2() {
        // The first branch returns the application's activity only when it is itself destroying.
        // Otherwise the field is preferred, with the application's activity as fallback, and null
        // when both are missing.
        if((this.activity == null || this.activity.isDestroying()) && CustomApplication.getMainActivity() != null && CustomApplication.getMainActivity().isDestroying()) {
            return CustomApplication.getMainActivity();
        } else {
            return this.activity != null?this.activity:(CustomApplication.getMainActivity() != null?CustomApplication.getMainActivity():null);
        }
    }

    /**
     * Index 3 has no case, so resetCounter(3) does nothing.
     */
    private void resetCounter(int index) {
        switch(index) {
            case 0:
                this.counterAbortFirst = 0;
                break;
            case 1:
                this.counterAbortSecond = 0;
                break;
            case 2:
                this.counterAbortThird = 0;
                break;
            case 4:
                this.abortCounter = 0;
        }

    }

    private String getPlayerName() {
        return this.getIdWhoMasterSlave();
    }

    final void abortAddInfoPlayer(boolean randomMatchBool) {
        try {
            DebugLog.logInfo("GoogleGameManager abortAddInfoPlayer randomMatchBool: " + randomMatchBool);
            // Once the game is removed no retry is counted and no timer is restarted.
            if(this.gameRemoved) {
                return;
            }

            // Each call counts one retry. On the 10th the counter resets and open multiplayer
            // dialogs are closed instead of restarting the timer.
            ++this.counterAbortAddInfoPlayer;
            if(this.counterAbortAddInfoPlayer == 10) {
                this.counterAbortAddInfoPlayer = 0;
                if(this.getActivity2() != null && this.getActivity2().isMultiplayerDialogShowing()) {
                    this.getActivity2().dismissAllDialogs();
                }
            } else if(this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                ((CustomApplication)this.getActivity2().getApplication()).startAddInfoPlayersTimer(randomMatchBool);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void abortReadyToPlay() {
        try {
            DebugLog.logInfo("GoogleGameManager abortReadyToPlay removeGameBoolean: " + this.gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortReadyToPlay counterAbortAddReadyToPlay: " + this.counterAbortReadyToPlay);
            // On the 10th try the counter resets and no timer is started, which ends the retry
            // chain without any other action.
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

    private String createSnapshotId() {
        // The id is the game id, then "_43_", then the device id. For example, "n_d_1_43_"
        // followed by the device id.
        return this.getGameId() + "_43_" + GameSettings.getInstance().getDeviceId();
    }

    private void abortCloseRoomForTimeout() {
        try {
            DebugLog.logInfo("GoogleGameManager abortCloseRoomForTimeout counterAbortCloseRoomForTimeout: " + this.counterAbortCloseRoom);
            DebugLog.logInfo("GoogleGameManager abortCloseRoomForTimeout removeGameBoolean: " + this.gameRemoved);
            if(this.gameRemoved) {
                return;
            }

            ++this.counterAbortCloseRoom;
            // At 10 tries the chain stops and the counter resets.
            if(this.counterAbortCloseRoom == 10) {
                this.counterAbortCloseRoom = 0;
            } else if(this.getActivity2() != null && this.getActivity2().getApplication() != null) {
                ((CustomApplication)this.getActivity2().getApplication()).startAbortCloseRoomForTimeoutTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    final String getGameId()
    {
        // For example, name "n" and display name "d" give "n_d_1".
        return getNameUserPlayer() + "_" + getDisplayNameUserPlayer() + "_1";
    }

    private void clearPreferences() {
        try {
            this.idWhoMasterSlave = "";
            this.nameUserPlayer = "";
            this.displayName = "";
            this.photoUri = null;
            this.opponentName = "";
            // flagF is cleared so that the next signed-in user subscribes to their own topic.
            this.flagF = false;
            // commit() writes the reset leaderboard values synchronously, so they are on disk
            // before the method returns.
            PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext()).edit().putInt("CONT_PUNTI_CLASSIFICA", 0).putInt("last_increment_score_leaderboard", 0).putLong("last_submit_score_leaderboard", 0L).putString("id_player_last_submit_score_leaderboard", "").commit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private void abortDeclineInvitePlayer() {
        try {
            DebugLog.logInfo("GoogleGameManager abortDeclineInvitePlayer removeGameBoolean: " + this.gameRemoved);
            DebugLog.logInfo("GoogleGameManager abortDeclineInvitePlayer counterAbortDeclineInvitePlayer: " + this.abortCounter);
            ++this.abortCounter;
            // At 10 tries the counter resets and open multiplayer dialogs are closed. Otherwise
            // the decline timer is restarted.
            if(this.abortCounter == 10) {
                this.abortCounter = 0;
                if(this.getActivity2() != null && this.getActivity2().isMultiplayerDialogShowing()) {
                    this.getActivity2().dismissAllDialogs();
                }
            } else {
                CustomApplication.startAbortDeclineInvitePlayersTimer();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
