/*
 * Builds a last-gamed-player row from a space-separated string: field 0 is the name, field 1 the
 * nickname and an optional field 2 the player id used for the profile. The profile area shows only
 * when field 2 exists and is non-empty, and both profile controls pass that field to
 * showPlayerProfile. The challenge button sends the row's trimmed nickname text to
 * handleOpponentSelected. A new row layout is inflated on each call, and if filling fails part-way
 * the row keeps whatever was set before the exception and no listeners are attached.
 */
package app.elnetia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

import java.util.List;

public class LastGamedPlayerAdapter extends ArrayAdapter<String> {

    private int layoutResId;
    /**
     * Used only to get the LayoutInflater system service.
     */
    private Context context;

    public LastGamedPlayerAdapter(Context context, int layoutResourceId,
                                 List<String> players) {
        super(context, layoutResourceId, players);
        layoutResId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, null);
        // The recycled view argument is discarded, so every row is freshly inflated from
        // game_last_gamed_player_online_item.
        view = inflater.inflate(R.layout.game_last_gamed_player_online_item, null);

        try {
            CustomTextView namePlayerGameLastGamedPlayerOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.namePlayerGameLastGamedPlayerOnlineItemCustomTextView);

            CustomTextView nicknamePlayerGameLastGamedPlayerOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.nicknamePlayerGameLastGamedPlayerOnlineItemCustomTextView);

            CustomButton navigateSfidaButtonGameLastGamedPlayerOnlineItemCustomDialog =
                    (CustomButton) view.findViewById(R.id.sfidaButtonGameLastGamedPlayerOnlineItemCustomDialog);

            final LinearLayout profiloUtenteLastGamedPlayerLinearLayout = (LinearLayout) view.findViewById(R.id.profiloUtenteLastGamedPlayerLinearLayout);
            final ImageButton profiloUtenteLastGamedPlayerImageButton = (ImageButton) view.findViewById(R.id.profiloUtenteLastGamedPlayerImageButton);

            final String sfidanteString = getItem(position);
            final String[] nameParts;

            DebugLog.logInfo("GameLastGamedPlayerOnlineAdapter getView sfidanteString 1: " + sfidanteString);
            DebugLog.logInfo("GameLastGamedPlayerOnlineAdapter getView position: " + position);

            if (sfidanteString != null) {
                // split(" ") breaks on every single space and drops trailing empty strings: "n k
                // id" gives three fields, "n  k" gives n, an empty field and k, and "n k " gives
                // two fields.
                nameParts = sfidanteString.split(" ");

                if (nameParts[0] != null && !nameParts[0].equals("")) {
                    // An empty field 0, for example from a leading space in " n k", leaves the
                    // name blank.
                    namePlayerGameLastGamedPlayerOnlineItemCustomTextView.setText(nameParts[0]);
                } else {
                    namePlayerGameLastGamedPlayerOnlineItemCustomTextView.setText("");
                }

                // A string with no space has no field 1, so this line throws and the outer catch
                // ends the row with only the name set.
                if (nameParts[1] != null && !nameParts[1].equals("")) {
                    nicknamePlayerGameLastGamedPlayerOnlineItemCustomTextView.setText(nameParts[1]);
                } else {
                    nicknamePlayerGameLastGamedPlayerOnlineItemCustomTextView.setText("");
                }

                // Two fields, as in "n k", mean there is no id, so the profile area is hidden.
                if(nameParts.length > 2) {
                    if (nameParts[2] != null && !nameParts[2].equals("")) {
                        profiloUtenteLastGamedPlayerLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the area's space, so rows with and without an id line
                        // up.
                        profiloUtenteLastGamedPlayerLinearLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    profiloUtenteLastGamedPlayerLinearLayout.setVisibility(View.INVISIBLE);
                }

                // Listeners are attached only after the fields above have been read, which is why
                // an early index error leaves the row without them.
                navigateSfidaButtonGameLastGamedPlayerOnlineItemCustomDialog.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (CustomApplication.getMainActivity() != null) {
                                        // Only the trimmed nickname text is passed, not the id in
                                        // field 2.
                                        CustomApplication.getMainActivity().handleOpponentSelected(nicknamePlayerGameLastGamedPlayerOnlineItemCustomTextView.getText().toString().trim());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );

                profiloUtenteLastGamedPlayerImageButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {

                            // Pressed and released drawables give visual feedback; other actions
                            // leave the current state as it is.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                profiloUtenteLastGamedPlayerLinearLayout.setBackgroundResource(R.drawable.button_grigio_bucato);
                                profiloUtenteLastGamedPlayerImageButton.setImageResource(R.drawable.omino_36);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                profiloUtenteLastGamedPlayerLinearLayout.setBackgroundResource(R.drawable.button_grigio);
                                profiloUtenteLastGamedPlayerImageButton.setImageResource(R.drawable.omino_black_36);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Returning false leaves the touch unconsumed, so the button's click
                        // listener still runs.
                        return false;
                    }
                });

                profiloUtenteLastGamedPlayerLinearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            DebugLog.logInfo("GoogleGameManager showProfilePlayer onClick");
                            if (CustomApplication.getMainActivity() != null) {
                                // nameParts is captured as final; the area this listener sits on
                                // is made visible only when field 2 exists and is non-empty.
                                CustomApplication.getMainActivity().showPlayerProfile(nameParts[2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                profiloUtenteLastGamedPlayerImageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            DebugLog.logInfo("GoogleGameManager showProfilePlayer onClick");
                            if (CustomApplication.getMainActivity() != null) {
                                // Uses the same id as the layout's listener, so both controls open
                                // the same profile.
                                CustomApplication.getMainActivity().showPlayerProfile(nameParts[2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even when filling failed, so the list always gets a view.
        return view;
    }
}
