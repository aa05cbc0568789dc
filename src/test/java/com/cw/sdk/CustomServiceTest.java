/*
 * Checks the FAQ screen values passed to ELvaChatServiceSdk: opened from the login screen before
 * any role, user name and id are the device id with server "unknown", and after CWSDKUpdateRole
 * they are the role's name, id and server, with vip and level tags only when VIP is above 1.
 */
package com.cw.sdk;

import static org.junit.Assert.*;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Device;

/** With al_show_faq and al_show_manual_service "1", the service opens the FAQ list with the contact buttons. */
public class CustomServiceTest extends Player {

    /** The chat stand-in's last screen: name, user, server, tags, contact flags. */
    static List<Object> shown() {
        Map<String, Object> v = ELvaChatServiceSdk.lastValues();
        return Arrays.asList(ELvaChatServiceSdk.lastScreen(), v.get("userName"), v.get("userId"), v.get("serverId"),
                ((Map<?, ?>) v.get("hs-custom-metadata")).get("hs-tags"), v.get("showContactButtonFlag"), v.get("showConversationFlag"));
    }

    @Test
    public void faqCarriesTheDeviceBeforeAnyRoleThenTheRoleWithTagsAboveVip1() {
        UnityPlayerActivity game = Device.startGame();
        game.CWSDKLogin("{}");
        Device.runUntil(() -> Device.find("agreement_accept") != null, 10000);
        Device.tap("agreement_accept");
        // tap returns whether the view was found, so this also proves the service button is on the
        // login screen.
        assertTrue(Device.tap("serviceBtn"));
        String device = CWSDK.getInstance().getCWDeviceID();
        assertEquals(Arrays.asList("FAQ", device, device, "unknown", Arrays.asList(), 1, "1"), shown());
        Device.tap("button1");
        signIn(null);

        role(game, 2);
        game.CWSDKShowService("{}");
        // Role level 12 with VIP 2 gives the tags vip:2 and lv:12; VIP 1 in the next call gives
        // none.
        assertEquals(Arrays.asList("FAQ", "Hero", "r1", "s1", Arrays.asList("vip:2", "lv:12"), 1, "1"), shown());
        role(game, 1);
        game.CWSDKShowService("{}");
        assertEquals(Arrays.asList("FAQ", "Hero", "r1", "s1", Arrays.asList(), 1, "1"), shown());
    }
}
