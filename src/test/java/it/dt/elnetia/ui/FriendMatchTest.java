package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.board.RequestManager;
import app.elnetia.state.StateGameManager;

/**
 * Job: play with a friend. The search screen: the nickname page ignores an empty nickname and the
 * player's own; an unknown nickname gets its game and invitation, and nobody answering ends, after
 * the countdown, in the no-opponent popup with the game removed. The Play Games friends page
 * (the stand-in's friends) challenges luciab: the game node counts the invited players, the
 * invitation is the push request to her topic (sent through Volley; it cannot leave this machine
 * and its failure is only logged), and her app joining starts the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendMatchTest {

    private final AppHost host = new AppHost();
    private final List<Request<?>> pushes = new ArrayList<>();

    @After
    public void leave() throws Exception {
        // Leaves the online state after each test, so the next one does not find this test's game
        // or connection.
        OtherPlayer.leaveOnline(host);
    }

    /** The search screen, on one of its pages (the finger's swipe). */
    private void searchScreenPage(int page) throws Exception {
        OtherPlayer.openOnline(host);
        host.command("click avvAmiciButton");
        ((ViewPager) host.find("searchPlayerPager", false)).setCurrentItem(page, false);
        host.settle();
    }

    private String onlyGame() {
        Map<?, ?> games = (Map<?, ?>) OtherPlayer.read(OtherPlayer.GAMES);
        // Exactly one game must exist; its key is the game id.
        assertEquals(1, games.size());
        return (String) games.keySet().iterator().next();
    }

    /** The invitation sent last: its topic and data. */
    private JSONObject lastPush() throws Exception {
        // The push is sent off the test thread, so this polls for at most 100 × 50 ms, five
        // seconds.
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertFalse("the invitation was sent", pushes.isEmpty());
        // Removed, so a later call cannot return the same invitation again.
        Request<?> push = pushes.remove(pushes.size() - 1);
        assertEquals("https://fcm.googleapis.com/fcm/send", push.getUrl());
        assertEquals("application/json", push.getHeaders().get("Content-Type"));
        JSONObject body = new JSONObject(new String(push.getBody(), "UTF-8"));
        assertEquals("high", body.getJSONObject("android").getString("priority"));
        return body;
    }

    @Test
    public void nicknameAndFriendInvitations() throws Exception {
        SettingsTest.consentGiven();
        host.start();
        OtherPlayer.emptyServer(host);
        // Every finished request is recorded, failed ones included, so the invitation can be
        // checked even though it never reaches the server.
        RequestManager.getInstance(host.front()).getRequestQueue().addRequestFinishedListener(pushes::add);

        // the nickname page: nothing for an empty nickname or the player's own
        searchScreenPage(2);
        // The typed nickname is blank and must be ignored.
        host.command("type nicknameGameSearchPlayerEditText  ");
        host.command("click firstButtonGameSearchPlayerCustomDialog");
        // The player's own nickname, as the invitation data below confirms; it must be ignored
        // too.
        host.command("type nicknameGameSearchPlayerEditText mario88");
        host.command("click firstButtonGameSearchPlayerCustomDialog");
        // Neither attempt opens a dialog or creates a game node.
        assertNull(host.frontDialog());
        assertNull(OtherPlayer.read(OtherPlayer.GAMES));

        // an unknown nickname: the game and the invitation, then nobody for 90 seconds
        host.command("type nicknameGameSearchPlayerEditText nessuno1");
        host.command("click firstButtonGameSearchPlayerCustomDialog");
        assertTrue(host.frontDialog() instanceof MultiplayerDialog);
        String unanswered = onlyGame();
        assertEquals("/topics/elnetianessuno1", lastPush().getString("to"));
        // One second past the 90-second countdown.
        host.command("wait 91");
        assertTrue(host.frontDialog() instanceof ErrorDialog);
        // When nobody answers, the game node is removed.
        assertNull(OtherPlayer.read(OtherPlayer.GAMES + "/" + unanswered));
        host.command("click firstButtonCustomDialog");

        // the Play Games friends page: challenge luciab
        searchScreenPage(1);
        host.find("Lucia Bianchi", true);
        host.find("anna77", true);
        host.command("click sfidaButtonGameFriendOnlineItemCustomDialog");
        assertTrue(host.frontDialog() instanceof MultiplayerDialog);
        String id = onlyGame();
        String game = OtherPlayer.GAMES + "/" + id;
        // Two invited players are counted for this game.
        assertEquals(2L, OtherPlayer.read(game + "/invitedPlayers"));
        assertEquals("Mario_mario88_1", OtherPlayer.read(game + "/info"));
        assertEquals("none", OtherPlayer.read(game + "/message"));
        JSONObject invitation = lastPush();
        assertEquals("/topics/elnetialuciab", invitation.getString("to"));
        JSONObject data = invitation.getJSONObject("data");
        assertEquals(id, data.getString("idGame"));
        assertEquals("mario88", data.getString("displayNamePlayer"));
        assertEquals("Mario", data.getString("namePlayer"));
        assertEquals(0, data.getInt("variantGame"));

        // Lucia's app accepts: it joins the game, which starts
        host.command("db " + game + "/info \"Mario_mario88_1_elnetia_Lucia_luciab_1\"");
        // Gives the game listener time to see the join and start the match.
        host.command("wait 4");
        assertNull(host.frontDialog());
        assertTrue(StateGameManager.getInstance().isMultiplayer());
        // The opponent named on the board is the invited player.
        assertEquals("Lucia", ((TextView) host.find("nameOpponentTextView", false)).getText().toString().trim());
    }
}
