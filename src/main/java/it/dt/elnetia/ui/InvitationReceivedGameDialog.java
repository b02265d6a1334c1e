/*
 * Asks the user to accept or decline a received multiplayer game invitation and reports the choice
 * to the main activity. showInvitation writes the message text and caches the game id, inviter
 * name, alias and variant in fields, which onClick later passes to the activity. The plain show()
 * goes through showInvitation with empty values, so it gets the generic message. The dialog cannot
 * be cancelled, so it closes only through one of its two buttons.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import app.board.DebugLog;

public class InvitationReceivedGameDialog extends Dialog implements View.OnClickListener {
    /**
     * Invitation data from the latest showInvitation call, read by onClick and getGameId.
     */
    private String gameId = "";
    private String playerName = "";
    private String playerAlias = "";
    private int gameVariant = 0;

    private MainActivity mainActivity;

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;

    public InvitationReceivedGameDialog(final MainActivity pContext) {
        super(pContext);
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            mainActivity = pContext;

            titleView = (CustomTextView) findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + pContext.getResources().getString(R.string.invitation_received_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = (CustomTextView) findViewById(R.id.messageCustomDialog);
            messageView.setText(pContext.getResources().getString(R.string.invitation_received_games_message_dialog));
            messageView.setVisibility(View.VISIBLE);

            yesButton = (CustomButton) findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(pContext.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);

            noButton = (CustomButton) findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(pContext.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            // Not cancelable: the back key and outside taps cannot close it, so every close goes
            // through accept or decline.
            setCancelable(false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void show() {
        showInvitation("", "", "", 0);
    }

    /**
     * Shows the invitation for the given game and inviting player.
     *
     * @param idGameParam      a {@link java.lang.String} object.
     * @param namePlayerParam  a {@link java.lang.String} object.
     * @param aliasPlayerParam a {@link java.lang.String} object.
     * @param variantGameParam a int.
     */
    public void showInvitation(final String idGameParam, final String namePlayerParam, final String aliasPlayerParam, final int variantGameParam) {
        try {
            // With an alias, the message names the inviter. For example, name " Red " and alias
            // "blue7" give "Red alias blue7 " followed by the resource text. A blank or null name
            // drops the "name alias" prefix.
            if (aliasPlayerParam != null && !aliasPlayerParam.equals("")) {
                String message = "";
                if (namePlayerParam != null && !namePlayerParam.trim().equals("")) {
                    message = namePlayerParam.trim() + " alias ";
                }
                message += aliasPlayerParam + " " + mainActivity.getResources().getString(R.string.invitation_received_games_with_name_player_message_dialog);
                messageView.setText(message);
            }
            else {
                // An empty or null alias falls back to the generic invitation message.
                messageView.setText(mainActivity.getResources().getString(R.string.invitation_received_games_message_dialog));
            }

            DebugLog.logInfo("InvitationReceivedGameDialog showCustom idGameParam: " + idGameParam);
            DebugLog.logInfo("InvitationReceivedGameDialog showCustom namePlayerParam: " + namePlayerParam);
            DebugLog.logInfo("InvitationReceivedGameDialog showCustom variantGameParam: " + variantGameParam);

            gameId = idGameParam;
            // The name is stored trimmed, and a null name becomes empty. The alias and id are
            // stored unchanged, so they may be null.
            playerName = (namePlayerParam != null) ? namePlayerParam.trim() : "";
            playerAlias = aliasPlayerParam;
            gameVariant = variantGameParam;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Outside the try block, so the dialog appears even if filling in the message failed.
        super.show();
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        try {
            if (mainActivity != null) {
                // The first button accepts with the cached values; any other clicked view declines
                // the cached game id.
                if (v.getId() == R.id.firstButtonCustomDialog) {
                    mainActivity.acceptInviteToRoom(gameId, playerAlias, playerName, gameVariant);
                }
                else {
                    mainActivity.declineInvitation(gameId);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The dialog closes after either choice, even when the activity is null or the call threw.
        dismiss();
    }

    /**
     * <p>Getter for the field <code>gameId</code>.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getGameId() {
        // Returns the id cached by the latest showInvitation, which is "" after a plain show().
        return gameId;
    }
}
