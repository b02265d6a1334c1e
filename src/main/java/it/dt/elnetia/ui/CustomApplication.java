/*
 * Process-wide Android Application that stores the app context and the current MainActivity in
 * static fields, and owns the CountDownTimers that pace a multiplayer card game. Most timers wait
 * a random 1 or 2 seconds and then make one call on the GoogleGameManager singleton. Longer timers
 * drive what the player sees: a 60 s close-room countdown, a 60 s next-hand countdown, a 3 s wait
 * before play resumes, a 10 or 22 s turn limit, a 120 s inactivity limit and a 1 s delayed card
 * play. Every start method first calls its matching stop, so at most one timer of each kind is
 * pending. Boolean flags record which of the longer countdowns are running. Callbacks reach the UI
 * only through the static mainActivity after a null check. onCreate stores the context, refreshes
 * preferences when the version code changes and loads settings.
 */
package it.dt.elnetia.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

import base.app.BaseApplication;
import app.board.DebugLog;
import app.multiplayer.GoogleGameManager;
import app.elnetia.state.AnimationConfig;
import app.elnetia.state.StateGameManager;

/**
 * The Application object lives for the whole process, so timers kept here outlast any activity;
 * the three static timers are driven by static methods that need no instance, the rest by instance
 * methods.
 */
public class CustomApplication extends BaseApplication {

    /**
     * Assigned in onCreate, so it stays null until the framework has called that method.
     */
    private static Context appContext;
    /**
     * Written by setMainActivity and read by the timer callbacks on each tick or finish; every
     * callback checks it for null, so clearing it makes the callbacks skip their activity calls.
     */
    private static MainActivity mainActivity;

    /**
     * Static, and handled by static synchronized methods, which lock the class object rather than
     * the instance that guards the instance timers.
     */
    private static CountDownTimer declineInvitePlayersTimer, readyToPlayTimer, readTimeRoomTimer;
    /**
     * One slot per kind of countdown; after cancel or finish a field still points at its last
     * timer, so the non-null checks in the stop methods mean "created at least once", not
     * "running".
     */
    private CountDownTimer closeRoomForTimeoutTimer, smazzataForMasterTimer, tempoDiGiocoTimer, nextSmazzataTimer, inactivityGameTimer;
    /**
     * cardToPlayTimer is the one slot that is built once and restarted; the others get a new
     * object on every start.
     */
    private CountDownTimer occupatoFlagTimer, cardToPlayTimer, matchMakerRunTransactionTimer, addInfoPlayersTimer, deleteMMatchMakerTimer;
    /**
     * abortCloseRoomForTimeoutTimer and closeRoomForTimeoutTimer both end in closeRoomForTimeout,
     * one after 1–2 s and the other after 60 s; stopping one leaves the other pending.
     */
    private CountDownTimer deleteMeInInfoTimer, deleteParticipantInInfoTimer, messageReceiverListenerTimer, sendMessagePlayerTimer, abortCloseRoomForTimeoutTimer;

    /**
     * Each flag is set true just before its timer starts and cleared by that timer's onFinish or
     * by its stop method; the callbacks that write them are not synchronized methods.
     */
    private boolean closeRoomRunning = false, smazzataForMasterRunning = false, nextSmazzataRunning = false;
    /**
     * Holds the argument of the latest startCardToPlayTimer call; the reused timer reads it when
     * it fires, not when it was built.
     */
    private boolean cardToPlayDealCards;
    /**
     * Guards the turn timer's onFinish: stop clears it before cancelling, so onFinish acts only
     * while it is still true.
     */
    private boolean tempoDiGiocoRunning;

    /**
     * The framework constructs the Application; the flag starts false so no turn timeout is acted
     * on before startTempoDiGiocoPerGiocatoreTimer sets it.
     */
    public CustomApplication() {
        tempoDiGiocoRunning = false;
    }

    /**
     * Cancels the pending decline-invite call if a timer was ever created; cancelling a timer that
     * already finished or was cancelled triggers no callback, so repeat calls do nothing more.
     */
    public static synchronized void stopAbortDeclineInvitePlayersTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopAbortDeclineInvitePlayersMultiplayerCountDownTimer");
            if(declineInvitePlayersTimer != null) declineInvitePlayersTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortDeclineInvitePlayersMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending server-time seed read; the field keeps pointing at the cancelled timer.
     */
    public static synchronized void stopAbortReadTimeRoomTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopAbortReadTimeRoomMultiplayerCountDownTimer");
            if(readTimeRoomTimer != null) readTimeRoomTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortReadTimeRoomMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending ready-to-play report; the start method calls this first so a restart
     * never leaves two reports queued.
     */
    public static synchronized void stopAbortReadyToPlayTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopAbortReadyToPlayMultiplayerCountDownTimer");
            if(readyToPlayTimer != null) readyToPlayTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortReadyToPlayMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Gives code without a Context of its own the application context; returns null if called
     * before onCreate.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns whatever setMainActivity last stored, which may be null.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Schedules GoogleGameManager.declineInvite after a random 1–2 s; a second call within that
     * delay cancels the first request, so only the last one fires.
     */
    public static synchronized void startAbortDeclineInvitePlayersTimer() {
        try {
            DebugLog.logError("Google CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer");

            // Overwriting the field would not cancel the old CountDownTimer, which would still
            // fire; cancelling first keeps a single decline pending.
            stopAbortDeclineInvitePlayersTimer();

            Random random = new Random();
            // nextInt(3) yields 0, 1 or 2 and zero is raised to 1, so the delay is 1 s in two
            // cases out of three and 2 s in one.
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            // Computed in int and widened, e.g. 2 * 1000 = 2000 ms; using the same value as the
            // tick interval leaves onFinish as the only callback that does work.
            long millis = delaySeconds * 1000;
            declineInvitePlayersTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    // This catch is needed because onFinish runs later on the timer's looper,
                    // after the outer try of the start method has already returned.
                    try {
                        DebugLog.logError("Google CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().declineInvite();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(declineInvitePlayersTimer != null) declineInvitePlayersTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortDeclineInvitePlayersMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Same 1–2 s pattern as the decline timer, ending in loadSeedFromServerTime; a restart
     * replaces the pending read.
     */
    public static synchronized void startAbortReadTimeRoomTimer() {
        try {
            DebugLog.logError("Google CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer");

            stopAbortReadTimeRoomTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            readTimeRoomTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().loadSeedFromServerTime();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(readTimeRoomTimer != null) readTimeRoomTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortReadTimeRoomMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Same 1–2 s pattern, ending in addReadyToPlay; static like the other two, so it can be
     * triggered without the instance.
     */
    public static synchronized void startAbortReadyToPlayTimer() {
        try {
            DebugLog.logError("Google CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer");

            stopAbortReadyToPlayTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            readyToPlayTimer = new CountDownTimer(millis, millis) {

                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().addReadyToPlay();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(readyToPlayTimer != null) readyToPlayTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortReadyToPlayMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Two minutes (120000 ms) of inactivity, ticking every 500 ms only for logging; when it runs
     * out the multiplayer game is stopped.
     */
    public synchronized void startInactivityGameTimer() {
        // Calling again cancels the running countdown and starts a fresh 120 s one, so repeated
        // calls act as a reset of the idle window.
        try {
            DebugLog.logError("Google CustomApplication startIncativityGameMultiplayerCountDownTimer");

            stopInactivityGameTimer();

            long millis = 120000;
            inactivityGameTimer = new CountDownTimer(millis, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division floors the seconds, e.g. 119600 ms logs 119.
                    DebugLog.logInfo("CustomApplication startIncativityGameMultiplayerCountDownTimer onTick: " + (millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startIncativityGameMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().stopGameInMultiplayer();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(inactivityGameTimer != null) inactivityGameTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startIncativityGameMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * After the random 1–2 s delay the manager is asked to look for an online match;
     * stopAllCountDownTimers cancels this before it fires.
     */
    public synchronized void startMatchMakerRunTransactionTimer() {
        try {
            DebugLog.logError("Google CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer");

            stopMatchMakerRunTransactionTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            matchMakerRunTransactionTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().findMatchOnline();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(matchMakerRunTransactionTimer != null) matchMakerRunTransactionTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startMatchMakerRunTransactionMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * A 60 s countdown in 500 ms steps that feeds three on-screen counters and then leaves the
     * score summary through the activity.
     */
    public synchronized void startNextSmazzataTimer() {
        try {
            DebugLog.logError("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer");

            stopNextSmazzataTimer();

            long millis = 60000;
            nextSmazzataTimer = new CountDownTimer(millis, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        DebugLog.logError("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer onTick: " + (millisUntilFinished / 1000));

                        if(mainActivity != null) {
                            // Each value is rounded seconds, e.g. 59600 ms gives 60 and 1400 ms
                            // gives 1, or -1 when the multiplayer-start flag is off or
                            // nextSmazzataRunning is false; the three calls differ only in the
                            // display they update.
                            mainActivity.updateRevengeCountdown(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000f) : -1);
                            mainActivity.updateScoreCountdown(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000f) : -1);
                            mainActivity.updateWaitCountdown(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") && nextSmazzataRunning ? Math.round(millisUntilFinished / 1000f) : -1);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // Cleared before the activity call, so isNextSmazzataRunning already reads
                        // false while onBackPressedSummaryScore runs.
                        nextSmazzataRunning = false;
                        DebugLog.logError("Google CustomApplication startNextSmazzataMultiplayerCountDownTimer onFinish");
                        if(mainActivity != null)
                            mainActivity.onBackPressedSummaryScore(true);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(nextSmazzataTimer != null) {
                // Set before start so the ticks, which test this flag, show seconds instead of -1.
                nextSmazzataRunning = true;
                nextSmazzataTimer.start();
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startNextSmazzataMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * A 3 s wait shown on the wait screen, after which the manager is marked connected and ready
     * and play resumes.
     */
    public synchronized void startSmazzataForMasterTimer() {
        try {
            DebugLog.logError("Google CustomApplication startSmazzataForMasterMultiplayerCountDownTimer");

            stopSmazzataForMasterTimer();
            // The 60 s next-hand countdown is cancelled here, so its onBackPressedSummaryScore
            // call no longer happens once this wait has begun.
            stopNextSmazzataTimer();

            long millis = 3000;
            smazzataForMasterTimer = new CountDownTimer(millis, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if(mainActivity != null) {
                            // Called on every 500 ms tick, about six times over the 3 s, so the
                            // wait screen is shown again each time.
                            mainActivity.showWaitFragment();
                            // Unlike the next-hand ticks, only the multiplayer-start flag chooses
                            // between seconds and -1; e.g. 2500 ms rounds up to 3.
                            mainActivity.updateWaitCountdown(StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer") ? Math.round(millisUntilFinished / 1000f) : -1);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        smazzataForMasterRunning = false;
                        DebugLog.logError("Google CustomApplication startSmazzataForMasterMultiplayerCountDownTimer onFinish");
                        // With no activity registered the finish only clears the flag: the manager
                        // is not marked connected or ready and playMultiplayer is not called.
                        if(mainActivity != null) {
                            // Connected and ready are both set before playMultiplayer, so play
                            // starts with the manager already in that state.
                            GoogleGameManager.getInstance().setConnected(true);
                            GoogleGameManager.getInstance().setReady(true, "");
                            mainActivity.playMultiplayer();
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(smazzataForMasterTimer != null) {
                smazzataForMasterRunning = true;
                smazzataForMasterTimer.start();
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startSmazzataForMasterMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Starts the move time limit for one player: 10 s when player is 1, 22 s for any other value.
     */
    public synchronized void startTempoDiGiocoPerGiocatoreTimer(int player) {
        try {
            DebugLog.logError("Google CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer");

            // Stopping first also clears tempoDiGiocoRunning, so when the check below returns
            // early no turn timer is left running.
            stopTempoDiGiocoPerGiocatoreTimer("start");

            // Outside a multiplayer game the call ends here, after the stop above has run.
            if(!StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) return;

            // e.g. player 1 gives 10000 ms and player 2 gives 22000 ms; ticks come every 100 ms,
            // but onTick only tests the flag.
            long millis = player == 1 ? 10000 : 22000;
            tempoDiGiocoTimer = new CountDownTimer(millis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        if(!tempoDiGiocoRunning) return;
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // A finish that arrives after stopTempoDiGiocoPerGiocatoreTimer has
                        // cleared the flag is ignored.
                        if(!tempoDiGiocoRunning) return;
                        DebugLog.logError("Google CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer onFinish");
                        // Cleared before the game-state check, so the flag reads false even when
                        // that check then returns without ending the turn.
                        tempoDiGiocoRunning = false;

                        // The multiplayer-start flag is read again at expiry, since it can change
                        // during the 10 or 22 s.
                        if(!StateGameManager.getInstance().getStateGame().getBoolValue("inizio_partita_multiplayer")) return;

                        if(mainActivity != null)
                            mainActivity.endPlayerTurnTimer(player, true, "");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Set after the timer object exists and before start, so this timer's onFinish sees
            // true unless a stop happens first.
            tempoDiGiocoRunning = true;
            tempoDiGiocoTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the quick 1–2 s close-room call; the 60 s close-room countdown has its own stop
     * method.
     */
    public synchronized void stopAbortCloseRoomForTimeoutTimer() {
        try {
            DebugLog.logInfo("Google CustomApplication stopAbortCloseRoomForTimeoutMultiplayerCountDownTimer");
            if(abortCloseRoomForTimeoutTimer != null) abortCloseRoomForTimeoutTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortCloseRoomForTimeoutMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending message-listener registration.
     */
    public synchronized void stopAbortMessageReceiverListenerTimer() {
        try {
            DebugLog.logInfo("Google CustomApplication stopAbortMessageReceiverListenerMultiplayerCountDownTimer");
            if(messageReceiverListenerTimer != null) messageReceiverListenerTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortMessageReceiverListenerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending send along with the source string that timer captured.
     */
    public synchronized void stopAbortSendMessagePlayerTimer() {
        try {
            DebugLog.logInfo("Google CustomApplication stopAbortSendMessagePlayerMultiplayerCountDownTimer");
            if(sendMessagePlayerTimer != null) sendMessagePlayerTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAbortSendMessagePlayerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending attachGameListener call and the reset flag it captured.
     */
    public synchronized void stopAddInfoPlayersTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopAddInfoPlayersMultiplayerCountDownTimer");
            if(addInfoPlayersTimer != null) addInfoPlayersTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAddInfoPlayersMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The hand-finish timer is always stopped; with stopTurnTimers true the turn timer and the
     * next-hand timer are stopped as well, otherwise those two keep running. The decline-invite and delete-me
     * timers are not touched here.
     */
    public synchronized void stopAllCountDownTimers(boolean stopTurnTimers) {
        // Each stop call below catches its own exceptions, so one failing timer does not keep the
        // later ones in the list from being cancelled.
        try {
            DebugLog.logInfo("CustomApplication GoogleGameManager stopAllCountDownTimer value: " + stopTurnTimers);

            // The card-to-play and occupato timers are not in this list either, so a card play
            // scheduled less than a second ago still fires.
            stopSmazzataForMasterTimer();

            if(stopTurnTimers) {
                stopTempoDiGiocoPerGiocatoreTimer("stopAllCountDownTimer");
                stopNextSmazzataTimer();
            }

            stopMatchMakerRunTransactionTimer();
            stopAddInfoPlayersTimer();
            stopDeleteMMatchMakerTimer();
            stopDeleteParticipantInInfoTimer();
            stopAbortMessageReceiverListenerTimer();
            stopAbortSendMessagePlayerTimer();
            stopAbortCloseRoomForTimeoutTimer();
            // The source string only labels the log entry; stopping this countdown also blanks the
            // dialog text and clears closeRoomRunning.
            stopCloseRoomForTimeoutTimer("stopAllCountDownTimer");
            stopInactivityGameTimer();
            stopAbortReadyToPlayTimer();
            stopAbortReadTimeRoomTimer();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopAllCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels without clearing the field, so startCardToPlayTimer can restart the same object.
     */
    public synchronized void stopCardToPlayTimer() {
        try {
            if(cardToPlayTimer != null) cardToPlayTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopCardToPlayCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The dialog text and closeRoomRunning are reset only when the close-room countdown has been
     * created at least once.
     */
    public synchronized void stopCloseRoomForTimeoutTimer(String source) {
        try {
            DebugLog.logInfo("Google CustomApplication stopCloseRoomForTimeoutMultiplayerCountDownTimer sorgente: " + source);

            // Once a timer exists, every stop blanks the dialog and clears the flag, even if that
            // countdown had already finished.
            if(closeRoomForTimeoutTimer != null) {
                closeRoomForTimeoutTimer.cancel();
                if(mainActivity != null)
                    mainActivity.updateMultiplayerDialogName("");
                closeRoomRunning = false;
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopCloseRoomForTimeoutMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending matchmaker deletion.
     */
    public synchronized void stopDeleteMMatchMakerTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopDeleteMMatchMakerMultiplayerCountDownTimer");
            if(deleteMMatchMakerTimer != null) deleteMMatchMakerTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopDeleteMMatchMakerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending deleteMeFromInfo call; apart from startDeleteMeInInfoTimer, this is the
     * only method here that does so.
     */
    public synchronized void stopDeleteMeInInfoTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopDeleteMeInInfoMultiplayerCountDownTimer");
            if(deleteMeInInfoTimer != null) deleteMeInInfoTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopDeleteMeInInfoMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending participant removal together with the index it captured.
     */
    public synchronized void stopDeleteParticipantInInfoTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopDeleteParticipantInInfoMultiplayerCountDownTimer");
            if(deleteParticipantInInfoTimer != null) deleteParticipantInInfoTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopDeleteParticipantInInfoMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the inactivity countdown, so stopGameInMultiplayer is not called for it.
     */
    public synchronized void stopInactivityGameTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopIncativityGameMultiplayerCountDownTimer");
            if(inactivityGameTimer != null) inactivityGameTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopIncativityGameMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the pending findMatchOnline call.
     */
    public synchronized void stopMatchMakerRunTransactionTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopMatchMakerRunTransactionMultiplayerCountDownTimer");
            if(matchMakerRunTransactionTimer != null) matchMakerRunTransactionTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopMatchMakerRunTransactionMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared only when a timer exists; that is enough because the flag is set true
     * only after a timer has been created.
     */
    public synchronized void stopNextSmazzataTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopNextSmazzataMultiplayerCountDownTimer");

            if(nextSmazzataTimer != null) {
                nextSmazzataTimer.cancel();
                nextSmazzataRunning = false;
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopNextSmazzataMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancels the occupato timer if the field is set.
     */
    public synchronized void stopOccupatoFlagTimer() {
        try {
            DebugLog.logInfo("MainActivity stopOccupatoFlagCountDownTimer");
            if(occupatoFlagTimer != null) occupatoFlagTimer.cancel();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopOccupatoFlagCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the 3 s wait also clears its flag, so isSmazzataForMasterRunning turns false
     * without playMultiplayer being called.
     */
    public synchronized void stopSmazzataForMasterTimer() {
        try {
            DebugLog.logError("Google CustomApplication stopSmazzataForMasterMultiplayerCountDownTimer");

            if(smazzataForMasterTimer != null) {
                smazzataForMasterTimer.cancel();
                smazzataForMasterRunning = false;
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopSmazzataForMasterMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before cancel, so onFinish does nothing if it runs after this point.
     */
    public synchronized void stopTempoDiGiocoPerGiocatoreTimer(String sorgente) {
        try {
            DebugLog.logError("Google CustomApplication stopTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer sorgente: " + sorgente);

            if(tempoDiGiocoTimer != null) {
                tempoDiGiocoRunning = false;
                tempoDiGiocoTimer.cancel();
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication stopTempoDiGiocoPerGiocatoreMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * These getters are synchronized with the start and stop methods, but the timer callbacks
     * write the same flags outside the lock.
     */
    public synchronized boolean isCloseRoomRunning() {
        return closeRoomRunning;
    }

    public synchronized boolean isNextSmazzataRunning() {
        return nextSmazzataRunning;
    }

    public synchronized boolean isSmazzataForMasterRunning() {
        return smazzataForMasterRunning;
    }

    public synchronized boolean isTempoDiGiocoRunning() {
        return tempoDiGiocoRunning;
    }

    /**
     * An instance method that writes a static field; every callback shares the value, and passing
     * null turns their activity calls off.
     */
    public void setMainActivity(MainActivity mainActivity) {
        CustomApplication.mainActivity = mainActivity;
    }

    /**
     * Same 1–2 s pattern, ending in closeRoomForTimeout; it neither sets closeRoomRunning nor
     * touches the 60 s close-room countdown.
     */
    public synchronized void startAbortCloseRoomForTimeoutTimer() {
        try {
            DebugLog.logInfo("Google CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer");

            stopAbortCloseRoomForTimeoutTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            abortCloseRoomForTimeoutTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logInfo("Google CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().closeRoomForTimeout();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(abortCloseRoomForTimeoutTimer != null) abortCloseRoomForTimeoutTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortCloseRoomForTimeoutMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Application.onCreate runs on the main thread before any activity starts; here it fills
     * appContext and loads the stored settings.
     */
    @Override
    public void onCreate() {
        try {
            // Class.forName initializes AsyncTask here, on the main thread and before
            // super.onCreate; any Throwable, including a missing class, is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch(Throwable ignore) {
        }

        super.onCreate();

        try {
            // Assigned first, so getAppContext works even if the preference steps below fail.
            appContext = this;
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            try {
                PackageManager packageManager = this.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
                // The stored code defaults to 0, so the first launch and every launch with a
                // different version code rewrite it and switch Music back on; commit writes before
                // execution continues.
                if(settings.getInt("version_code_app", 0) != packageInfo.versionCode)
                    settings.edit().putInt("version_code_app", packageInfo.versionCode).putBoolean("Music", true).commit();
            } catch(Exception e) {
                // A failed version lookup is only logged, so the animation reset and the settings
                // load still run.
                Log.d("Elnetia", "Exception CustomApplication check versionCode");
                e.printStackTrace();
            }

            // Runs after the version check, so loadSettings sees any value that was just
            // committed.
            AnimationConfig.getInstance().resetAnimationScale();
            SettingsActivity.loadSettings(settings);
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication onCreate()");
            e.printStackTrace();
        }
    }

    /**
     * Same 1–2 s pattern, ending in addMessageListener; a restart within the delay replaces the
     * pending registration.
     */
    public synchronized void startAbortMessageReceiverListenerTimer() {
        try {
            DebugLog.logInfo("Google CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer");

            stopAbortMessageReceiverListenerTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            messageReceiverListenerTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logInfo("Google CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().addMessageListener();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(messageReceiverListenerTimer != null) messageReceiverListenerTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortMessageReceiverListenerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The source string is captured and passed to sendMessagePlayer when the timer fires; a second
     * call within the delay replaces the first, so only the later source is sent.
     */
    public synchronized void startAbortSendMessagePlayerTimer(String sorgente) {
        try {
            DebugLog.logInfo("Google CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer");

            stopAbortSendMessagePlayerTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            sendMessagePlayerTimer = new CountDownTimer(millis, millis) {

                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logInfo("Google CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().sendMessagePlayer(sorgente);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(sendMessagePlayerTimer != null) sendMessagePlayerTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAbortSendMessagePlayerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * reset is captured and forwarded to attachGameListener after 1–2 s; e.g. a call with true and
     * then one with false 500 ms later end in a single attach with false.
     */
    public synchronized void startAddInfoPlayersTimer(boolean reset) {
        try {
            DebugLog.logError("Google CustomApplication startAddInfoPlayersMultiplayerCountDownTimer");

            stopAddInfoPlayersTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            addInfoPlayersTimer = new CountDownTimer(millis, millis) {

                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startAddInfoPlayersMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().attachGameListener(reset);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(addInfoPlayersTimer != null) addInfoPlayersTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startAddInfoPlayersMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The timer object is built only while the field is null and is then reused and restarted;
     * after one second the activity plays a card with the flag of the latest call.
     */
    public synchronized void startCardToPlayTimer(boolean dealCards) {
        // Stopping first cancels a card play that has not fired yet, so two calls within one
        // second produce a single playCard.
        try {
            stopCardToPlayTimer();
            // Written before the restart, so the reused timer's onFinish reads this call's value.
            cardToPlayDealCards = dealCards;

            if(cardToPlayTimer == null) {
                cardToPlayTimer = new CountDownTimer(1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        try {
                            if(mainActivity != null)
                                mainActivity.playCard(cardToPlayDealCards);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
            }

            if(cardToPlayTimer != null) cardToPlayTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startCardToPlayCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Starts a 60 s countdown shown in the multiplayer dialog as mm:ss each second; if nothing
     * stops it, the room is closed through the manager.
     */
    public synchronized void startCloseRoomForTimeoutTimer(String sorgente) {
        try {
            DebugLog.logInfo("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer sorgente: " + sorgente);

            // The internal stop blanks the dialog and clears closeRoomRunning before this method
            // sets the flag again.
            stopCloseRoomForTimeoutTimer("startCloseRoomForTimeoutMultiplayerCountDownTimer");

            long millis = 60000;
            closeRoomForTimeoutTimer = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        DebugLog.logInfo("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer onTick: " + millisUntilFinished);

                        String minutes, seconds, time = "";
                        int min, sec, secTmp;
                        // While the flag is false, the empty time string is written, which blanks
                        // the dialog text.
                        if(closeRoomRunning) {
                            // e.g. 59400 ms gives secTmp 59, min 0 and sec 59, so the text is
                            // "00:59"; a single-digit part gets a leading zero.
                            secTmp = (int) (millisUntilFinished / 1000);
                            min = secTmp / 60;
                            sec = secTmp - min * 60;
                            minutes = min < 10 ? "0" + min : "" + min;
                            seconds = sec < 10 ? "0" + sec : "" + sec;
                            time = minutes + ":" + seconds;
                        }
                        DebugLog.logInfo("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer time: " + time);
                        if(mainActivity != null)
                            mainActivity.updateMultiplayerDialogName(time);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logInfo("Google CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer onFinish closeRoomForTimeoutMultiplayerCountDownTimerRunBoolean: " + closeRoomRunning);

                        // "00:00" is shown on every finish, before the flag check, even when the
                        // close is skipped.
                        if(mainActivity != null)
                            mainActivity.updateMultiplayerDialogName("00:00");

                        // Cleared before the manager call, so isCloseRoomRunning already reads
                        // false while closeRoomForTimeout runs.
                        if(!closeRoomRunning) return;
                        closeRoomRunning = false;
                        GoogleGameManager.getInstance().closeRoomForTimeout();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(closeRoomForTimeoutTimer != null) {
                // Set right before start; the ticks format the time only while it stays true.
                closeRoomRunning = true;
                closeRoomForTimeoutTimer.start();
            }
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startCloseRoomForTimeoutMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * Same 1–2 s pattern, ending in deleteMatchmaker; stopAllCountDownTimers cancels it.
     */
    public synchronized void startDeleteMMatchMakerTimer() {
        try {
            DebugLog.logError("Google CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer");

            stopDeleteMMatchMakerTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            deleteMMatchMakerTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().deleteMatchmaker();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(deleteMMatchMakerTimer != null) deleteMMatchMakerTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startDeleteMMatchMakerMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The flag is captured and passed to deleteMeFromInfo after the random 1–2 s delay.
     */
    public synchronized void startDeleteMeInInfoTimer(boolean explicitLeave) {
        // A restart within the delay replaces the pending call, so only the latest explicitLeave
        // value reaches the manager.
        try {
            DebugLog.logError("Google CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer");

            stopDeleteMeInInfoTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            deleteMeInInfoTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().deleteMeFromInfo(explicitLeave);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(deleteMeInInfoTimer != null) deleteMeInInfoTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startDeleteMeInInfoMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }

    /**
     * The index is captured and passed to removeParticipantFromInfo after 1–2 s; if index 2 and
     * then index 3 are sent within that delay, only 3 reaches the manager.
     */
    public synchronized void startDeleteParticipantInInfoTimer(int index) {
        try {
            DebugLog.logError("Google CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer");

            stopDeleteParticipantInInfoTimer();

            Random random = new Random();
            int delaySeconds = random.nextInt(3);
            if(delaySeconds == 0) delaySeconds = 1;

            long millis = delaySeconds * 1000;
            deleteParticipantInInfoTimer = new CountDownTimer(millis, millis) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    try {
                        DebugLog.logError("Google CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer onFinish");
                        GoogleGameManager.getInstance().removeParticipantFromInfo(index);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            if(deleteParticipantInInfoTimer != null) deleteParticipantInInfoTimer.start();
        } catch(Exception e) {
            Log.e("Elnetia", "Exception CustomApplication startDeleteParticipantInInfoMultiplayerCountDownTimer()");
            e.printStackTrace();
        }
    }
}
