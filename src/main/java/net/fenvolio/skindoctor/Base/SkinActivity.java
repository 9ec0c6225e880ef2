/*
 * Empty base activity that only forwards onCreate and holds a public request-code constant, 0x010
 * (16 decimal).
 */
package net.fenvolio.skindoctor.Base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SkinActivity extends AppCompatActivity
{
	public static final int INTENT_CAMERA_REQUEST_CODE = 0x010;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
