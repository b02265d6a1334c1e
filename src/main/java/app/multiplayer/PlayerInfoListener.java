/*
 * One-shot Firebase listener run after the add-info transaction found no value. It scans the
 * children of gamesReference for a key equal to idGameMultiplayer. If the game exists, the add is
 * aborted. If it is gone, the code either ends the random online search or declines the friend
 * match. Cancelling the read also aborts the add, with the transaction's skipInvitedPlayers flag.
 */
package app.multiplayer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.board.DebugLog;

class PlayerInfoListener implements ValueEventListener {

    final AddInfoPlayerTransaction transaction;

    PlayerInfoListener(AddInfoPlayerTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        transaction.manager.abortAddInfoPlayer(transaction.skipInvitedPlayers);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshotMGamesReference) {

        try {
            boolean idGameMultiplayerFound = false;
            DebugLog.logInfo("GoogleGameManager addInfoPlayer dataSnapshotMGamesReference: " + dataSnapshotMGamesReference);

            for(DataSnapshot dataSnapshotgame: dataSnapshotMGamesReference.getChildren())
            {
                // Only direct children of gamesReference are compared, and the scan stops at the
                // first equal key.
                if(dataSnapshotgame.getKey().equals(transaction.manager.idGameMultiplayer))
                {
                    idGameMultiplayerFound = true;
                    break;
                }
            }
            // When the game is missing, randomMatch picks between ending the online search and
            // declining the friend match.
            if(!idGameMultiplayerFound)
            {
                if(transaction.manager.randomMatch){
                    // With no lobby reference the lobby is not reset; the matchmaker entry is deleted
                    // instead.
                    if(transaction.manager.matchmakerReference != null)
                    {
                        // The lobby is reset to "none" before the online search is aborted with
                        // the "addInfoPlayer" tag.
                        transaction.manager.matchmakerReference.setValue("none");
                        transaction.manager.abortFindMatchOnline("addInfoPlayer");
                    }
                    else {
                        transaction.manager.deleteMatchmaker();
                    }
                }
                else{
                    transaction.manager.declineFriendMatchOnline(transaction.manager.idGameMultiplayer);
                }
            }
            else {
                // The game still exists, so the add is aborted and the original skipInvitedPlayers
                // flag is passed on.
                transaction.manager.abortAddInfoPlayer(transaction.skipInvitedPlayers);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so no abort or decline runs after a failure inside
            // this method.
            e.printStackTrace();
        }
    }
}
