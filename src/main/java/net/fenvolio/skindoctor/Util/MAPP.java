package net.fenvolio.skindoctor.Util;

/**
 * App-wide values shared between components.
 */
public class MAPP
{
	// Latest FCM registration token, written by MyFirebaseMessagingService.onNewToken.
	public static String		FCM_TOKEN					= null;
}
