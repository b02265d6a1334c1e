package app.multiplayer;

import android.util.Log;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.p;

import app.board.DebugLog;
import app.elnetia.state.GameSession;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleGameManager {
    private final static String TAG = "Elnetia";
    DatabaseReference errorListener;
    private p mGameListener;
    private MainActivity mActivity = null;
    private com.google.android.gms.auth.api.signin.c_2 mSignInClient = null;
    private byte gameState = 2;
    private String mCachedText = "";
    private int mCounterAbortCloseRoomForTimeout = -1;
    private String mSavedText = "";
    private boolean mReady;
    private Byte mSavedTablePosition;
    private Participant[] mParticipants;
    DatabaseReference mGamesReference;
    boolean mRandomMatchMultiplayerBoolean;
    private boolean mRemoveGameBoolean;
    private int mCounterAbortPending;
    String mIdGameMultiplayer;
    private boolean mGameStarted;
    private List<String> displayNamePlayersInvited;

    private String mIncomingInvitationId;
    private String mLastDeclinedGameId;

    private int abortCounter = 0;

    public class EmptyState {

    }

    public void declineInvite() {
        try {
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer nextMatchmaker: " + mIncomingInvitationId);
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer gameStartBoolean: " + mGameStarted);
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer idGameMultiplayerString: " + mIdGameMultiplayer);
            String gameIdToDeclineInvite = null;
            if (!mGameStarted && !mIdGameMultiplayer.equals("")) {
                gameIdToDeclineInvite = mIdGameMultiplayer;
            } else if (mIncomingInvitationId != null && !mIncomingInvitationId.equals("")) {
                gameIdToDeclineInvite = mIncomingInvitationId;
            } else {
                gameIdToDeclineInvite = GameSession.getInstance().getIdGame();
            }
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInvite: " + gameIdToDeclineInvite);

            if (gameIdToDeclineInvite == null || gameIdToDeclineInvite.equals("")) {
                return;
            }

            String gameIdToDeclineInviteFinal = gameIdToDeclineInvite;
            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference gameIdToDeclineInviteFinal: " + gameIdToDeclineInviteFinal);
            if (mGamesReference == null) {
                return;
            }

            if (getPlayerCount() == 2) {
                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (mGamesReference != null));
                if (mGamesReference != null) {
                    if (mGamesReference.child(gameIdToDeclineInviteFinal) != null) {
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeValue");
                        mGamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                    }
                }
                mLastDeclinedGameId = gameIdToDeclineInviteFinal;
                abortCounter = 0;
                mIncomingInvitationId = "";
                return;
            }

            DebugLog.logInfo("GoogleGameManager declineInvitePlayer matchGameDeclineFriendReference mGamesReference == null: " + (mGamesReference == null));

            // Decrements the counter of invited players still pending for this game
            DatabaseReference matchGameDeclineFriendReference = mGamesReference.child(gameIdToDeclineInviteFinal).child("invitedPlayers");
            matchGameDeclineFriendReference.runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete commit: " + commit);
                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete dataSnapshot: " + dataSnapshot);
                        if (commit) {
                            if (GameSession.getInstance().getIdGame() != null && GameSession.getInstance().getIdGame().equalsIgnoreCase(gameIdToDeclineInviteFinal)) {
                                GameSession.getInstance().clearGameId();
                            }

                            if (dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null && dataSnapshot.getValue(Integer.class) == 1) {
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue");
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame() == null? " + (GameSession.getInstance().getIdGame() == null));
                                if (GameSession.getInstance().getIdGame() != null) {
                                    DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete removeValue getIdGame(): " + GameSession.getInstance().getIdGame());
                                }
                                if (getActivity2() != null && (GameSession.getInstance().getIdGame() == null || GameSession.getInstance().getIdGame().equals(""))) {
                                    getActivity2().hideQuickOptions();
                                }

                                mGamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                            }

                            mLastDeclinedGameId = gameIdToDeclineInviteFinal;
                            abortCounter = 0;
                            mIncomingInvitationId = "";
                        } else {
                            if (getPlayerCount() == 2) {
                                DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false mGamesReference != null: " + (mGamesReference != null));
                                if (mGamesReference != null) {
                                    if (mGamesReference.child(gameIdToDeclineInviteFinal) != null) {
                                        DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeValue");
                                        mGamesReference.child(gameIdToDeclineInviteFinal).removeValue();
                                    }
                                }
                                mLastDeclinedGameId = gameIdToDeclineInviteFinal;
                                abortCounter = 0;
                                mIncomingInvitationId = "";
                                return;
                            }

                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false removeGameBoolean: " + mRemoveGameBoolean);
                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false randomMatchMultiplayerBoolean: " + mRandomMatchMultiplayerBoolean);
                            DebugLog.logInfo("GoogleGameManager declineInvitePlayer onComplete false counterAbortDeclineInvitePlayer: " + abortCounter);

                            if ((mRemoveGameBoolean || !mRandomMatchMultiplayerBoolean) && dataSnapshot != null && dataSnapshot.e() == null && abortCounter == 10) {
                                abortCounter = 0;
                                mIncomingInvitationId = "";
                            } else {
                                checkAbort(gameIdToDeclineInviteFinal, 2, 4);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData dataSnapshot) {
                    try {
                        DebugLog.logInfo(" transaction mutableData: " + dataSnapshot);

                        CustomApplication.stopAbortDeclineInvitePlayersTimer();

                        if (dataSnapshot != null && dataSnapshot.getValue(Integer.class) != null) {
                            int i = dataSnapshot.getValue(Integer.class) - 1;
                            dataSnapshot.setValue(i);
                            return Transaction.success(dataSnapshot);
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

    public boolean isPlayerReady(byte tablePositionHuman) {
        try {
            for (int i = 0; i < mParticipants.length; i++) {
                if (mParticipants[i] != null && mParticipants[i].getTablePosition() == tablePositionHuman) {
                    return mParticipants[i].isOnline();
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
            if (mGameStarted || displayNamePlayersInvited == null || displayNamePlayersInvited.size() == 0) {
                return;
            }

            String killAppdeclineOtherPlayerString = "";
            if (mListening) {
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
                sendDeclineNotification(displayNamePlayerSinglePlayer, mIdGameMultiplayer, killAppdeclineOtherPlayerString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isReady() {
        return mReady;
    }

    private boolean mListening;

    public void clearInvitesAndLeave(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            if (mRemoveGameBoolean) {
                return;
            }

            mListening = richiestaEsplicitaDiabbandonoPartita;
            getInstance().declineInvite();
            getInstance().declineInvitesToPlay();
            getInstance().deleteMe(true);

            if (mListening && getActivity2() != null) {
                getActivity2().saveGameState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasSignedInAccount() {
        boolean hasSignedInAccount = false;
        try {
            if (getActivity2() == null) {
                return false;
            }
            hasSignedInAccount = GoogleSignIn.getLastSignedInAccount(getActivity2()) != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSignedInAccount;
    }

    // Entra nel DB e cancella la riga del matchmaker
    public void deleteMatchmaker() {
        try {
            if (!mGameStarted && mIncomingInvitationId != null && !mIdGameMultiplayer.equals("") && errorListener != null) {
                errorListener.runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker onComplete committed: " + commit);

                            if (commit) {
                                mCounterAbortFirst = 0;
                            } else {
                                checkAbort(mIdGameMultiplayer, -1, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData dataSnapshot) {

                        try {
                            if (getActivity2() != null && getActivity2().getApplication() != null) {
                                ((CustomApplication) getActivity2().getApplication()).stopDeleteMMatchMakerTimer();
                            }

                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction mutableData: " + dataSnapshot);
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction idGameMultiplayerString: " + mIdGameMultiplayer);
                            DebugLog.logInfo("GoogleGameManager deleteMMatchMaker doTransaction nextMatchmaker: " + mIncomingInvitationId);

                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                // Value format: <count>_elnetia_<gameId>_elnetia_<displayName>
                                String gameRequestedPlayers = dataSnapshot.getValue(String.class);
                                if (gameRequestedPlayers.indexOf(mIdGameMultiplayer) != -1) {
                                    String[] gamePlayers = gameRequestedPlayers.split("_elnetia_");
                                    if (gamePlayers.length >= 3) {
                                        String countPlayerString = gamePlayers[0];

                                        try {
                                            int countPlayer = Integer.parseInt(countPlayerString);
                                            countPlayer = countPlayer - 1;
                                            if (countPlayer == 0) {
                                                dataSnapshot.setValue("none");
                                            } else {
                                                dataSnapshot.setValue(countPlayer + "_elnetia_" + mIdGameMultiplayer + "_elnetia_" + getDisplayNameUserPlayer2());
                                            }

                                            if (countPlayer == 0 && !mIdGameMultiplayer.equalsIgnoreCase(mIncomingInvitationId) && mGamesReference != null) {
                                                if (mGamesReference.child(mIdGameMultiplayer) != null) {
                                                    mGamesReference.child(mIdGameMultiplayer).removeValue();
                                                }
                                            }
                                        } catch (Exception e) {
                                            return Transaction.abort();
                                        }
                                    }
                                }
                                return Transaction.success(dataSnapshot);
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


    public boolean isValidState(int state) {
        return state == 0 || state == 1;
    }

    public void deleteMe(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            DebugLog.logInfo("GoogleGameManager deleteMe 1 removeGameBoolean: " + mRemoveGameBoolean);
            DebugLog.logInfo("GoogleGameManager deleteMe 1 gameStartBoolean: " + mGameStarted);
            DebugLog.logInfo("GoogleGameManager deleteMe 1 richiestaEsplicitaDiabbandonoPartita" + richiestaEsplicitaDiabbandonoPartita);
            if (mRemoveGameBoolean) {
                return;
            }

            cancelGame(richiestaEsplicitaDiabbandonoPartita);
            DebugLog.logInfo("GoogleGameManager deleteMe 2 gameStartBoolean: " + mGameStarted);
            if (!mGameStarted) {
                deleteMatchmaker();
            }

            deleteMeFromInfo(richiestaEsplicitaDiabbandonoPartita);
        } catch (Exception e) {
            Log.e(TAG, "Exception GoogleGameManager deleteMe");
            e.printStackTrace();
        }
    }

    private int mCounterAbortFirst;
    private int mCounterAbortSecond;
    private int mCounterAbortThird;

    public void deleteMeFromInfo(boolean richiestaEsplicitaDiabbandonoPartita) {
        try {
            DebugLog.logInfo("GoogleGameManager deleteMeInInfo idGameMultiplayerString: " + mIdGameMultiplayer);
            if (mIdGameMultiplayer.equals("")) {
                mGameStarted = false;
                mIdGameMultiplayer = "";
                findFriendMatch("deleteMeInInfo");
                return;
            }
            String idGameMultiplayerString = mIdGameMultiplayer;
            if (mRemoveGameBoolean && mGameStarted && gameState < 2) {
                if (mGamesReference != null && !mIdGameMultiplayer.equals("")) {
                    if (mGamesReference.child(mIdGameMultiplayer) != null) {
                        mGamesReference.child(mIdGameMultiplayer).removeValue();
                    }
                }

                mCounterAbortSecond = 0;
                mGameStarted = false;
                mIdGameMultiplayer = "";
                findFriendMatch("deleteMeInInfo onComplete 1");
                return;
            } else if (mRemoveGameBoolean && !mGameStarted && mParticipants != null && mParticipants.length > 0) {
                int numNotNull = 0;
                for (int i = 0; i < mParticipants.length; i++) {
                    if (mParticipants[i] != null) {
                        numNotNull++;
                    }
                }
                if (numNotNull < 2) {
                    if (mGamesReference != null && !mIdGameMultiplayer.equals("")) {
                        if (mGamesReference.child(mIdGameMultiplayer) != null) {
                            mGamesReference.child(mIdGameMultiplayer).removeValue();
                        }
                    }

                    mCounterAbortSecond = 0;
                    mGameStarted = false;
                    mIdGameMultiplayer = "";
                    findFriendMatch("deleteMeInInfo onComplete 1");
                    return;
                }
            }

            DebugLog.logInfo("GoogleGameManager deleteMeInInfo mGamesReference != null: " + (mGamesReference != null));
            DatabaseReference matchGameDeclineFriendReference = mGamesReference.child(idGameMultiplayerString).child("info");
            matchGameDeclineFriendReference.runTransaction(new Transaction.Handler() {
                @Override
                public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB onComplete committed: " + commit);

                        if (commit) {
                            mCounterAbortSecond = 0;
                            mGameStarted = false;
                            mIdGameMultiplayer = "";
                            findFriendMatch("deleteMeInInfo onComplete 1");
                        } else {
                            if (mRemoveGameBoolean && dataSnapshot != null && dataSnapshot.e() == null && mCounterAbortSecond > 3) {
                                mCounterAbortSecond = 0;
                                mGameStarted = false;
                                mIdGameMultiplayer = "";
                                findFriendMatch("deleteMeInInfo onComplete 2");
                            } else {
                                checkAbort(mIdGameMultiplayer, -1, 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public Transaction.Result doTransaction(MutableData dataSnapshot) {

                    try {
                        if (getActivity2() != null && getActivity2().getApplication() != null) {
                            ((CustomApplication) getActivity2().getApplication()).stopDeleteMeInInfoTimer();
                        }
                        DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB doTransaction: " + dataSnapshot);
                        if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                            String gameRequestedPlayers = dataSnapshot.getValue(String.class);
                            String resultString = deleteParticipant(gameRequestedPlayers, getDisplayNameUserPlayer2(), richiestaEsplicitaDiabbandonoPartita);

                            if (resultString == null || resultString.equals("")) {
                                DebugLog.logInfo("GoogleGameManager deleteMeInInfo INFO_MULTIPLAYER_DB idGameMultiplayerString removeValue: " + mIdGameMultiplayer);
                                mGamesReference.child(mIdGameMultiplayer).removeValue();
                                mIdGameMultiplayer = "";
                                mGameStarted = false;
                            } else {
                                dataSnapshot.setValue(resultString);
                            }

                            return Transaction.success(dataSnapshot);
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
            DebugLog.logInfo("GoogleGameManager deleteNotification getDisplayNameUserPlayer(): " + getDisplayNameUserPlayer2());
            DebugLog.logInfo("GoogleGameManager deleteNotification killAppdeclineOtherPlayerString: " + killAppdeclineOtherPlayerString);

            if (displayNamePlayer == null || displayNamePlayer.equals("") || displayNamePlayer.equals(getDisplayNameUserPlayer2()) || idGameMultiplayerStringParam == null || idGameMultiplayerStringParam.equals(""))
                return;

            String recipientToken = "/topics/elnetia" + displayNamePlayer;
            JSONObject notification = new JSONObject();
            JSONObject notifcationBody = new JSONObject();
            JSONObject notificationAndroid = new JSONObject();
            try {
                notifcationBody.put("idGame", idGameMultiplayerStringParam);
                notifcationBody.put("declineInvitePlayerToPlay", getDisplayNameUserPlayer2());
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

            if (getActivity2() != null && getActivity2().getApplication() != null) {
                ((CustomApplication) getActivity2().getApplication()).stopAbortReadTimeRoomTimer();
            }

            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo idGameMultiplayerString: " + mIdGameMultiplayer);
            if (mIdGameMultiplayer.equals("")) {
                return;
            }
            final Participant participant = getParticipant((byte) tablePosition);
            if (participant != null && participant.getParticipantId() != null && !participant.getParticipantId().equals("")) {
                DatabaseReference matchGameDeclineFriendReference = mGamesReference.child(mIdGameMultiplayer).child("info");
                matchGameDeclineFriendReference.runTransaction(new Transaction.Handler() {
                    @Override
                    public void onComplete(DatabaseError databaseError, boolean commit, DataSnapshot dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB onComplete committed: " + commit);

                            if (commit) {
                                mCounterAbortThird = 0;
                            } else {
                                checkAbort(mIdGameMultiplayer, tablePosition, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Transaction.Result doTransaction(MutableData dataSnapshot) {
                        try {
                            DebugLog.logInfo("GoogleGameManager deleteParticipantInInfo INFO_MULTIPLAYER_DB doTransaction: " + dataSnapshot);
                            if (dataSnapshot != null && dataSnapshot.getValue(String.class) != null) {
                                String gameRequestedPlayers = dataSnapshot.getValue(String.class);
                                String resultString = deleteParticipant(gameRequestedPlayers, participant.getParticipantId(), true);
                                if (resultString == null || resultString.equals("")) {
                                    mGamesReference.child(mIdGameMultiplayer).removeValue();
                                    mIdGameMultiplayer = "";
                                    mGameStarted = false;
                                } else {
                                    dataSnapshot.setValue(resultString);
                                }

                                return Transaction.success(dataSnapshot);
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

    public void saveLevelSnapshot(final byte[] levelSnapshot, final String description) {
        try {
            if (getActivity2() == null || GoogleSignIn.getLastSignedInAccount(getActivity2()) == null) {
                return;
            }
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(getActivity2(), GoogleSignIn.getLastSignedInAccount(getActivity2()));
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

}
