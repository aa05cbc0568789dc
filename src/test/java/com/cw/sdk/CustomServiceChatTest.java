package com.cw.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

import standin.Device;

/** With al_show_faq not "1", the pay notice's service button opens the chat, before any role with the device id. */
public class CustomServiceChatTest extends Player {

    @Test
    public void payNoticeServiceButtonOpensTheChat() {
        CWSDK.getInstance().getSDKParams().put("al_show_faq", "0");
        CWSDK.getInstance().getSDKParams().put("al_show_manual_service", "0");
        Device.startGame().CWSDKPay("{\"OrderID\":\"o1\",\"ProductID\":\"{\\\"productId\\\":\\\"gem_60\\\",\\\"show\\\":true,"
                + "\\\"level\\\":0,\\\"pay_notice_msg\\\":\\\"Payments open soon\\\"}\"}");
        Device.run(300);
        Device.tap("button2");
        String device = CWSDK.getInstance().getCWDeviceID();
        assertEquals(Arrays.asList("Chat", device, device, "unknown", Arrays.asList(), null, "0"), CustomServiceTest.shown());
    }
}
