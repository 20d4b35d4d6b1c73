/*
 * Launches the demo screen through the shared test base, then checks the role fields the screen
 * fills in and that starting up fetched the SDK config.
 */
package cc.sp.app_spgame;

import static org.junit.Assert.assertEquals;

import com.sp.sdk.R;

import org.junit.Test;

public class MasterActivityTest extends SdkTestBase {

    @Test
    public void launchInitialisesTheSdkAndFillsTheRole() {
        MasterActivity activity = launchMaster();
        assertEquals("恶魔猎人", text(activity, R.id.input_player_name_edt));
        assertEquals("1", text(activity, R.id.input_serverid_name_edt));
        assertEquals("沙城1服", text(activity, R.id.input_serverName_name_edt));
        assertEquals("1", text(activity, R.id.input_partyName_name_edt));
        // Exactly one /sdk/config request has been recorded by this point.
        assertEquals(1, server.received("/sdk/config").size());
    }
}
