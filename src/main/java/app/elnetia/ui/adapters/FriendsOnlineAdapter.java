/*
 * Builds one list row per Player and ignores any recycled view, inflating a new
 * game_friend_online_item layout on every call. The name comes from getName(), or from
 * ChallengerManager when that is empty, and the nickname comes from getDisplayName(). The profile
 * area is shown only when the player has an id. Row clicks go to the main activity: the challenge
 * button sends the player id and the nickname shown in the row, and both profile controls open the
 * same profile. The main activity is looked up at click time and nothing happens if it is null. An
 * exception while filling a row is printed, and the partly filled view is still returned.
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

import com.google.android.gms.games.Player;

import app.elnetia.state.ChallengerManager;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomApplication;
import it.dt.elnetia.ui.CustomButton;
import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

import java.util.List;

/**
 * List adapter for Player players. Each row shows a name, a nickname, a challenge button and a profile
 * button.
 */
public class FriendsOnlineAdapter extends ArrayAdapter<Player> {

    private int layoutResId;
    /**
     * Used only to get the LayoutInflater system service.
     */
    private Context context;

    public FriendsOnlineAdapter(Context context, int layoutResourceId,
                                List<Player> players) {
        super(context, layoutResourceId, players);
        layoutResId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, null);
        // The incoming view is replaced, so a row is never reused and each call pays for a fresh
        // inflation.
        view = inflater.inflate(R.layout.game_friend_online_item, null);

        try {
            CustomTextView namePlayerGameFriendOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.namePlayerGameFriendOnlineItemCustomTextView);

            CustomTextView nicknamePlayerGameFriendOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.nicknamePlayerGameFriendOnlineItemCustomTextView);

            CustomButton navigateSfidaButtonGameFriendOnlineItemCustomDialog =
                    (CustomButton) view.findViewById(R.id.sfidaButtonGameFriendOnlineItemCustomDialog);

            final LinearLayout profiloUtenteFriendLinearLayout = (LinearLayout) view.findViewById(R.id.profiloUtenteFriendLinearLayout);
            final ImageButton profiloUtenteFriendImageButton = (ImageButton) view.findViewById(R.id.profiloUtenteFriendImageButton);

            // Comes from the list handed to the constructor, at the same index as the row.
            final Player player = getItem(position);

            DebugLog.logInfo("GameFriendOnlineAdapter getView player.getIconImageUri(): " + player.getIconImageUri());
            DebugLog.logInfo("GameFriendOnlineAdapter getView position: " + position);

            if (player != null) {
                DebugLog.logInfo("GameFriendOnlineAdapter getView player.getPlayerId(): " + player.getPlayerId());
                DebugLog.logInfo("GameFriendOnlineAdapter getView player.getName(): " + player.getName());
                DebugLog.logInfo("GameFriendOnlineAdapter getView player.getDisplayName(): " + player.getDisplayName());

                // Both defaults are overwritten in every branch below; they exist only so that
                // every path assigns a value.
                String name = "";
                String nickname = "";

                // Set name player avatar
                if (player.getName() != null && !player.getName().equals("")) {
                    name = player.getName();
                } else {
                    // When getName() is null or empty, the name comes from ChallengerManager, looked up
                    // by the getPlayerId() id.
                    name = ChallengerManager.getInstance().getNameFor(player.getPlayerId());
                }
                namePlayerGameFriendOnlineItemCustomTextView.setText(name);

                // Set nickname player avatar
                if (player.getDisplayName() != null && !player.getDisplayName().equals("")) {
                    nickname = player.getDisplayName();
                    nicknamePlayerGameFriendOnlineItemCustomTextView.setText(nickname);
                } else {
                    // An empty nickname here also means the challenge click below sends an empty
                    // string, since it reads this view.
                    nicknamePlayerGameFriendOnlineItemCustomTextView.setText("");
                }

                // Show the profile button only when the player has an id
                if (player.getPlayerId() != null && !player.getPlayerId().equals("")) {
                    profiloUtenteFriendLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the area's space in the row, so the row
                    // layout stays the same width whether or not the profile button shows.
                    profiloUtenteFriendLinearLayout.setVisibility(View.INVISIBLE);
                }

                // The player is captured as final, so the listener always acts on this row's
                // player even after the list changes.
                navigateSfidaButtonGameFriendOnlineItemCustomDialog.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (CustomApplication.getMainActivity() != null) {
                                        // The nickname is read from the text view at click time
                                        // and trimmed, not taken from getDisplayName(); for
                                        // example, a display name of "nick " is sent as "nick".
                                        CustomApplication.getMainActivity().selectInvitedPlayers(player.getPlayerId(), nicknamePlayerGameFriendOnlineItemCustomTextView.getText().toString().trim());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );

                // Swaps to the pressed drawables on ACTION_DOWN and restores them on ACTION_UP;
                // other actions, such as ACTION_CANCEL, leave the current drawables in place.
                profiloUtenteFriendImageButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {

                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                profiloUtenteFriendLinearLayout.setBackgroundResource(R.drawable.button_grigio_bucato);
                                profiloUtenteFriendImageButton.setImageResource(R.drawable.omino_36);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                profiloUtenteFriendLinearLayout.setBackgroundResource(R.drawable.button_grigio);
                                profiloUtenteFriendImageButton.setImageResource(R.drawable.omino_black_36);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Returning false leaves the event unconsumed, so the button's click
                        // listener below still fires after the visual change.
                        return false;
                    }
                });

                // The enclosing layout and the image button both open the profile, so a tap on
                // either part of the area works.
                profiloUtenteFriendLinearLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            DebugLog.logInfo("GoogleGameManager showProfilePlayer onClick");
                            if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().showPlayerProfile(player.getPlayerId());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                profiloUtenteFriendImageButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            DebugLog.logInfo("GoogleGameManager showProfilePlayer onClick");
                            if (CustomApplication.getMainActivity() != null) {
                                CustomApplication.getMainActivity().showPlayerProfile(player.getPlayerId());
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

        // Returned even when filling failed, so the list never receives a null view.
        return view;
    }
}
