package it.dt.elnetia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import it.dt.elnetia.service.KillAppListenerService;

/**
 * Issue 11: the app swiped away from the recent tasks while it waits at its online table:
 * KillAppListenerService, which MainActivity starts, leaves that game, which is removed from the
 * database with the lobby's entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KillAppTest {

    private final AppHost host = new AppHost();

    private Object db(String path) {
        final Object[] value = {"(no answer)"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        host.settle();
        return value[0];
    }

    @Test
    public void taskRemovedAtTheOnlineTableLeavesTheGame() throws Exception {
        host.start();
        host.command("click siRadioButtonGDPR");
        host.command("click limiteDiEtaCheckBoxGDPR");
        host.command("click letturaPrivacyETerminiCheckBoxGDPR");
        host.command("click continuaButtonGDPRCustomDialog");
        host.command("result");
        host.command("click secondButtonPushNotificationDialog");
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(KillAppListenerService.class.getName(), started.getComponent().getClassName());

        host.command("db briscolaA2MMatchMaker \"none\"");
        host.command("click giocaDaSoloButton");
        host.command("click multiPlayerButton");
        host.command("click avvCasualiButton");
        String game = String.valueOf(db("briscolaA2MMatchMaker")).split("_elnetia_")[1];
        assertNotNull(db("briscola0Games/" + game));

        Robolectric.buildService(KillAppListenerService.class, started).create().startCommand(0, 1).get()
                .onTaskRemoved(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.settle();
        assertNull(db("briscola0Games/" + game));
        assertEquals("none", db("briscolaA2MMatchMaker"));
    }
}
