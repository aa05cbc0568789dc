package com.cw.sdk;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.quatator.winter.UnityPlayerActivity;

import org.junit.Test;

import standin.Device;

/** The game's tutorial and level-up calls reach AppsFlyer; a level that is not an int is dropped. */
public class AnalyticsTest extends Player {

    @Test
    public void tutorialAndLevelUpAreLoggedAndABadLevelIsDropped() {
        UnityPlayerActivity game = Device.startGame();
        AppsFlyerLib.clearEvents();
        game.CWSDKTutorial("{}");
        game.CWSDKLevelup("{\"Level\":13}");
        game.CWSDKLevelup("{\"Level\":\"high\"}");
        game.CWSDKLevelup("{}");
        assertEquals("[af_tutorial_completion={}, af_level_achieved={af_level=13}]", AppsFlyerLib.events().toString());
    }
}
