package com.quatator.winter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cw.sdk.CWSDK;
import com.cw.sdk.Player;
import com.cw.sdk.Player;
import com.cw.sdk.RoleExtraData;
import com.cw.sdk.view.notice.NoticeDialog;

import org.junit.Test;

import standin.Device;
import standin.StandInServer;

/** The game's role update is kept by the SDK and brings the second notice; a JSON without a required key is dropped. */
public class UpdateRoleTest extends Player {

    private static long requests(String part) {
        return StandInServer.get().requests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void roleIsKeptAndTheSecondNoticeComes() {
        StandInServer.reset();
        UnityPlayerActivity game = Player.startAndLogin();
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof NoticeDialog, 10000));
        Device.topDialog().dismiss();

        game.CWSDKUpdateRole("{\"RoleID\":\"r7\",\"RoleName\":\"Hero\",\"Level\":12,\"ChannelID\":\"54\",\"ServerID\":\"s2\","
                + "\"ServerName\":\"North\",\"Society\":\"Wolves\",\"Power\":900,\"Vip\":3}");
        RoleExtraData role = CWSDK.getInstance().getRoleData();
        assertEquals("r7", role.getRoleID());
        assertEquals(Integer.valueOf(12), role.getRoleLevel());
        assertEquals("s2", role.getServerID());
        assertTrue(Device.runUntil(() -> Device.topDialog() instanceof NoticeDialog && requests("/img/second_1.png") > 0, 10000));
        assertTrue(requests("/notice/second") == 1 && requests("roleID=r7") == 1);

        // No Vip: the whole update is dropped.
        game.CWSDKUpdateRole("{\"RoleID\":\"r8\",\"RoleName\":\"Hero\",\"Level\":13,\"ChannelID\":\"54\",\"ServerID\":\"s2\","
                + "\"ServerName\":\"North\",\"Society\":\"Wolves\",\"Power\":900}");
        Device.run(1000);
        assertSame(role, CWSDK.getInstance().getRoleData());
        assertEquals(1, requests("/notice/second"));
    }
}
