/*
 * Firebase transaction handler that enters this player into a shared string node and, once that
 * succeeds, wires the manager's match listeners. doTransaction stops the application's add-info
 * timer, then replaces "none" or appends to a value that lacks the player's name. onComplete
 * reacts to the result. On commit it resets the abort counter, attaches listeners under
 * matchReference and marks the game as multiplayer. A rejected value that lacks the player's name
 * aborts, and a missing value starts a PlayerInfoListener check of whether the game still exists.
 */
package app.multiplayer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import app.board.DebugLog;
import app.elnetia.state.StateGameManager;

import it.dt.elnetia.ui.CustomApplication;

class AddInfoPlayerTransaction implements Transaction.Handler {

    final GoogleGameManager manager;
    /**
     * When true, onComplete attaches no invitedPlayers listener; PlayerInfoListener passes the
     * flag on to abortAddInfoPlayer.
     */
    final boolean skipInvitedPlayers;

    AddInfoPlayerTransaction(GoogleGameManager manager, boolean skipInvitedPlayers) {
        this.manager = manager;
        this.skipInvitedPlayers = skipInvitedPlayers;
    }

    @Override
    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
        try{
            DebugLog.logInfo("GoogleGameManager addInfoPlayer onComplete commit: " + committed);
            DebugLog.logInfo("GoogleGameManager addInfoPlayer onComplete dataSnapshot: " + dataSnapshot);
            if(committed)
            {
                // The abort counter is cleared only after a successful commit.
                manager.counterAbortAddInfoPlayer = 0;
                manager.addPlayersListener();
                // messageReference is set here, ahead of the addMessageListener call.
                manager.messageReference = manager.matchReference.child("message");
                manager.addMessageListener();
                manager.infoListener = manager.createInfoListener();
                manager.matchReference.child("info").addValueEventListener(manager.infoListener);
                if(!skipInvitedPlayers) {
                    manager.invitedPlayersListener = manager.createInvitedPlayersListener();
                    manager.matchReference.child("invitedPlayers").addValueEventListener(manager.invitedPlayersListener);
                }
                manager.readyToPlayListener = manager.getReadyToPlayListener();
                manager.matchReference.child("readyToPlay").addValueEventListener(manager.readyToPlayListener);
                manager.addGameListener();
                // The game is flagged as multiplayer only after every listener is attached.
                StateGameManager.getInstance().setMultiplayer(true);
            }
            else if(dataSnapshot != null && dataSnapshot.getValue(String.class) != null && !GoogleGameManager.hasParticipant(dataSnapshot.getValue(String.class), manager.getDisplayNameUserPlayer()))
            {
                // Not committed, and the stored value still lacks this player's name, so the add
                // is abandoned.
                manager.abortAddInfoPlayer(skipInvitedPlayers);
            }
            else if(dataSnapshot == null || dataSnapshot.getValue(String.class) == null) {
                // A null value leads to a one-time read of gamesReference, letting
                // PlayerInfoListener decide between aborting and ending the search.
                manager.gamesReference.addListenerForSingleValueEvent(new PlayerInfoListener(this));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Transaction.Result doTransaction(MutableData mutableData) {

        try {
            // Firebase can run doTransaction more than once, so the timer stop is repeated on
            // every attempt.
            if(manager.getActivity() != null && manager.getActivity().getApplication() != null) {
                ((CustomApplication) manager.getActivity().getApplication()).stopAddInfoPlayersTimer();
            }
            DebugLog.logInfo("GoogleGameManager addInfoPlayer mutableData: " + mutableData);
            // "none" (any case) is replaced by the game id; any other string without the second
            // player's name gets "_elnetia_" plus the game id appended, e.g. "g1" becomes
            // "g1_elnetia_g2".
            if (mutableData != null && mutableData.getValue(String.class) != null) {
                if (mutableData.getValue(String.class).equalsIgnoreCase("none")) {
                    mutableData.setValue(manager.getInfoEntry());
                    return Transaction.success(mutableData);
                } else if (!GoogleGameManager.hasParticipant(mutableData.getValue(String.class), manager.getDisplayNameUserPlayer())) {
                    mutableData.setValue(mutableData.getValue(String.class) + "_elnetia_" + manager.getInfoEntry());
                    return Transaction.success(mutableData);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Aborting leaves the node unchanged and reaches onComplete with committed false. This
        // happens on a null value, on a value that already names this player, or on any exception.
        return Transaction.abort();
    }
}
