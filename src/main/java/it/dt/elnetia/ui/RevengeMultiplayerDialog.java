/*
 * Asks whether to play a revenge game and reports the answer to MainActivity.setRevengeGame. The
 * first button sends true; the second button and a back-key cancel send false. show resets the
 * message to the plain question, while showResult prefixes it with a win, loss or draw summary.
 * updateCountdown rewrites the title with a count and, at or below 10, passes index 12 or 13 to
 * onIndexSelected on each one-step drop. clearActivity nulls the field that the countdown, the
 * buttons and the message updates rely on.
 */
package it.dt.elnetia.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

public class RevengeMultiplayerDialog extends Dialog implements View.OnClickListener {

    private CustomTextView titleView;
    private CustomTextView messageView;
    private CustomButton yesButton;
    private CustomButton noButton;
    private MainActivity activity;

    /**
     * Holds the count from the previous updateCountdown call, starting at 0, so a decrease of
     * exactly one can be detected.
     */
    private int lastCountdown;


    public RevengeMultiplayerDialog(final MainActivity context) {
        super(context);

        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.custom_dialog);

            activity = context;

            titleView = findViewById(R.id.titleCustomDialog);
            titleView.setText(" " + context.getResources().getString(R.string.revenge_multiplayer_dialog_title));
            titleView.setVisibility(View.VISIBLE);

            messageView = findViewById(R.id.messageCustomDialog);
            messageView.setText(context.getResources().getString(R.string.revenge_game_multiplayer_dialog_message));
            messageView.setVisibility(View.VISIBLE);

            yesButton = findViewById(R.id.firstButtonCustomDialog);
            yesButton.setText(context.getResources().getString(R.string.yes_button_dialog));
            yesButton.setVisibility(View.VISIBLE);
            yesButton.setOnClickListener(this);

            noButton = findViewById(R.id.secondButtonCustomDialog);
            noButton.setText(context.getResources().getString(R.string.no_button_dialog));
            noButton.setVisibility(View.VISIBLE);
            noButton.setOnClickListener(this);

            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setCanceledOnTouchOutside(false);
            setCancelable(true);

            // The cancel listener uses the constructor's context rather than the activity field,
            // so a back-key cancel still reports false after clearActivity.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        if (context != null)
                            context.setRevengeGame(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearActivity() {
        activity = null;
    }

    public void updateCountdown(int countdown) {
        try {
            if (titleView == null)
                return;

            // A negative count shows the bare title. Otherwise three spaces and the number are
            // appended: 7 gives the title followed by "   7".
            titleView.setText(getContext().getResources().getString(R.string.revenge_multiplayer_dialog_title) + (countdown < 0 ? "" : "   " + countdown));

            if (countdown <= 10)
                try {
                    // Only a drop of exactly one triggers a call: 5 then 4 sends 12, and 2 then 1
                    // sends 13. The first call (0 minus 10) or a skipped tick (7 then 5) sends
                    // nothing.
                    if (activity != null && (lastCountdown - countdown) == 1)
                        activity.onIndexSelected(countdown == 1? 13 : 12);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            // The count is stored even when no index was sent, so the next call compares against
            // it.
            lastCountdown = countdown;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showResult(final int score, final int opponentScore) {
        try {
            // A score of 3 against 5 picks the lose summary, and equal scores pick the draw text.
            // The revenge question follows after a space.
            messageView.setText((score > opponentScore ? activity.getResources().getString(R.string.winner_summary_score) :
                    score < opponentScore ? activity.getResources().getString(R.string.lose_summary_score) :
                            activity.getResources().getString(R.string.equal_revenge_summary_score)) + " " +
                            activity.getResources().getString(R.string.revenge_game_multiplayer_dialog_message));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Calls super.show directly, because this class's show would overwrite the summary with
        // the plain question.
        super.show();
    }

    @Override
    public void show() {
        try {
            messageView.setText(activity.getResources().getString(R.string.revenge_game_multiplayer_dialog_message));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.show();
    }

    @Override
    public void onClick(final View view) {
        // dismiss does not fire the cancel listener, so only this click reports a choice. The
        // first button sends true and any other view sends false.
        dismiss();
        try {
            if (activity != null)
                activity.setRevengeGame(view.getId() == R.id.firstButtonCustomDialog);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
