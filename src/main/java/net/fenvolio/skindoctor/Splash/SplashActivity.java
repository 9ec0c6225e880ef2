package net.fenvolio.skindoctor.Splash;

import net.fenvolio.skindoctor.Base.SkinActivity;

/**
 * The app's launcher screen, and the screen a notification opens while the app is in the background.
 */
public class SplashActivity extends SkinActivity
{
}
