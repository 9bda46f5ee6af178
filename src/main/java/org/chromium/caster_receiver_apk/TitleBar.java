/*
 * Custom title bar for a browser-style screen, with icon buttons, a slogan line and a URL input
 * row. After inflation, initial() adds focus listeners that swap each button's icon between a
 * focused and a normal drawable, and click listeners that call the activity. The URL field stays
 * at TYPE_NULL until Enter, DPAD_CENTER or a touch-up calls startImeInput. That method tries
 * remote phone input through ImeReceiverPin and otherwise falls back to the local soft keyboard.
 * Every submit path (editor action, confirm button, remote onAction) ends in urlInputDone, which
 * builds a URL and opens it in a new tab through the activity. initial() must run before the other
 * methods, because it fills the view fields they use.
 */
package org.chromium.caster_receiver_apk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldanix.service_client.ImeReceiverPin;

import org.chromium.content_shell.Shell;
import org.chromium.userlog.UserLog;

/**
 * Implements the remote IME callback so a remote phone input can submit the field through
 * onAction.
 */
public class TitleBar extends LinearLayout implements ImeReceiverPin.JavaImeCallback {
	private static final String TAG = TitleBar.class.getSimpleName();
	private Context mContext;
	private LinearLayout mBtnMenu;
	private LinearLayout mBtnHelp;
	private LinearLayout mBtnBack;
	private LinearLayout mBtnForward;
	private LinearLayout mBtnRefresh;
	private LinearLayout mBtnHome;
	private LinearLayout mBtnFavorite;
	private LinearLayout mBtnZoom;
	private TextView mSloganView;
	private EditText mUrlInput;
	private LinearLayout mUrlInputbg;
	/**
	 * Input type the layout gave the field, captured before the field is forced to TYPE_NULL.
	 */
	int mOriginUrlInputType = 0;
	private LinearLayout mBtnConfirm;
	private ContentShellActivity mActivity;
	/**
	 * False until showAddressBar runs, and reset by hideAddressBar.
	 */
	private boolean mHasAddressBar = false;

	/**
	 * action_code is ignored, so any remote action submits the field's current text.
	 */
	@Override
	public void onAction(int action_code)
	{
		urlInputDone(mUrlInput.getText().toString());
	}

	public TitleBar(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		mContext = context;
	}
	
	/**
	 * Needs the layout already inflated. Help and menu are used without null checks, so their ids
	 * must exist, while the other buttons may be absent.
	 */
	public void initial(ContentShellActivity activity)
	{
		mActivity = activity;
		mBtnHelp      = (LinearLayout)findViewById(R.id.help_id);
		mBtnMenu      = (LinearLayout)findViewById(R.id.menu_id);
		mBtnBack      = (LinearLayout)findViewById(R.id.back_id);
		mBtnForward   = (LinearLayout)findViewById(R.id.forward_id);
		mBtnRefresh   = (LinearLayout)findViewById(R.id.refresh_id);
		mBtnHome      = (LinearLayout)findViewById(R.id.home_id);
		mBtnFavorite  = (LinearLayout)findViewById(R.id.favorite_id);
		mBtnZoom      = (LinearLayout)findViewById(R.id.zoom_id);
		
		mBtnHelp.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override  @SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "dbg: helper focus changed");
				 // The icon is looked up on every focus change instead of being cached.
				 ImageView imv = (ImageView)findViewById(R.id.help_image_id);

				 if(hasFocus) 
				 {
					 imv.setImageResource(R.drawable.btn_help_focus);
				 }
				 else
				 {
		             imv.setImageResource(R.drawable.top_help_selector);
				 }
			}
		});
		
		mBtnHelp.setOnClickListener(new OnClickListener() {
			
			@Override  @SuppressLint("NewApi")
			public void onClick(View v) {
				Log.d(TAG, "dbg: help clicked");
				mActivity.clickHelp(v);
			}
		});
		
		mBtnMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override  @SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "dbg: menu focus changed");
				 ImageView imv = (ImageView)findViewById(R.id.menu_image_id);

				 if(hasFocus) 
				 {
					 imv.setImageResource(R.drawable.btn_menu_focus);
				 }
				 else
				 {
		             imv.setImageResource(R.drawable.top_menu_selector);
				 }
			}
		});
		
		// Back, home, forward, refresh, favorite and zoom are optional, so each is wired only when
		// found.
		if(mBtnBack != null)
		{
			mBtnBack.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: back focus changed");
				 ImageView imv = (ImageView)findViewById(R.id.back_image_id);

					 if(hasFocus)
					 {
						 imv.setImageResource(R.drawable.btn_back_focus);
					 }
					 else
					 {
			             imv.setImageResource(R.drawable.top_back_selector);
					 }
				}
			});
		}
		
		if(mBtnHome != null)
		{
			mBtnHome.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: home focus changed");
					 ImageView imv = (ImageView)findViewById(R.id.home_image_id);
					 if(hasFocus) 
					 {
						 imv.setImageResource(R.drawable.btn_home_focus);
					 }
					 else
					 {
			             imv.setImageResource(R.drawable.top_home_selector);
					 }
				}
			});
		}
		
		if(mBtnForward != null)
		{
			mBtnForward.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: forward focus changed");
					ImageView imv = (ImageView)findViewById(R.id.forward_image_id);
					 if(hasFocus) 
					 {
						 imv.setImageResource(R.drawable.btn_forward_focus);
					 }
					 else
					 {
			             imv.setImageResource(R.drawable.top_forward_selector);
					 }
				}
			});
		}
		
		if(mBtnRefresh != null)
		{
			mBtnRefresh.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: refresh focus changed");
					ImageView imv = (ImageView)findViewById(R.id.refresh_image_id);
					 if(hasFocus) 
					 {
						 imv.setImageResource(R.drawable.btn_reflesh_focus);
					 }
					 else
					 {
			             imv.setImageResource(R.drawable.top_refresh_selector);
					 }
				}
			});
		}
		
		if(mBtnFavorite != null)
		{
			mBtnFavorite.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: favorite focus changed");
					ImageView imv = (ImageView)findViewById(R.id.favorite_image_id);

					 if(hasFocus) 
					 {
						 imv.setImageResource(R.drawable.btn_favorite_focus);
					 }
					 else
					 {
			             imv.setImageResource(R.drawable.top_favorite_selector);
					 }
				}
			});
		}
		
		if(mBtnZoom != null)
		{
			mBtnZoom.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override  @SuppressLint("NewApi")
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d(TAG, "dbg: zoom button focus changed");
					ImageView imv = (ImageView)findViewById(R.id.zoom_image_id);

					 if(hasFocus) 
					 {
						 // The icon reflects the activity's scale at the moment focus changes. For
						 // example, a factor of 1.5 gives the zoom-in icon, while exactly 1.0
						 // gives the zoom-out icon.
						 if(mActivity.getCurrentScaleFactor() > 1.0f)
						 {
							 imv.setImageResource(R.drawable.btn_zoomin_focus);
						 }
						 else
						 {
							 imv.setImageResource(R.drawable.btn_zoomout_focus);
						 }
					 }
					 else
					 {
						 if(mActivity.getCurrentScaleFactor() > 1.0f)
						 {
							 imv.setImageResource(R.drawable.top_zoomin_selector);
						 }
						 else
						 {
							 imv.setImageResource(R.drawable.top_zoomout_selector);
						 }
					 }
				}
			});
		}
		
		// The address row is wired last, after the activity reference is set, because urlInputDone
		// depends on mActivity.
		initialAddressInputView();
	}
	
	private void  initialAddressInputView()
	{

		mSloganView        = (TextView)findViewById(R.id.slogan_id);
		mBtnConfirm        = (LinearLayout)findViewById(R.id.confirm_id);
		mUrlInput           = (EditText)findViewById(R.id.url_search_id);
		mUrlInputbg      = (LinearLayout)findViewById(R.id.url_search_background_id);
		
		mUrlInput.setOnKeyListener(new OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // For Enter or DPAD_CENTER, key down starts input and key up is swallowed, so the
                // EditText's default handling never sees either half of the press.
                if ((event.getAction() == KeyEvent.ACTION_UP) && 
                		 (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    // key up is consumed; input was already started on key down
                    return true;
                } else if((event.getAction() == KeyEvent.ACTION_DOWN) && 
                		 (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)){
                	startImeInput(v);
                	return true;
                }
                else {
                    // Other keys are not consumed, so DPAD navigation can still move focus out of
                    // the field.
                    return false;
                }
            }
			
		});
		
		mUrlInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				// On focus loss, any remote IME session is stopped and the field returns to
				// TYPE_NULL, so no keyboard can type into it until startImeInput enables it again.
				if(!hasFocus)
				{
		            mUrlInputbg.setBackgroundResource(R.drawable.bg_search_bar_top_normal);     
		        	ImeReceiverPin ime_receiver_pin = ImeReceiverPin.getInstance(mContext);

		        	if(ime_receiver_pin != null)
		        	{	
		        		ime_receiver_pin.stopRemoteIme();  //editor失去焦点，停掉远程ime
		        	}
		        	mUrlInput.setInputType(InputType.TYPE_NULL); //强制禁止输入
				}
				else
				{
		            mUrlInputbg.setBackgroundResource(R.drawable.bg_search_bar_top_focus); 
				}
				
				Log.d(TAG, "dbg:url input focus listener, hasFocus=" +hasFocus);
			}
		});
		
		// Only ACTION_UP starts input. Down and move events return false, so the default touch
		// handling still runs for them.
		mUrlInput.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				boolean handled = false;
				
				 if (event.getAction() == MotionEvent.ACTION_UP)
				 {
	                 startImeInput(view);
                	 handled = true;
				 }
				
				return handled;
			}
		});
		
        mUrlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				boolean handled = false;
				
				// Only SEND and GO submit. Any other action, such as DONE, returns false and is
				// left to the default handling.
				if( actionId ==EditorInfo.IME_ACTION_SEND  || actionId ==EditorInfo.IME_ACTION_GO)
				{
					String input_url = v.getText().toString();
					urlInputDone(input_url);
					handled = true;
				}
				
				return handled;
			}
		});
        
        // Read here, before the forced TYPE_NULL further down, so the layout's value is kept.
        mOriginUrlInputType = mUrlInput.getInputType();      
        mBtnConfirm.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override  @SuppressLint("NewApi")
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "dbg: confirm btn focus changed");
				ImageView imv = (ImageView)findViewById(R.id.confirm_image_id);

				 if(hasFocus)
				 {
					 imv.setImageResource(R.drawable.btn_go_focus);
				 }
				 else
				 {
		             imv.setImageResource(R.drawable.top_go_selector);
				 }
			}
		});
        
        mBtnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override  @SuppressLint("NewApi")
			public void onClick(View v) {
				Log.d(TAG, "dbg: confirm clicked");
				urlInputDone(mUrlInput.getText().toString());
			}
		});
        
        // The field starts with input disabled and is enabled only by startImeInput.
        mUrlInput.setInputType(InputType.TYPE_NULL); //强制禁止输入
	}
	
	/**
	 * Text is cleared and focus moved to the confirm button before the length check, so even an
	 * empty submit leaves the field. Clearing focus fires the focus listener, which stops the
	 * remote IME and resets TYPE_NULL. url must be non-null, and every caller here passes a
	 * toString() result.
	 */
	public void urlInputDone(String url)
	{
		Log.d(TAG, "dbg: url="+url);
		mUrlInput.setText("");
		mUrlInput.clearFocus();
		mBtnConfirm.requestFocus();
		// Empty input stops here, with no keyboard hide, no log and no navigation.
		if(url.length() != 0)
		{
			InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mUrlInput.getWindowToken(),0);
			mActivity.getUserLogObject().packUserLogMessage(UserLog.USER_ACTION_USER_INPUT,
					0.0f, "", "", url, true);
			// With no active shell the input is still logged but nothing is opened.
			Shell activeShell = mActivity.getActiveShell();
			if (activeShell != null) {
				// input without a dot is treated as a search term
				if (!url.contains(".")) {
					url = "http://www.baidu.com/s?wd=" + Uri.encode(url) + "&ie=utf-8";
					Log.i(TAG, "I want see the  evaluateJavaScript url   "
							+ url);
				}
				if (!url.contains("http:") && !url.contains("https:")) {
					url = "http://" + url;
					Log.i(TAG, "I want see the url " + url);
				}

				mActivity.launchNewTab(url, null);
			}
		}
	}

	/**
	 * Focuses the URL field when it is visible, and otherwise the help button, which must then
	 * exist.
	 */
	public void  getFocusForTitleBar()
	{
		Log.d(TAG, "dbg: getFocusForTitleBar");
		if(mUrlInput.getVisibility() == View.VISIBLE)
		{
			mUrlInput.requestFocus();
		}
		else
		{
			mBtnHelp.requestFocus();
		}
	}
	
	/**
	 * Swaps the slogan for the input row. hideAddressBar below does the reverse, and the flag
	 * follows each swap.
	 */
	public void showAddressBar()
	{
		mHasAddressBar = true;
		mSloganView.setVisibility(View.GONE);
		mUrlInput.setVisibility(View.VISIBLE);
		mUrlInputbg.setVisibility(View.VISIBLE);
		mBtnConfirm.setVisibility(View.VISIBLE);
	}
	
	public void hideAddressBar()
	{
		mHasAddressBar = false;
		mUrlInput.setVisibility(View.GONE);
		mUrlInputbg.setVisibility(View.GONE);
		mBtnConfirm.setVisibility(View.GONE);
		mSloganView.setVisibility(View.VISIBLE);
	}
	
	public boolean hasAddressBar()
	{
		return mHasAddressBar;
	}
	
	/**
	 * The title is shown only while the address bar is hidden, since showAddressBar hides the
	 * slogan view.
	 */
	public void setTitle(String title)
	{
		mSloganView.setText(title);
	}
	
	public void hideMenuButton()
	{
		mBtnMenu.setVisibility(View.GONE);
	}
	
	public void hideHelpButton()
	{
		mBtnHelp.setVisibility(View.GONE);
	}
	
	public void setTitleFontSize(float size)
	{
	    mSloganView.setTextSize(size);
	}
	
	/**
	 * view must be a TextView, and both callers pass mUrlInput. Focus is requested first, so the
	 * focus listener applies the focused background before input starts.
	 */
	public void startImeInput(View view)
	{
    	long current_time = 0;
    	boolean phone_ime_started = false;
    	ImeReceiverPin ime_receiver_pin = ImeReceiverPin.getInstance(mContext);
    	TextView text_view = (TextView)view;
    	
    	text_view.requestFocus();
    	// Remote input gets the field's Editable and this bar as the callback. A false result, or
    	// no ImeReceiverPin instance, selects the local keyboard path.
    	if(ime_receiver_pin != null)
    	{	
    		//尝试启动手机遥控输入
	    	phone_ime_started = ime_receiver_pin.startRemoteJavaIme(text_view.getEditableText(), this);
    	}
    	
    	Log.d(TAG, "dbg:url input touch listener, phone ime started="+phone_ime_started);

    	if(!phone_ime_started)
    	{	
	    	current_time = System.currentTimeMillis();
	    	MotionEvent upEvent = MotionEvent.obtain(current_time,current_time,MotionEvent.ACTION_UP,0,0,0);
	    	// Enables URI text input with a GO action, so the editor-action listener receives
	    	// IME_ACTION_GO on submit.
	    	text_view.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	    	text_view.setImeOptions(text_view.getImeOptions() | EditorInfo.IME_ACTION_GO);
	    	// A synthetic ACTION_UP at (0,0) goes straight to onTouchEvent to make the EditText
	    	// open the soft keyboard. Bypassing dispatchTouchEvent keeps the OnTouchListener from
	    	// calling this method again.
	    	text_view.onTouchEvent(upEvent);
	    	// The event came from the obtain pool and must not be used after it is recycled.
	    	upEvent.recycle();
    	}
	}
}
