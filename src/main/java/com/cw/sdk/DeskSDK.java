/*
 * Opens an in-game customer-support screen through ELvaChatServiceSdk, filled in with the current
 * role's data. Call init first: it reads the app secret, domain and app ID from CWSDK's parameters
 * and starts the chat SDK, and it caches the language and the two display switches in fields. show
 * then builds the metadata maps and uses those cached switches to choose between the FAQ list and
 * the chat view.
 */
package com.cw.sdk;

import com.cw.sdk.utils.DeviceUtils;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeskSDK {
	
	/**
	 * Created on the first getInstance call and shared after that.
	 */
	private static DeskSDK instance = null;

    private DeskSDK() {
    }

    public static DeskSDK getInstance() {
        if (instance == null) {
            instance = new DeskSDK();
        }
        return instance;
    }
    
    public void init(){
    	// getString returns null for any key missing from the parameters, and that null is what
    	// gets passed on.
    	String alAppSecret=CWSDK.getInstance().getSDKParams().getString("alAppSecret"); 
		String alDomain=CWSDK.getInstance().getSDKParams().getString("alDomain"); 
		String alAppID=CWSDK.getInstance().getSDKParams().getString("alAppID");
		// These three values are cached for alHelp and are read again on every show.
		lan=CWSDK.getInstance().getSDKParams().getString("lan");
		showFAQ=CWSDK.getInstance().getSDKParams().getString("al_show_faq");
		showManualService=CWSDK.getInstance().getSDKParams().getString("al_show_manual_service");
        try{
        	// Catching Throwable means any failure inside the chat SDK's init, errors included, is
        	// only printed and never reaches the caller.
        	ELvaChatServiceSdk.init(CWSDK.getInstance().getContext(), alAppSecret,alDomain,alAppID);
			} catch (Throwable e) {
			e.printStackTrace();
		}
        
    }
    
    private String lan;
    private String showFAQ;
    private String showManualService;
    
    public void show(){
        alHelp();
        
    }
    /**
     * Synchronized, so show calls on this instance run one at a time.
     */
    private synchronized void alHelp() {
        	
    	// The list stays empty when there is no role or VIP is 1 or less; for VIP 3 at level 40 it
    	// holds "vip:3" and "lv:40".
    	List<String> tags = new ArrayList<String>();
    	RoleExtraData rd = CWSDK.getInstance().getRoleData();
    	// Tags are only sent for roles above VIP level 1.
    	if (rd != null && CWSDK.getInstance().getRoleData().getVip() > 1) {
	    	tags.add("vip:" + CWSDK.getInstance().getRoleData().getVip());
	    	tags.add("lv:" + CWSDK.getInstance().getRoleData().getRoleLevel());
    	}
    	
		HashMap<String, Object> customMetadata = new HashMap<String, Object>();
		customMetadata.put("hs-tags", tags);
		customMetadata.put("private_welcome_str", CWSDK.getInstance().getContext().getResources().getString(R.string.cw_welcome_str));

    	// The tags and the welcome text sit one level down, under "hs-custom-metadata" in this
    	// outer map.
    	HashMap<String, Object> metaData = new HashMap<String, Object>();
    	metaData.put("hs-custom-metadata", customMetadata);
    	
		ELvaChatServiceSdk.setSDKLanguage(lan);
		// Only the text "1" opens the FAQ list; any other value opens the chat view.
		if(showFAQ.equals("1")) {
			if(showManualService.equals("1")){
				metaData.put("showContactButtonFlag", 1);
				metaData.put("showConversationFlag", "1");
			}

			// With no role, the device ID serves as both name and ID and the server is "unknown".
			ELvaChatServiceSdk.setUserName(rd == null? DeviceUtils.getCWDeviceID() : rd.getRoleName());
			ELvaChatServiceSdk.setUserId(rd == null? DeviceUtils.getCWDeviceID() : rd.getRoleID());
			ELvaChatServiceSdk.setServerId(rd == null? "unknown" : rd.getServerID());
			ELvaChatServiceSdk.showFAQList(metaData);
		}
		else {
			ELvaChatServiceSdk.showElvaChatService("",
					rd == null? DeviceUtils.getCWDeviceID() : rd.getRoleName(),	// Character Name
					rd == null? DeviceUtils.getCWDeviceID() : rd.getRoleID(),	// Character ID
					"",
					rd == null? "unknown" : rd.getServerID(),	// Server ID
					showManualService, metaData);
		}
    }
    
    public void close(){
    	
    }
    
}
