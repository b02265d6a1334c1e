/*
 * Shows each online player from an underscore-separated string: field 0 is the name, field 1 the
 * nickname and field 3 a photo flag, while field 2 is not read. When field 3 parses to 1, the
 * photo is loaded through ImageManager from GoogleGameManager's photo URI at position 1, the same
 * URI for every such row; otherwise the launcher icon is shown. Every row is reported as disabled,
 * so the list is display-only. A new row layout is inflated on each call instead of reusing the
 * recycled view.
 */
package app.elnetia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.images.ImageManager;

import app.multiplayer.GoogleGameManager;
import app.board.DebugLog;

import it.dt.elnetia.ui.CustomTextView;
import it.dt.elnetia.ui.R;

import java.util.List;

public class GamePlayersOnlineAdapter extends ArrayAdapter<String> {

    private int layoutResId;
    private Context context;

    public GamePlayersOnlineAdapter(Context context, int layoutResourceId,
                                    List<String> players) {
        super(context, layoutResourceId, players);
        layoutResId = layoutResourceId;
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutResId, null);
        view = inflater.inflate(R.layout.game_players_online_item, null);

        try {
            CustomTextView namePlayerGameOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.namePlayerGameOnlineItemCustomTextView);

            TextView nicknamePlayerGameOnlineItemCustomTextView =
                    (CustomTextView) view.findViewById(R.id.nicknamePlayerGameOnlineItemCustomTextView);

            ImageView photoPlayerGameOnlineItemImageView =
                    (ImageView) view.findViewById(R.id.photoPlayerGameOnlineItemImageView);

            final String sfidanteString = getItem(position);
            final String[] nameParts;

            DebugLog.logInfo("GamePlayersOnlineAdapter getView sfidanteString 1: " + sfidanteString);
            DebugLog.logInfo("GamePlayersOnlineAdapter getView position: " + position);

            if (sfidanteString != null) {
                // For example, "A_B_x_1" gives the name A, the nickname B and a loaded photo;
                // "A_B_x_0" gives the launcher icon.
                nameParts = sfidanteString.split("_");

                namePlayerGameOnlineItemCustomTextView.setText(nameParts[0]);

                // A string with no underscore has no field 1, so the index error skips to the
                // outer catch and leaves a row with only the name set.
                nicknamePlayerGameOnlineItemCustomTextView.setText(nameParts[1]);

                try {
                    // A missing field 3 or a non-numeric value throws, and the inner catch falls
                    // back to the icon; for example, "A_B" shows the launcher icon.
                    if(Integer.parseInt(nameParts[3]) == 1) {
                        ImageManager mgr = ImageManager.create(getContext());
                        mgr.loadImage(photoPlayerGameOnlineItemImageView, GoogleGameManager.getInstance().getPhotoUriByPosition(1));
                    } else {
                        photoPlayerGameOnlineItemImageView.setImageResource(R.drawable.ic_launcher);
                    }
                } catch (Exception e) {
                    photoPlayerGameOnlineItemImageView.setImageResource(R.drawable.ic_launcher);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling every position makes rows non-selectable and non-clickable in the list.
        return false;
    }



}
