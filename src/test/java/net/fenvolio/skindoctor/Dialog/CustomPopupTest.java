/*
 * Robolectric tests for CustomPopup: each test hosts a popup of one type on a freshly set-up
 * SplashActivity, then reads child views by id and clicks them through the small helpers. They
 * check which parts each type shows or hides, and that button taps reach the listeners in order.
 * They also check that the popup stays open until a listener dismisses it, and that the check-box
 * type reports its box state. mCalls records each callback so one assertion can check both which
 * callbacks ran and their order.
 */
package net.fenvolio.skindoctor.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fenvolio.skindoctor.R;
import net.fenvolio.skindoctor.Splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupTest
{
	/**
	 * JUnit makes a new test instance per test method, so this list starts empty in every test.
	 */
	private final List<String>	mCalls		= new ArrayList<>();

	private CustomPopup open(int type)
	{
		// setup() takes the activity through create, start and resume, so the dialog has a live
		// activity to show over; each call makes a separate activity.
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		CustomPopup popup = new CustomPopup(activity, type, "Title", "Message");

		// The tests read views and isShowing() only after show(), so every helper returns an
		// already shown popup.
		popup.show();
		return popup;
	}

	private static int visibility(CustomPopup popup, int id)
	{
		// If a type's layout lacks the id, findViewById gives null and the test fails with a
		// NullPointerException rather than a wrong visibility.
		return popup.findViewById(id).getVisibility();
	}

	private static void tap(CustomPopup popup, int id)
	{
		popup.findViewById(id).performClick();
	}

	@Test
	public void normalShowsTextAndStaysOpenUntilListenerDismisses()
	{
		final CustomPopup popup = open(CustomPopup.TYPE_NORMAL);

		popup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener()
		{
			@Override
			public void onConfirm()
			{
				mCalls.add("confirm");
			}

			@Override
			public void onCancel()
			{
				mCalls.add("cancel");
				popup.dismiss();
			}
		});

		assertEquals("Title", ((TextView) popup.findViewById(R.id.skin_custom_dialog_title_text_view)).getText().toString());
		assertEquals("Message", ((TextView) popup.findViewById(R.id.skin_custom_dialog_message_text_view)).getText().toString());
		assertEquals(View.GONE, visibility(popup, R.id.skin_custom_dialog_check_box_view));
		assertEquals(View.GONE, visibility(popup, R.id.skin_custom_dialog_message_progress_view));

		// Confirm reaches the listener, which does not dismiss, so the popup must still be showing
		// afterwards.
		tap(popup, R.id.skin_custom_dialog_confirm_text_view);
		assertTrue(popup.isShowing());

		// Cancel's listener dismisses, so after this tap isShowing() turns false and mCalls holds
		// both callbacks in tap order.
		tap(popup, R.id.skin_custom_dialog_cancel_text_view);
		assertEquals(List.of("confirm", "cancel"), mCalls);
		assertFalse(popup.isShowing());
	}

	@Test
	public void variantsHideOrShowTheirParts()
	{
		// TYPE_NO_CANCEL drops the cancel area but keeps the title, TYPE_NO_TITLE does the
		// reverse, and TYPE_PROGRESS shows the spinner and hides the whole button bar.
		CustomPopup noCancel = open(CustomPopup.TYPE_NO_CANCEL);
		assertEquals(View.GONE, visibility(noCancel, R.id.skin_custom_dialog_cancel_bottom_view));
		assertEquals(View.VISIBLE, visibility(noCancel, R.id.skin_custom_dialog_title_view));

		CustomPopup noTitle = open(CustomPopup.TYPE_NO_TITLE);
		assertEquals(View.GONE, visibility(noTitle, R.id.skin_custom_dialog_title_view));
		assertEquals(View.VISIBLE, visibility(noTitle, R.id.skin_custom_dialog_cancel_bottom_view));

		CustomPopup progress = open(CustomPopup.TYPE_PROGRESS);
		assertEquals(View.VISIBLE, visibility(progress, R.id.skin_custom_dialog_message_progress_view));
		assertEquals(View.GONE, visibility(progress, R.id.skin_custom_dialog_bottom_view));
	}

	@Test
	public void checkBoxConfirmReportsCheckedState()
	{
		CustomPopup popup = open(CustomPopup.TYPE_CHECK_BOX);

		popup.setOnCustomPopupListener(new CustomPopup.OnCustomPopupListener()
		{
			@Override
			public void onConfirm()
			{
				mCalls.add("plain confirm");
			}

			@Override
			public void onCancel()
			{
			}
		});
		// Both listeners are set, yet the expected calls contain no "plain confirm", so for this
		// type a confirm tap goes only to the check-box listener.
		popup.setOnCustomPopupCheckBoxListener(new CustomPopup.OnCustomPopupCheckBoxListener()
		{
			@Override
			public void onConfirm(boolean isChecked)
			{
				mCalls.add("checked " + isChecked);
			}

			@Override
			public void onCancel()
			{
			}
		});

		assertEquals(View.VISIBLE, visibility(popup, R.id.skin_custom_dialog_check_box_view));

		// First tap with the box untouched gives "checked false"; after setChecked(true) the
		// second tap gives "checked true".
		tap(popup, R.id.skin_custom_dialog_confirm_text_view);
		((CheckBox) popup.findViewById(R.id.skin_custom_dialog_check_box)).setChecked(true);
		tap(popup, R.id.skin_custom_dialog_confirm_text_view);

		assertEquals(List.of("checked false", "checked true"), mCalls);
	}

	@Test
	public void tapsWithoutListenerDoNothing()
	{
		CustomPopup normal = open(CustomPopup.TYPE_NORMAL);
		CustomPopup checkBox = open(CustomPopup.TYPE_CHECK_BOX);

		tap(normal, R.id.skin_custom_dialog_confirm_text_view);
		tap(normal, R.id.skin_custom_dialog_cancel_text_view);
		tap(checkBox, R.id.skin_custom_dialog_confirm_text_view);

		// With no listener the taps throw nothing and nothing dismisses, so both popups stay open.
		assertTrue(normal.isShowing());
		assertTrue(checkBox.isShowing());
	}
}
