package app.multiplayer;

import android.net.Uri;
import android.util.Log;

import c.b.a.b.i.f;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.q;
import com.google.firebase.auth.o;
import com.google.firebase.database.e_2;
import com.google.firebase.database.g;
import com.google.firebase.database.p;

import app.elnetia.state.CardNames;
import app.elnetia.state.GameSettings;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.MainActivity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("CanBeFinal")
public class GoogleGameManager {

    
    private static GoogleGameManager instance;
    
    private com.google.android.gms.auth.api.signin.c_2 signInClient = null;
    private GoogleSignInAccount account = null;
    private String lastReceivedMessage = "";


    /**
     * Starts at 2; its meaning is set by code that reads this field.
     */
    private byte gameState = 2;


    private MainActivity activity;


    private String idWhoMasterSlave = "";
    private String nameUserPlayer = "";
    private String opponentName = "";
    private String displayName = "";

    /**
     * Aggiungo le azioni richieste dopo un accesso effettuato in modo da eseguirlo
     */
    private int pendingAction = -1;
    private String pendingMessage = "";


    private boolean connected = false;
    private boolean ready = false;



    private Uri photoUri;
    @SuppressWarnings("SuspiciousNameCombination")
    private Byte playerLevel = null;
    @SuppressWarnings("SuspiciousNameCombination")
    private Byte byteValue = null;

    /**
     * Four slots, one per table seat; unused seats stay null, so every loop over it checks for
     * null.
     */
    private Participant[] participants = new Participant[4];

    private Participant localParticipant = null;

    
    private List<String> participantNames = new ArrayList<>();


    /**
     * Expected number of players, compared against the number of joined entries to decide when the
     * game starts.
     */
    private int playerCount = 0;

    private Random random;
    private com.google.android.gms.games.s.a_2 currentParticipant;

    private o firebaseUser = null;
    private g database = g.b();

    private e_2 lobbyReference = database.e("briscolaA2MMatchMaker");
    e_2 gamesReference = database.e("briscola0Games");

    private e_2 appVersionRef = database.e("versionApp");

    private e_2 privacyReference = database.e("versionPrivacyTerms");


    boolean canStart = true;
    private boolean gameRemoved = false;

    private int attemptCounter = 0;
    private int counterAbortFirst = 0;
    private int counterAbortSecond = 0;
    private int counterAbortThird = 0;
    int counterAbortAddInfoPlayer = 0;

    private int counterAbortInvite = 0;
    private int counterAbortDecline = 0;

    private int counterAbortCloseRoom = 0;
    private int abortCounter = 0;
    private int counterAbortReadyToPlay = 0;

    private int attemptCount = 0;
    private int errorCount = 0;

    /**
     * id gioco multiplayer. Se vuoto partita multiplayer non in corso
     */
    String idGameMultiplayer = "";

    private boolean listening = false;
    private int commitCount = 0;

    private boolean gameStarted = false;

    private p messageListener;
    private boolean invitationSent = false;
    private boolean invitationAccepted = false;
    private boolean roomReady = false;

    p infoListener;

    private p gameListener;

    private boolean finished = false;

    private String invitationId = "";

    private int lastStatus = -1;
    private String lastDeclinedGameId = null;

    private boolean declineInProgress = false;
    p invitedPlayersListener;
    p readyToPlayListener;


    e_2 roomInfoReference;
    e_2 matchReference;
    e_2 roomPlayersReference;
    private p player1Listener;
    private p player2Listener;
    private p player1BisListener;
    private p player2BisListener;

    private List<String> displayNamePlayersInvited = new ArrayList<>();

    /**
     * The set created here is discarded immediately.
     */
    private GoogleGameManager() {
        new HashSet<>();
    }

    /**
     * @param azione 0 abortDeleteMatchMaker, 1 abortDeleteMeFromInfo, 2
     *     abortDeleteParticipantFromInfo, 3 deleteMe, 4 abortDeclineInvitePlayer
     */
    private void dispatchAction(int participantId, int azione) {
        // Unknown action codes fall through and do nothing.
        switch (azione) {
            case 0:
                abortDeleteMatchMaker();
                break;
            case 1:
                // Any negative participant id selects the boolean variant of
                // abortDeleteMeFromInfo.
                abortDeleteMeFromInfo(participantId < 0);
                break;
            case 2:
                abortDeleteParticipantFromInfo(participantId);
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
    private c.b.a.b.i.e_2 createFailureListener(String messaggio) {

        // Failures are swallowed on purpose; the message argument is not used.
        return new c.b.a.b.i.e_2() {
            @Override
            public void e(Exception e) {}
        };
    }

    /**
     * Costruisce la notifica della partita per il topic indicato e la invia
     * @param notificationTopic notificationTopic
     */
    private void createNotification(String notificationTopic) {

        // The topic name is built by appending the argument to a fixed prefix, so an empty
        // argument targets the bare prefix topic.
        String NOTIFICATION_TOPIC = "/topics/elnetia" + notificationTopic;

        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();
        JSONObject notificationAndroid = new JSONObject();
        // If building the JSON fails, the partly filled object is still sent below.
        try {
            DebugLog.logInfo("GoogleGameManager createNotification NOTIFICATION_VARIANT_GAME: " + getPlayerCountMode());

            // matchReference must be set before this call; it supplies the game id that receivers
            // use to join.
            notifcationBody.put("idGame", matchReference.i());
            notifcationBody.put("namePlayer", getNameUserPlayer());
            notifcationBody.put("displayNamePlayer", getDisplayNameUserPlayer2());
            notifcationBody.put("variantGame", getPlayerCountMode());
            // -1 is sent as the minimum allowed app version for this notification.
            notifcationBody.put("minVersioneAppConsentitaPerGiocareInMultiplayer", -1);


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
    private synchronized int isNewMessage(String messaggio) {

        // Parsing state kept for the field loop below: field 0 sets the participant that fields 1
        // and 2 rely on.
        String participantId = null;
        String stringaMessaggio = null;
        String nome = null;

        boolean esito = false;
        int posizione = -1;

        String SUB = "GoogleGameManager 12 isNewMessage ";


        try {


            int indexDelimitatoreInfo = messaggio.indexOf("=");
            DebugLog.logInfo(SUB + "indexDelimitatoreInfo: " + indexDelimitatoreInfo);

            String[] splitInfo = null;
            if (indexDelimitatoreInfo >= 0) {
                String info = messaggio.substring(0, indexDelimitatoreInfo);

                DebugLog.logInfo(SUB + "info: " + info);

                if (info != null && !info.equals("")) {
                    splitInfo = info.split(Pattern.quote("*"));
                }
            }

            // Each record's header is "position*counter*name*..." before the first '='; at least
            // four '*'-separated fields are needed, otherwise the message is treated as carrying
            // no sender and the method returns -1 even though esito is true.
            Participant participantMultiplayerParam = null;
            if (splitInfo != null && splitInfo.length >= 4) {
                esito = true;
                for (int i = 0; esito && i < splitInfo.length; i++) {
                    try {
                        switch (i) {

                            case 0:

                                participantId = splitInfo[i];
                                if (participantId != null && !participantId.equals("")) {
                                    // A non-numeric position throws inside the loop and the catch
                                    // below returns -1 at once, so a malformed header never
                                    // reaches the counter check.
                                    posizione = Integer.parseInt(splitInfo[i]);
                                    participantMultiplayerParam = getParticipantByRoomPosition(posizione);
                                    // The sender must be a known participant, must not sit at
                                    // table position 1, and must be online; any of these failing
                                    // stops the loop before the counter and name fields are read.
                                    esito = participantMultiplayerParam != null && participantMultiplayerParam.getTablePosition() != 1 && participantMultiplayerParam.isOnline();
                                    DebugLog.logInfo(SUB + "participantMultiplayerParam != null: " + (participantMultiplayerParam != null));
                                }
                                break;
                            case 1:
                                if (participantMultiplayerParam != null && participantMultiplayerParam.isOnline()) {
                                    stringaMessaggio = splitInfo[i];
                                    if (stringaMessaggio != null && !stringaMessaggio.equals("")) {

                                        int counterMessage = Integer.parseInt(stringaMessaggio);
                                        // Counters must strictly increase: a counter equal to or
                                        // below the stored turn number is a duplicate or a replay
                                        // and is rejected without side effects.
                                        if (participantMultiplayerParam.getTurnNumber() < counterMessage) {

                                            int differenza = counterMessage - participantMultiplayerParam.getTurnNumber();

                                            // Only a step of exactly one is accepted, e.g. stored
                                            // 4 and received 5; received 7 means messages 5 and 6
                                            // were skipped, which removes this player from the
                                            // match through deleteMe(false) instead of
                                            // resynchronising.
                                            if (differenza == 1) {
                                                participantMultiplayerParam.setTurnNumber(counterMessage);
                                                // The full raw message is stored as the last one
                                                // seen from this participant, so it can be logged if
                                                // the next counter is out of order.
                                                participantMultiplayerParam.setDisplayText(messaggio);
                                            } else {

                                                DebugLog.logInfo("GoogleGameManager isNewMessage error participantMultiplayerParam posizione: " + CardNames.getPositionName((byte) participantMultiplayerParam.getTablePosition()));
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error participantMultiplayerParam.getIdUltimoMessaggioInviato(): " + participantMultiplayerParam.getTurnNumber());
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error counterMessage: " + counterMessage);
                                                DebugLog.logInfo("GoogleGameManager isNewMessage error ultimo messaggio inviato: " + participantMultiplayerParam.getDisplayText());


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

                                        // A name of "0" means the sender sent no name and leaves
                                        // the current one untouched.
                                        if (!nome.equals("0")) {
                                            // The name is rewritten when it differs from either
                                            // the participant's stored name or opponentName, so in
                                            // games with several remote players opponentName
                                            // follows whoever sent last.
                                            if (!participantMultiplayerParam.getName().equalsIgnoreCase(nome) || !(opponentName.equalsIgnoreCase(nome))) {
                                                opponentName = formatUserName(nome);
                                                participantMultiplayerParam.setName(nome);
                                                //send an intent to update white and black name label
                                                if (getActivity2() != null) {
                                                    getActivity2().setOpponentName(opponentName);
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
                        Log.e("Elnetia", "Exception GoogleGameManager isNewMessage interno");
                        eInterno.printStackTrace();
                        return -1;
                    }
                }
            } else {
                // Without a parsable header the message is accepted as valid but reports no sender
                // position, so callers get -1 the same as for a rejected message.
                esito = true;
                posizione = -1;
            }


        } catch (Exception e) {
            Log.e("Elnetia", "Exception GoogleGameManager isNewMessage esterno");
            e.printStackTrace();
        }

        DebugLog.logInfo(SUB + "fine positionRoom: " + posizione);
        DebugLog.logInfo(SUB + "fine esito: " + esito);

        // Callers only ever see a position or -1; the synchronized modifier keeps turn-number
        // checks and updates atomic when messages arrive on several threads.
        return esito ? posizione : -1;
    }


    /**
     * Aggiorna la classifica sommando i punti al maggiore tra il punteggio locale e quello letto da Google.
     *
     * @param id  id
     * @param point point
     * @param scoreAttualeDaLeaderboard punteggio salvato in locale
     */
    private void updateLeaderboard2(final int id, final int point, final long scoreAttualeDaLeaderboard) {

        // Zero or negative points never change a leaderboard, so no request is made.
        if (point <= 0) {
            return;
        }

        try {

            // Without a signed-in account the update is recorded as pending action 1 to be retried
            // after sign-in; the points themselves are not stored here.
            if (!hasSignedInAccount()) {
                pendingAction = 1;
            } else {
                pendingAction = -1;

                com.google.android.gms.games.f.a(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()))
                        .x(CustomApplication.getAppContext().getResources().getString(id), 2, 0)
                        .h(getActivity2(), new f<com.google.android.gms.games.a_2<com.google.android.gms.games.r.e_2>>() {
                            @Override
                            public void d(com.google.android.gms.games.a_2<com.google.android.gms.games.r.e_2> annotatedData) {

                                if (annotatedData != null) {
                                    // An empty result or a score of 0 is treated as a new player,
                                    // whose score is initialised rather than summed.
                                    if (annotatedData.a() == null || annotatedData.a().q1() == 0) {
                                        initializeScoreNewPlayer(id, point);
                                    } else {
                                        com.google.android.gms.games.r.e_2 leaderboardScoreBuffer = annotatedData.a();
                                        long scoreFromGoogle = leaderboardScoreBuffer.q1();
                                        {

                                            // The higher of the locally saved score and Google's
                                            // score is taken as the base so neither source can
                                            // lower the total, e.g. local 120, Google 150, point
                                            // 10 submits 160.
                                            long score = scoreAttualeDaLeaderboard;
                                            if (scoreFromGoogle > score) {
                                                score = scoreFromGoogle;
                                            }

                                            submitScore(id, score + point);
                                        }

                                    }

                                } else {
                                    // With no data, or on failure below, the local score plus the
                                    // points is submitted so the points are not lost offline.
                                    submitScore(id, scoreAttualeDaLeaderboard + point);
                                }
                            }
                        })
                        .e(getActivity2(), new c.b.a.b.i.e_2() {
                            @Override
                            public void e(Exception e) {

                                submitScore(id, scoreAttualeDaLeaderboard + point);

                            }
                        });


            }
        } catch (Exception e3) {
            Log.e("Elnetia", "Exception GoogleGameManager updateLeaderboard");
            e3.printStackTrace();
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
    private void updateLeaderboardLeader(final int id, final int point, final long scoreAttualeDaLeaderboard, final boolean appcierre) {

        if (point <= 0) {
            return;
        }

        try {

            if (!hasSignedInAccount()) {
                pendingAction = 1;
            } else {
                pendingAction = -1;
                com.google.android.gms.games.f.a(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()))
                        .x(CustomApplication.getAppContext().getResources().getString(id), 2, 0)
                        .h(getActivity2(), new f<com.google.android.gms.games.a_2<com.google.android.gms.games.r.e_2>>() {
                            @Override
                            public void d(com.google.android.gms.games.a_2<com.google.android.gms.games.r.e_2> annotatedData) {

                                if (annotatedData != null && annotatedData.a() != null) {
                                    com.google.android.gms.games.r.e_2 leaderboardScoreBuffer = annotatedData.a();
                                    long scoreFromGoogle = leaderboardScoreBuffer.q1();
                                    // A Google score of zero or below means no usable remote
                                    // score, so the local score plus points is submitted directly
                                    // and the bonus check is skipped.
                                    if (scoreFromGoogle <= 0) {
                                        submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                                    } else {

                                        {
                                            long score = scoreAttualeDaLeaderboard;
                                            if (scoreFromGoogle > score) {
                                                score = scoreFromGoogle;
                                            }
                                            // The bonus check receives the higher base and the raw
                                            // points separately; the sum is left to
                                            // checkBonusLeader.
                                            checkBonusLeader(id, point, score, appcierre);
                                        }

                                    }

                                } else {
                                    submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                                }
                            }
                        })
                        .e(getActivity2(), new c.b.a.b.i.e_2() {
                            @Override
                            public void e(Exception e) {

                                submitScoreLeader(id, scoreAttualeDaLeaderboard + point);
                            }
                        });


            }
        } catch (Exception e3) {
            Log.e("Elnetia", "Exception GoogleGameManager updateLeaderboardLeader");
            e3.printStackTrace();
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
            // A null or empty list is ignored so a transient empty read never clears the
            // participants.
            if (participants == null || participants.equals("")) {
                return;
            }

            DebugLog.logInfo(SUB + "gameStartBoolean: " + gameStarted);

            // Once the game has started the slots are kept and only online status changes; before
            // start the slots are rebuilt from scratch on every update.
            if (gameStarted) {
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
                                        setParticipantOffline2(splitSingleParticipantString[1]);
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
                // A participant missing from the new list is treated as gone and set offline, just
                // as one explicitly reported offline.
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

                                setParticipantOffline2(this.participants[i].getParticipantId());
                                changeStatusBool = true;

                            }

                        }
                    }
                }




                DebugLog.logInfo(SUB + "counterOnlinePreAggiornamento: " + contaPlayerOnlinePrimaAggiornamento);
                DebugLog.logInfo(SUB + "counterOnline: " + countPlayerOnline);
                DebugLog.logInfo(SUB + "changeStatusBool: " + changeStatusBool);



                // More players online than before means someone reconnected, so nothing is
                // cancelled for this update.
                if (contaPlayerOnlinePrimaAggiornamento > 0 && countPlayerOnline > contaPlayerOnlinePrimaAggiornamento) {//Qualcuno è tornato online
                    return;
                }
                if (!changeStatusBool) { //Nessun player ha cambiato stato online o offline
                    return;
                }


                // A started game with fewer than two players online is cancelled; before start,
                // with starting disallowed, the game is cancelled when errorCount does not exceed
                // the number online.
                if (((gameStarted || canStart) && countPlayerOnline < 2) || (!gameStarted && !canStart && errorCount <= countPlayerOnline)) {

                    try {
                        cancelGame(false);
                        idGameMultiplayer = "";
                        gameStarted = false;
                        if (matchReference != null) {
                            // Listeners and the reference are dropped after cancelling so later
                            // updates for this match are not processed.
                            matchReference.l();
                            matchReference = null;
                        }
                    } catch (Exception eInterno) {
                        Log.e("Elnetia", "Exception GoogleGameManager updateParticipants gameStartBoolean true");
                        eInterno.printStackTrace();
                    }

                }
            } else {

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
                    DebugLog.logInfo(SUB + "invitedPlayersDatabaseValue: " + errorCount);

                    // The game starts when the number of entries equals the expected player count,
                    // or equals a positive errorCount when that is set.
                    if (splitString.length == getPlayerCount() || (errorCount > 0 && errorCount == splitString.length)) { //Se il numero dei nomi letti è pari ai giocatori invitati la partita inizia
                        gameStarted = true;
                    }

                    DebugLog.logInfo(SUB + "gameStartBoolean: " + gameStarted);
                    // The waiting indicator only applies to games of more than two players; it
                    // stops on start and starts once at least two have joined.
                    if (getPlayerCount() > 2) {
                        if (gameStarted) {
                            if (getActivity2() != null && getActivity2().getApplication() != null) {
                                ((CustomApplication) getActivity2().getApplication()).stopMultiplayerWait("updateParticipants");
                            }
                        } else if (splitString.length > 1) {
                            if (getActivity2() != null && getActivity2().getApplication() != null && !((CustomApplication) getActivity2().getApplication()).isMultiplayerWaitActive()) {
                                ((CustomApplication) getActivity2().getApplication()).startMultiplayerWait("updateParticipants");
                            }
                        }
                    }


                    int counter = 0;
                    for (String token : splitString) {
                        DebugLog.logInfo(SUB + "token: " + token);

                        DebugLog.logInfo(SUB + "counter: " + counter);
                        String nomeDaInviare = token;
                        // Slot order follows list order, so the first entry always takes slot 0.
                        addParticipantMultiplayer(counter, nomeDaInviare);
                        counter++;
                        DebugLog.logInfo(SUB + "getDisplayNameUserPlayer: " + getDisplayNameUserPlayer2());
                        // Each entry is tagged "_1" when it contains this user's display name and
                        // "_0" otherwise, so the friend list can mark the local player; a
                        // substring match also tags names that merely contain it.
                        token += "_" + (token.indexOf(getDisplayNameUserPlayer2()) != -1 ? "1" : "0");
                        DebugLog.logInfo(SUB + "token modificato: " + token);
                        displayNamePlayersList.add(token);


                    }


                    if (gameStarted) {

                        // The room seed is handled only once everyone has joined, so every client
                        // derives the same state from a full roster.
                        handleSeedRoom();
                    }
                } else { // un solo partecipante

                    if (getActivity2() != null && getActivity2().getApplication() != null) {
                        ((CustomApplication) getActivity2().getApplication()).stopMultiplayerWait("updateParticipants");
                    }

                    addParticipantMultiplayer(0, participants);

                    displayNamePlayersList.add(participants + "_" + (participants.indexOf(getDisplayNameUserPlayer2()) == -1 ? "0" : "1"));

                }

                DebugLog.logInfo(SUB + "lista: " + displayNamePlayersList);

                if (getActivity2() != null) {
                    getActivity2().updateFriendList(displayNamePlayersList);
                }

                // An empty list cancels the game; since participants was non-empty this cannot
                // happen on the current paths.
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


            // Both an activity and a signed-in account are needed to build the snapshots client;
            // without them the level stays at its local value.
            if (getActivity2() == null || com.google.android.gms.auth.api.signin.a_2.c(getActivity2()) == null) {
                return;
            }

            q snapshotsClient = com.google.android.gms.games.f.c(getActivity2(), com.google.android.gms.auth.api.signin.a_2.c(getActivity2()));
            if (snapshotsClient == null) {
                return;
            }

            // The snapshot is opened by name and created if it does not exist.
            snapshotsClient.y("livelloDiGioco", true, 3).f(new c.b.a.b.i.e_2() {
                @Override
                public void e(Exception exception) {

                    DebugLog.logInfo(SUB + "onFailure");
                    Log.e("NOTIFICATION TAG", "Error while opening Snapshot.", exception);
                    // On failure the profile is still shown so the interface does not wait for the
                    // level.
                    if (getActivity2() != null) {
                        getActivity2().setUserProfileVisible(true, "GoogleGameManager loadLivelloSnapshot onFailure");
                    }
                }
            }).k(new c.b.a.b.i.a_2<q.a_2<com.google.android.gms.games.t.a_2>, byte[]>() {
                @Override
                public byte[] a(c.b.a.b.i.i<q.a_2<com.google.android.gms.games.t.a_2>> task) {


                    try {
                        // A missing task result or snapshot yields null, which leaves the level
                        // unchanged in the next stage.
                        if (task != null && task.p() != null) {
                            com.google.android.gms.games.t.a_2 snapshot = task.p().a();
                            if (snapshot == null) {
                                return null;
                            } else {
                                byte[] data = snapshot.f2().P0();
                                return data;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Elnetia", "Exception GoogleGameManager executeLivelloGameSaving");
                        e.printStackTrace();
                    }
                    return null;
                }
            }).i(new f<byte[]>() {
                @Override
                public void d(byte[] bytes) {

                    DebugLog.logInfo("GoogleGameManager loadSnapshot bytes: " + bytes);

                    long valoreLong = 0;
                    // The bytes hold the level as decimal text; empty or non-numeric content
                    // leaves the stored level unchanged and only logs 0.
                    if (bytes != null && bytes.length > 0) {
                        String valoreString = new String(bytes);
                        DebugLog.logInfo(SUB + "valoreString: *" + valoreString + "*");
                        if (!valoreString.equals("")) {

                            try {
                                valoreLong = Long.parseLong(valoreString);
                                GameSettings.getInstance().setLevel(valoreLong);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    DebugLog.logInfo(SUB + "valoreLong: " + valoreLong);
                }
            });


        } catch (Exception e3) {
            Log.e("Elnetia", "Exception GoogleGameManager loadLivelloSnapshot");
            e3.printStackTrace();
        }
    }

}
