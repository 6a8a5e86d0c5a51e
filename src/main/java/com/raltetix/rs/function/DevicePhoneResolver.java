package com.raltetix.rs.function;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltetix.rs.util.RemoteCallLogger;

public class DevicePhoneResolver {

	private static DevicePhoneResolver instance;

	private final String tag = "ServiceModel";
	/**
	 * Both hyphen and underscore spellings are listed for HTC because matching is a plain
	 * substring test.
	 */
	private final String[] imModels= {"im-a810k", "im-a630k", "im-a710k", "im-a750k", "im-a770k", "im-t100k"};
	private final String[] htcModels= {"htc-s710e", "htc-a9191", "htc-x515e", "htc-p515e", "htc-x315e",
			"htc_s710e", "htc_a9191", "htc_x515e", "htc_p515e", "htc_x315e"};

	private DevicePhoneResolver(){
	}

	/**
	 * Lazy singleton with no synchronization, so concurrent first calls may each create an
	 * instance.
	 */
	public static DevicePhoneResolver getInstance(){
		if(instance == null){
			instance = new DevicePhoneResolver();
		}
		return instance;
	}

	/**
	 * Matches by substring of the lowercased Build.MODEL, so a model name that merely contains a
	 * listed code also matches.
	 */
	private boolean matchesModel(String[] models){
		if (models != null){
			String model = Build.MODEL.toLowerCase();
			for(String m : models){
				if(model != null && model.contains(m)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Falls back to the stock call settings activity when the model is not in the list.
	 */
	public ComponentName getPhoneComponent(){
		String cls = "com.android.phone.CallFeaturesSetting";
		if(matchesModel(imModels)){
			cls = "com.android.phone.PCUCallServices";
		}
		return new ComponentName("com.android.phone", cls);
	}

	public ComponentName getAboutPhoneComponent(){
		String cls = "com.android.settings.DeviceInfoSettings";
		if(matchesModel(htcModels)){
			cls = "com.android.settings.framework.activity.aboutphone.HtcAboutPhoneSettings";
		}
		return new ComponentName("com.android.settings", cls);
	}

	public boolean hasTelephony(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = tm.getPhoneType();
		RemoteCallLogger.info(tag, "phoneType : " + phoneType);

		// Any radio type other than none counts as telephony.
		if(phoneType != TelephonyManager.PHONE_TYPE_NONE){
			return true;
		}
		return false;
	}
}
