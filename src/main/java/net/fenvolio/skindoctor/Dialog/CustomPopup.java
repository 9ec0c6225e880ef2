/*
 * Builds a custom dialog whose layout is switched by a type code into a normal, no-cancel,
 * no-title, progress or check-box form. The constructors only store the context, type and texts.
 * When the dialog is first shown, onCreate sizes the window, inflates the layout and creates a
 * Volley request queue. It then calls init, which looks up the views and wires the buttons, and
 * finally setDialogType, which applies the texts and visibility. Confirm and cancel taps go to
 * whichever listener was set, with the check-box state added in check-box mode, and the shown code
 * never dismisses the dialog itself.
 */
package net.fenvolio.skindoctor.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenvolio.skindoctor.R;

public class CustomPopup extends Dialog
{
	public final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BeBig/";

	/**
	 * Type codes passed to the constructor and read by setDialogType; TYPE_NORMAL and any other
	 * unlisted value leave the inflated layout unchanged.
	 */
	public static final int TYPE_NORMAL	= 1;
	public static final int TYPE_NO_CANCEL = 2;
	public static final int TYPE_NO_TITLE = 3;
	public static final int TYPE_PROGRESS = 4;
	public static final int TYPE_CHECK_BOX = 5;
	private ArrayList<HashMap<String, String>> arraylist;
	private Context mContext									= null;
	private View mCancelView									= null;
	private View mTitleView										= null;
	private View mProgressView									= null;
	private View mBottomView									= null;
	private View mCheckBoxView									= null;
	private CheckBox mCheckBox									= null;
	private TextView mTitleTextView								= null;
	private TextView mMessageTextView							= null;
	private TextView mCancelTextView							= null;
	private TextView mConfirmTextView							= null;
	private TextView mProgressMessageTextView					= null;
	private TextView mProgressPercentTextView					= null;
	private ProgressBar mProgressBar							= null;
	private String mTitle										= null;
	private String mMessage										= null;
	private int mDialogType										= 0;
	private int mValue											= 0;
	/**
	 * Set only by setDialogType for TYPE_CHECK_BOX, and it decides which listener the confirm
	 * button reports to.
	 */
	private boolean mIsCheckBoxMode								= false;
	/**
	 * Created in onCreate, so onStart and onStop rely on onCreate having run first, which the
	 * dialog lifecycle gives on the first show.
	 */
	private RequestQueue mRequestQueue							= null;
	/**
	 * Stored only by the five-argument constructor; the four-argument one leaves it null.
	 */
	private Uri mUri                                            = null;
	private OnCustomPopupListener mListener						= null;
	private OnCustomPopupCheckBoxListener mCheckBoxListener		= null;

	public CustomPopup(Context context, int type, String title, String message, Uri uri)
	{
		super(context);

		mContext = context;
		mDialogType = type;
		mTitle = title;
		mMessage = message;
		mUri = uri;
	}

	public CustomPopup(Context context, int type, String title, String message)
	{
		super(context);

		mContext = context;
		mDialogType = type;
		mTitle = title;
		mMessage = message;
	}

	/**
	 * OnCustomPopupListener
	 *
	 * @param listener
	 */
	public void setOnCustomPopupListener(OnCustomPopupListener listener)
	{
		mListener = listener;
	}

	/**
	 * 체크박스 리스너
	 *
	 * @param listener
	 */
	public void setOnCustomPopupCheckBoxListener(OnCustomPopupCheckBoxListener listener)
	{
		mCheckBoxListener = listener;
	}

	/**
	 * Order matters here: the title feature must be requested before setContentView, and init can
	 * only find views once the layout is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Default 타이틀바 제거
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 배경색 제거
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Dialog Size
		WindowManager.LayoutParams params = getWindow().getAttributes();

		// Width is 90% of the display width, truncated to int; a display 1080 px wide gives 972
		// px, while the height keeps whatever the attributes already held.
		params.width = (int) (((WindowManager)mContext.getApplicationContext().
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 0.90);
		getWindow().setAttributes(params);

		setContentView(R.layout.skin_custom_dialog);
		mRequestQueue =  Volley.newRequestQueue(mContext);

		init();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Dispatcher threads run only while the dialog is shown; a dialog shown again restarts them.
		mRequestQueue.start();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mRequestQueue.stop();
	}

	/**
	 * Each findViewById returns null if the layout lacks that id, which is why the click listeners
	 * are attached only after a null check.
	 */
	private void init()
	{
		// Normal
		mTitleView 					= findViewById(R.id.skin_custom_dialog_title_view);
		mTitleTextView 				= findViewById(R.id.skin_custom_dialog_title_text_view);
		mMessageTextView 			= findViewById(R.id.skin_custom_dialog_message_text_view);
		mCancelView 				= findViewById(R.id.skin_custom_dialog_cancel_bottom_view);

		mCancelTextView = findViewById(R.id.skin_custom_dialog_cancel_text_view);

		if (mCancelTextView != null)
		{
			mCancelTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel reports to mListener in every type, including check-box mode, and
					// with no listener set the tap does nothing.
					if (mListener != null)
					{
						mListener.onCancel();
					}
				}
			});
		}

		mConfirmTextView 			= findViewById(R.id.skin_custom_dialog_confirm_text_view);

		if (mConfirmTextView != null)
		{
			mConfirmTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// mIsCheckBoxMode is read at tap time, so it reflects setDialogType, which
					// init runs right after attaching this listener.
					if (mIsCheckBoxMode)
					{
						if (mCheckBoxListener != null)
						{
							// Passes the checked state as it is at the moment of the tap.
							mCheckBoxListener.onConfirm(mCheckBox.isChecked());
						}
					}
					else
					{
						if (mListener != null)
						{
							mListener.onConfirm();
						}
					}
				}
			});
		}

		mBottomView 				= findViewById(R.id.skin_custom_dialog_bottom_view);

		// CheckBox
		mCheckBoxView 				= findViewById(R.id.skin_custom_dialog_check_box_view);
		mCheckBox 					= findViewById(R.id.skin_custom_dialog_check_box);

		// Progress
		mProgressView 				= findViewById(R.id.skin_custom_dialog_message_progress_view);
		mProgressBar 				= findViewById(R.id.skin_custom_dialog_message_progress_bar);
		mProgressMessageTextView 	= findViewById(R.id.skin_custom_dialog_message_progress_text_view);
		setDialogType();
	}

	/**
	 * Title and message are applied only when both text views exist, then visibility changes for
	 * the one type given; other types keep the layout as inflated.
	 */
	private void setDialogType()
	{
		if (mTitleTextView != null && mMessageTextView != null)
		{
			mTitleTextView.setText(mTitle);
			mMessageTextView.setText(mMessage);
		}
		switch (mDialogType)
		{
			case TYPE_NO_CANCEL:
			{
				if (mCancelView != null)
				{
					mCancelView.setVisibility(View.GONE);
				}
				break;
			}
			case TYPE_NO_TITLE:
			{
				if (mTitleView != null)
				{
					mTitleView.setVisibility(View.GONE);
				}
				break;
			}
			case TYPE_PROGRESS:
			{
				if (mProgressView != null)
				{
					// The bottom button bar is hidden so that the progress view takes its place.
					mBottomView.setVisibility(View.GONE);
					mProgressView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case TYPE_CHECK_BOX:
			{
				if (mCheckBoxView != null)
				{
					mCheckBoxView.setVisibility(View.VISIBLE);
				}
				// Set even when the check-box view is missing, so confirm still routes to the
				// check-box listener.
				mIsCheckBoxMode = true;
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public interface OnCustomPopupListener
	{
		void onConfirm();
		void onCancel();
	}

	/**
	 * Confirm variant that carries the check-box state; its onCancel is declared but this class
	 * never calls it.
	 */
	public interface OnCustomPopupCheckBoxListener
	{
		void onConfirm(boolean isChecked);
		void onCancel();
	}
}
