package app.multiplayer;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.games.q;
import com.google.firebase.database.e_2;
import com.google.firebase.database.m;
import com.google.firebase.database.p;

import app.elnetia.state.PlayerPositions;
import app.elnetia.state.StateGameManager;
import app.board.DebugLog;

import it.dt.elnetia.ui.AdsProviderManager;
import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.List;
import java.util.Random;

public class GoogleGameManager {

    private MainActivity activity;

    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;

    private Participant localParticipant;

    private List<String> displayNamePlayersInvited;

    boolean canStart;
    String idGameMultiplayer;
    int counterAbortAddInfoPlayer;

    p invitedPlayersListener, readyToPlayListener, infoListener;
    private p gameListener, messageListener;
    e_2 matchReference, errorListener, gamesReference, messageReference;

    private int commitCount, attemptCount, attemptCounter;

    private int pendingAction, lastStatus = -1;

    private int variantModeMultiplayerGame, nextVariantGame;

    private String opponentName = "", pendingMessage = "", nextMatchmaker;

    private boolean gameStarted, waitingRoomManaged, useServerSeed, seedRoomManaged, gameRemoved;

    private Random random;

    private Participant[] participants;

    private Uri photoUri;

    private Byte byteValue;

    /**
     * This runs at most once per game: waitingRoomManaged blocks any second call until something
     * resets it. It needs random to be built first, normally from the shared server time in
     * loadSeedFromServerTime; without it the game is deleted.
     */
    public void managerRcWaitingRoom(boolean rivincitaPartita, boolean fromSeedRoom) {
        try {
            DebugLog.logInfo("GoogleGameManager managerRcWaitingRoom managerRcWaitingRoomBool: " + waitingRoomManaged);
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
            // The deal seed is the next long from random. Every player who seeded random from the
            // same stored "time" value gets the same seed and therefore the same card order.
            StateGameManager.getInstance().setSeedMultiplayer("" + random.nextLong());
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom seed: " + StateGameManager.getInstance().getStateGame().getString("seed_carte_multiplayer"));
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom meParticipantMultiplayer != null? " + (localParticipant != null));
            // When no local participant is set yet, the one at position 1 is used as a fallback.
            if (localParticipant == null) {
                localParticipant = getParticipantByPosition((byte) 1);
            }
            if (localParticipant != null) {
                localParticipant.setOnline(true);
            }
            DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom POSIZIONE_MASTER: " + StateGameManager.getInstance().getStateGame().getInteger("posizione_master"));
            for (int index = 0; index < participants.length; index++) {
                if (participants[index] != null) {
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom index: " + index);
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom display name: " + participants[index].getDisplayName());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom position table: " + PlayerPositions.getName((byte) participants[index].getPositionGameTable()));
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom online: " + participants[index].isOnline());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom seed: " + participants[index].getSeed());
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom carte distribuite: " + participants[index].getDealtCards());
                }
            }
            // If the next hand is already running, the only work left is to close the dialog and
            // the waiting room; no new start is triggered.
            if (getActivity2() != null && getActivity2().getApplication() != null && ((CustomApplication) getActivity2().getApplication()).isNextSmazzataRunning()) {
                if (getActivity2() != null) {
                    getActivity2().dismissMultiplayerDialog();
                }
                dismissWaitingRoom();
                return;
            }
            // Only on the seed-room path are invited players checked. Each invited display name
            // with no matching participant gets a decline notification for this game id.
            if (fromSeedRoom) {
                clearWaitingRoom();
                dismissWaitingRoom();
                if (displayNamePlayersInvited != null && displayNamePlayersInvited.size() > 0) {
                    for (int i = 0; i < displayNamePlayersInvited.size(); i++) {
                        DebugLog.logInfo("GoogleGameManager managerRcWaitingRoom players: " + displayNamePlayersInvited.get(i));
                        boolean found = false;
                        // The search stops at the first participant whose display name matches
                        // exactly.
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
                    + PlayerPositions.getName(StateGameManager.getInstance().getStateGame().getInteger("giocatore_mazziere").byteValue()));
            // The dealer is taken from the stored state. Team 1 is treated as the dealer's side
            // when the call does not come from the seed room.
            boolean dealerSide = PlayerPositions.getTeam(StateGameManager.getInstance().getStateGame().getInteger("giocatore_mazziere").byteValue()) == 1;
            /* IL MASTER AVVIA LA SMAZZATA, GLI ALTRI ATTENDONO LA GIOCATA */
            if ((fromSeedRoom && localParticipant != null
                    && localParticipant.getPositionTableMultiplayer() == StateGameManager.getInstance().getStateGame().getInteger("posizione_master").intValue())
                    || (!fromSeedRoom && dealerSide)) {
                if (getActivity2() != null && getActivity2().getApplication() != null) {
                    DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom play startSmazzataForMasterMultiplayerCountDownTimer");
                    ((CustomApplication) getActivity2().getApplication()).startSmazzataForMasterMultiplayerCountDownTimer();
                    return;
                }
            } else if (getActivity2() != null) {
                DebugLog.logInfo("GoogleGameManager managerRcWiatingRoom play giocaMultiplayer");
                getActivity2().giocaMultiplayer();
                return;
            }
            // Execution reaches this point only when there is no activity, or no application, to
            // start or join the hand.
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
            if (getActivity2() != null && com.google.android.gms.auth.api.signin.a_2.c(getActivity2()) != null) {
                final q snapshotsClient = com.google.android.gms.games.f.c(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()));
                if (snapshotsClient != null) {
                    DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving byteArray: " + byteArray);
                    DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving String: " + new String(byteArray));
                    c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> task = snapshotsClient.x(
                            "sfidanti", true);
                    task.c(new c.b.a.b.i.d_2<q.a_2<com.google.android.gms.games.t.a_2>>() {
                        @Override
                        public void a(c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> task) {
                            try {
                                if (task != null && task.p() != null) {
                                    com.google.android.gms.games.t.a_2 snapshot = task.p().a();
                                    if (snapshot != null) {
                                        DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot != null: " + (snapshot != null));
                                        if (snapshot != null) {
                                            snapshot.f2().D1(byteArray);
                                            DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot writeBytes");

                                            com.google.android.gms.games.t.g.a_2 builder = new com.google.android.gms.games.t.g.a_2();
                                            builder.b(descriptionString);
                                            com.google.android.gms.games.t.g metadataChange = builder.a();
                                            DebugLog.logInfo("GoogleGameManager executeSfidantiGameSaving snapshot metadataChange");
                                            snapshotsClient.w(snapshot,  metadataChange);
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
     * The method is synchronized and uses the seedRoomManaged flag, so it acts once even when
     * several callbacks reach it together.
     */
    public synchronized void managerSeedRoom() {
        try {
            if (seedRoomManaged) {
                return;
            }
            DebugLog.logInfo("GoogleGameManager managerSeedRoom");
            seedRoomManaged = true;
            if (getActivity2() != null && getActivity2().getApplication() != null) {
                ((CustomApplication) getActivity2().getApplication()).stopCloseRoomForTimeoutTimer("managerRcWaitingRoom");
            }
            if (getActivity2() != null) {
                getActivity2().hideInvitePanel();
            }
            gameStarted = true;
            if (invitedPlayersListener != null) {
                // pendingAction is set to -1 and the invitedPlayers listener is removed, so no
                // further invitation changes are handled once the game starts.
                pendingAction = -1;
                matchReference.h("invitedPlayers").f(invitedPlayersListener);
                invitedPlayersListener = null;
            }
            StateGameManager.getInstance().setStateGamePerPlayer(0);
            // Without a server seed, the deal count is reset and the seed room is notified. With a
            // server seed, the seed is read from the stored match time instead.
            if (!useServerSeed) {
                AdsProviderManager.getInstance().initDealCount();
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
            if (getActivity2() != null && com.google.android.gms.auth.api.signin.a_2.c(getActivity2()) != null) {
                final q snapshotsClient = com.google.android.gms.games.f.c(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()));
                if (snapshotsClient != null) {
                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving byteArray: " +byteArray);
                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving String: " + new String(byteArray));
                    c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> task = snapshotsClient.x(
                            "statistics", true);
                    task.c(new c.b.a.b.i.d_2<q.a_2<com.google.android.gms.games.t.a_2>>() {
                        @Override
                        public void a(c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> task) {
                            try {
                                if (task != null && task.p() != null) {
                                    com.google.android.gms.games.t.a_2 snapshot = task.p().a();
                                    DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot != null: " + (snapshot != null));
                                    if (snapshot != null) {
                                        snapshot.f2().D1(byteArray);
                                        DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot writeBytes");

                                        com.google.android.gms.games.t.g.a_2 builder = new com.google.android.gms.games.t.g.a_2();
                                        builder.b(descriptionString);
                                        com.google.android.gms.games.t.g metadataChange = builder.a();
                                        DebugLog.logInfo("GoogleGameManager executeStastisticheGameSaving snapshot metadataChange");
                                        snapshotsClient.w(snapshot, metadataChange);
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

    /**
     * Blank or whitespace-only messages are ignored. The sender must resolve to a known
     * participant.
     */
    public synchronized void messageReceiverManager(String messageString) {
        try {
            DebugLog.logInfo("GoogleGameManager messageReceiverManager messageString: " + messageString);
            if (messageString == null || messageString.trim().equals("")) {
                return;
            }
            String message = messageString.trim();
            Participant sender = getParticipantAt(getSenderIndex(message));
            DebugLog.logInfo("GoogleGameManager messageReceiverManager participantMultiplayer != null?: " + (sender != null));
            if (sender != null) {
                DebugLog.logInfo("GoogleGameManager messageReceiverManager GIOCATORE_DI_TURNO: "
                        + StateGameManager.getInstance().getStateGame().getInteger("giocatore_di_turno"));
                DebugLog.logInfo("GoogleGameManager messageReceiverManager participantMultiplayer.getPositionGameTable(): "
                        + sender.getPositionGameTable());
                /* IL VALORE DEL MESSAGGIO SEGUE IL CARATTERE "=" */
                int indexOf = message.indexOf("=");
                // Only text after the first "=" is passed on, so "a=b=c" yields "b=c". A message
                // with no "=" is dropped.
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
     * This uses the values stored by findFriendMatchOnline, then resets them to -1 and "". A
     * repeated call with nothing new stored therefore returns early.
     */
    public void findFriendMatch(String sorgente) {
        try {
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() sorgente: " + sorgente);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() 1");
            if (nextVariantGame == -1 || nextMatchmaker.equals("")) {
                return;
            }
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline() 2");
            resetMatch();
            if (getActivity2() != null) {
                getActivity2().showMultiplayerDialog(false, false, "");
            }
            variantModeMultiplayerGame = nextVariantGame;
            canStart = false;
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline matchmaker: " + nextMatchmaker);
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline nextVariantGame: " + nextVariantGame);
            // The game id is the matchmaker string itself, used as the child key under the games
            // node.
            matchReference = gamesReference.h(nextMatchmaker);
            idGameMultiplayer = nextMatchmaker;
            nextVariantGame = -1;
            nextMatchmaker = "";
            DebugLog.logInfo("GoogleGameManager findFriendMatchOnline matchGameReference != null: " + (matchReference != null));
            // false attaches the game listener as the joining side, as opposed to the searching
            // side in findMatchOnline.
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
                com.google.android.gms.auth.api.signin.d_2 signInResult = c.b.a.b.b.a.a_2.f.a(data);
                if (signInResult != null && signInResult.b()) {
                    onConnected2(signInResult.a());
                } else {
                    DebugLog.logInfo("GoogleGameManager onActivityResult RC_SIGN_IN not success");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target is always stored first. It is used at once only when no game id is set and no
     * game has started; otherwise the current game goes through checkAbort.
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
            errorListener = getLobbyReference();
            // The lobby node is kept in errorListener, so later code reaches the same node through
            // that field.
            errorListener.m(new com.google.firebase.database.o.b_2() {

                @Override
                public void a(com.google.firebase.database.c_2 databaseError, boolean b, com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        DebugLog.logInfo("GoogleGameManager findMatchOnline onComplete commit: " + b);
                        DebugLog.logInfo("GoogleGameManager findMatchOnline onComplete dataSnapshot: " + dataSnapshot);
                        // On success the retry counter is cleared and the game listener is
                        // attached as the searching side (true). Any other outcome aborts the
                        // search.
                        if (b) {
                            GoogleGameManager.this.attemptCounter = 0;
                            GoogleGameManager.this.attachGameListener(true);
                            return;
                        }
                        GoogleGameManager.this.abortFindMatchOnline("findMatchOnline");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public com.google.firebase.database.o.c_2 b(com.google.firebase.database.k mm) {
                    try {
                        if (GoogleGameManager.this.getActivity2() != null && GoogleGameManager.this.getActivity2().getApplication() != null) {
                            ((CustomApplication) GoogleGameManager.this.getActivity2().getApplication()).stopMatchMakerRunTransactionTimer();
                        }
                        // Listeners left from an earlier run are handed back to their nodes on the
                        // old match reference before the references below are dropped. Otherwise
                        // they would keep firing for a game this player is no longer joining.
                        if (!(GoogleGameManager.this.gameListener == null || GoogleGameManager.this.matchReference == null)) {
                            GoogleGameManager.this.matchReference.f(GoogleGameManager.this.gameListener);
                        }
                        if (!(GoogleGameManager.this.infoListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.h("info") == null)) {
                            GoogleGameManager.this.matchReference.h("info").f(GoogleGameManager.this.infoListener);
                        }
                        if (!(GoogleGameManager.this.readyToPlayListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.h("readyToPlay") == null)) {
                            GoogleGameManager.this.matchReference.h("readyToPlay").f(GoogleGameManager.this.readyToPlayListener);
                        }
                        if (!(GoogleGameManager.this.invitedPlayersListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.h("invitedPlayers") == null)) {
                            GoogleGameManager.this.matchReference.h("invitedPlayers").f(GoogleGameManager.this.invitedPlayersListener);
                        }
                        if (!(GoogleGameManager.this.messageListener == null || GoogleGameManager.this.matchReference == null || GoogleGameManager.this.matchReference.h("message") == null)) {
                            GoogleGameManager.this.matchReference.h("message").f(GoogleGameManager.this.messageListener);
                        }
                        // Only when the earlier run created the game itself (commitCount 1) is the
                        // old match reference passed to l() before it is discarded.
                        if (GoogleGameManager.this.commitCount == 1 && GoogleGameManager.this.matchReference != null) {
                            GoogleGameManager.this.matchReference.l();
                        }

                        // All per-attempt state is reset before the lobby value is read. This
                        // handler can run more than once for a single search, and each run must
                        // start with no game id, a count of 0 and no listeners.
                        GoogleGameManager.this.idGameMultiplayer = "";
                        GoogleGameManager.this.commitCount = 0;
                        GoogleGameManager.this.matchReference = null;
                        GoogleGameManager.this.infoListener = null;
                        GoogleGameManager.this.gameListener = null;
                        GoogleGameManager.this.readyToPlayListener = null;
                        GoogleGameManager.this.invitedPlayersListener = null;
                        GoogleGameManager.this.messageListener = null;

                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction *********************************************************************");
                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData: " + mm);
                        DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                        if (mm != null && mm.c(String.class) != null) {
                            DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction mutableData.getValue(String.class): " + ((String) mm.c(String.class)));
                            // "none" in the lobby means no game is waiting. This player creates a
                            // new game entry, fills in its time, type, info, readyToPlay and
                            // message children, and becomes member number 1.
                            if (mm.c(String.class).equals("none")) {
                                GoogleGameManager.this.commitCount = 1;
                                GoogleGameManager.this.matchReference = GoogleGameManager.this.gamesReference.k();
                                GoogleGameManager.this.matchReference.h("time").o(System.currentTimeMillis());
                                GoogleGameManager.this.matchReference.h("typeMatch").o(GoogleGameManager.this.getPlayerCountMode() == 0 ? "Con 2 giocatori" : "Con 4 giocatori");
                                GoogleGameManager.this.matchReference.h("info").o("none");
                                GoogleGameManager.this.matchReference.h("readyToPlay").o(0);
                                GoogleGameManager.this.matchReference.h("message").o("none");
                                GoogleGameManager.this.idGameMultiplayer = GoogleGameManager.this.matchReference.i();
                                // The lobby value has the form
                                // "<count>_elnetia_<gameId>_elnetia_<displayName>". For example,
                                // the first player creating game "abc" writes
                                // "1_elnetia_abc_elnetia_Ann", and the next searcher parses that
                                // string in the else branch.
                                mm.d(GoogleGameManager.this.commitCount + "_elnetia_" + GoogleGameManager.this.idGameMultiplayer + "_elnetia_" + GoogleGameManager.this.getDisplayNameUserPlayer2());
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                            } else {
                                String[] matchMakerSpli = ((String) mm.c(String.class)).split("_elnetia_");
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction matchMakerSpli.length: " + matchMakerSpli.length);
                                // A lobby string that splits into fewer than three parts is not in
                                // the expected format. The handler returns without touching the
                                // game id or count.
                                if (matchMakerSpli.length < 3) {
                                    return com.google.firebase.database.o.a();
                                }
                                GoogleGameManager.this.idGameMultiplayer = matchMakerSpli[1];
                                DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction idGameMultiplayerString: " + GoogleGameManager.this.idGameMultiplayer);
                                try {
                                    // A non-numeric count part raises an exception, which leads to
                                    // the same early return as a malformed string.
                                    GoogleGameManager.this.commitCount = Integer.parseInt(matchMakerSpli[0]);
                                    DebugLog.logInfo("GoogleGameManager findMatchOnline mMatchmaker.runTransaction counter: " + GoogleGameManager.this.commitCount);
                                    GoogleGameManager.this.commitCount = GoogleGameManager.this.commitCount + 1;
                                    // The count read from the lobby is incremented. When it
                                    // reaches getPlayerCount(), the game is full and the lobby
                                    // goes back to "none", so the next searcher opens a new game.
                                    // With two players, "1_elnetia_abc_elnetia_Ann" becomes
                                    // count 2 and "none" is written. With four players, counts 2
                                    // and 3 are written back before "none".
                                    mm.d(GoogleGameManager.this.commitCount != GoogleGameManager.this.getPlayerCount() ? GoogleGameManager.this.commitCount + "_elnetia_" + GoogleGameManager.this.idGameMultiplayer + "_elnetia_" + GoogleGameManager.this.getDisplayNameUserPlayer2() : "none");
                                } catch (Exception e) {
                                    return com.google.firebase.database.o.a();
                                }
                            }
                            return com.google.firebase.database.o.b(mm);
                        }
                    } catch (Exception mme) {
                        mme.printStackTrace();
                    }
                    return com.google.firebase.database.o.a();
                }
            });
        } catch (Exception dbe) {
            dbe.printStackTrace();
        }
    }

    public void onDisconnected() {
        DebugLog.logInfo("GoogleGameManager onDisconnected()");
        Log.d("Scala40", "GoogleGameManager onDisconnected()");
    }

    public void onConnectedToRoom() {}

    public void loadSeedFromServerTime() {
        try {
            if (getActivity2() != null && getActivity2().getApplication() != null) {
                CustomApplication application = (CustomApplication) getActivity2().getApplication();
                // All countdown timers are cancelled before the server time is read, so none fires
                // while the seed is pending.
                CustomApplication.cancelCountDownTimers();
            }
            /* IL SEME DELLE CARTE DERIVA DALL'ORA DI CREAZIONE DELLA PARTITA */
            matchReference.h("time").b(new p() {
                @Override
                public void a(com.google.firebase.database.c_2 databaseError) {
                    GoogleGameManager.this.onServerTimeError();
                }

                @Override
                public void b(com.google.firebase.database.b_2 dataSnapshot) {
                    try {
                        // A missing or non-numeric time goes to the server-time error path instead
                        // of seeding.
                        if (dataSnapshot == null || dataSnapshot.f(Long.class) == null) {
                            GoogleGameManager.this.onServerTimeError();
                            return;
                        }
                        // The retry counter is reset only after a usable time has been read.
                        GoogleGameManager.this.attemptCount = 0;
                        GoogleGameManager.this.random = new Random(dataSnapshot.f(Long.class).longValue());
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

    public void addMessageReferenceListener() {
        try {
            m query = messageReference;
            // Once the game has been removed, no message listener is registered.
            if (query != null && !gameRemoved) {
                query.b(new p() {
                    @Override
                    public void a(com.google.firebase.database.c_2 databaseError) {
                        GoogleGameManager.this.onMessageReferenceCancelled();
                    }

                    @Override
                    public void b(com.google.firebase.database.b_2 dataSnapshot) {
                        GoogleGameManager.this.onMessageReferenceChanged(dataSnapshot);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
