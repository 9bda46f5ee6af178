/*
 * Shows dialogs that a web page asks for, either as Android AlertDialogs or as inflated views laid
 * over a container, with the mode fixed by the factory used. The page calls the
 * @JavascriptInterface methods off the main thread, and each call ends up posted to
 * mMainThreadHandler before any view is touched. Button clicks report the choice back to the page
 * by evaluating js_dialog_.onDialogCallback(0) for positive or (1) for negative through
 * mContentViewProxy. If that proxy has not been set, clicks only close the dialog. mLastDialog and
 * mSystemDialog record what is currently shown, so a new dialog replaces the old one.
 */
package org.chromium.content_shell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.DialogTouchEventProxy;
import org.chromium.content.browser.JavascriptInterface;

/**
 * Built only through the two factories, so the mode and the container are set together and cannot
 * change later.
 */
public class JsDialog {        
    private static final String  TAG = "JsDialog";
    // true: dialogs are shown as android system dialogs, false: as views in a custom container
    private boolean mUseSystemDialog=false; 
    
    /**
     * Inflated once by initDialogs and refilled on every show; both are null in system mode.
     */
    private FrameLayout      mConfirmDialog;
    private FrameLayout      mSelectionDialog;
    
    private Activity         mActivity;
    /**
     * Null in system mode, because it is only used on the custom path that system-mode guards
     * never reach.
     */
    ViewGroup                mContainer;              
    /**
     * The AlertDialog currently shown, set back to null by its dismiss listeners only while it is
     * still the current one.
     */
    private Dialog           mSystemDialog;
    /**
     * The view currently added to mContainer, or null when no custom dialog is shown.
     */
    View mLastDialog;
    /**
     * Read at click time, so setting it after a dialog appears still routes that dialog's answer
     * to the page.
     */
    private ContentViewProxy mContentViewProxy;
    // The page calls its objects on the renderer's thread; the dialogs' views are touched on the main thread.
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    
    /**
     * mUseSystemDialog must be assigned before initDialogs runs, because initDialogs skips
     * inflation in system mode.
     */
    private JsDialog(Activity activity, ViewGroup container, boolean is_system_dialog)
    {
        mActivity = activity;
        mContainer = container;
        mUseSystemDialog = is_system_dialog;
        initDialogs();
    }
    
    // create dialog as android system dialog
    public static JsDialog creatSystemDialog(Activity activity)
    {
        return new JsDialog(activity, null, true);
    }
    
    // create dialog to add to shelllayout custom container
    public static JsDialog createCustomDialog(Activity activity, ViewGroup container)
    {
        return new JsDialog(activity, container, false);
    }
    
    public void setContentViewProxy(ContentViewProxy content_view_proxy) {
        mContentViewProxy = content_view_proxy;
    }
    
    /**
     * In custom mode this does not post itself; it passes a null detail to the six-argument
     * overload, which does the posting.
     */
    @JavascriptInterface
    public void showSelectDialog(final String title, 
            final String content, final String btn_type, 
            final String positive_str, final String negative_str) 
    {
        if (mUseSystemDialog) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showSystemSelectDialog(title, content, btn_type, positive_str, negative_str);
                }
            });
        } else {
            showSelectDialog(title, content, null, btn_type, positive_str, negative_str);
        }
    }
    
    /**
     * System dialogs have no detail area, so in system mode the detail text is dropped with a log
     * and the five-argument overload posts the dialog.
     */
    @JavascriptInterface
    public void showSelectDialog(final String title, final String content, final String detail_scroll_str, 
            final String btn_type, final String positive_str, final String negative_str)
    {
        if (mUseSystemDialog) {
            Log.e(TAG, "showSelectDialog(): system dialog not support 'detail_scroll_str'");
            showSelectDialog(title, content, btn_type, positive_str, negative_str);
        }else {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCustomSelectDialog(title, content, detail_scroll_str, 
                            btn_type, positive_str, negative_str);
                }
            });
        }
    }
    
    /**
     * In system mode nothing is shown and the page gets no callback.
     */
    @JavascriptInterface
    public void showConfirmDialog(final String title, final String content, final String detail_scroll_str)
    {
        if (mUseSystemDialog) {
            Log.e(TAG, "showConfirmDialog(): system dialog not support yet");
        } else {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showCustomConfirmDialog(title, content, detail_scroll_str);
                }
            });
        }
    }
    
    /**
     * Wires the reused views once. Positive sends 0 and negative sends 1, each before hiding the
     * dialog; the confirm close button hides the dialog without calling the page.
     */
    private void initDialogs()
    {
        if(mUseSystemDialog)
            return;
        
        mConfirmDialog = ((FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_confirm, null));
        mSelectionDialog = ((FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_selection, null));
            
        View btn_selection_positive = mSelectionDialog.findViewById(R.id.btn_selection_positive);
        btn_selection_positive.setOnClickListener(new View.OnClickListener() { 
            @Override public void onClick(View view) 
            {
                if (mContentViewProxy != null)
                    mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(0);");
                hideDialog();
            } 
        });
        View btn_selection_negative = mSelectionDialog.findViewById(R.id.btn_selection_negative);
        btn_selection_negative.setOnClickListener(new View.OnClickListener() { 
            @Override public void onClick(View view) 
            {
                if (mContentViewProxy != null)
                    mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(1);");
                hideDialog();
            } 
        });
        View btn_confirm = mConfirmDialog.findViewById(R.id.btn_close_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() { 
            @Override public void onClick(View view) 
            {
                hideDialog();
            } 
        });
    }
    /**
     * title and btn_type must be non-null because equals is called on them. For example, btn_type
     * "Custom" with a null negative_str is logged and returns with no dialog shown.
     */
    @SuppressLint("NewApi")
    private void showSystemSelectDialog(String title, String content, String btn_type, 
            String positive_str, String negative_str)
    {
        if(!mUseSystemDialog)
            return;
        String positive_string; 
        String negative_string;
        if (btn_type.equals("YesNo"))
        {
            positive_string = mActivity.getResources().getString(R.string.JsDialog_Yes);
            negative_string = mActivity.getResources().getString(R.string.JsDialog_No);
        }
        else if (btn_type.equals("ConfirmCancel")) 
        {
            positive_string = mActivity.getResources().getString(R.string.JsDialog_Confirm);
            negative_string = mActivity.getResources().getString(R.string.JsDialog_Cancel);
        }
        else if (btn_type.equals("Custom") && positive_str!=null && negative_str!=null) 
        {
            positive_string = positive_str;
            negative_string = negative_str;
        }
        else
        {
            Log.e(TAG, "showSelectDialog(): unknow btn_type="+btn_type);
            return;
        }
        
        // "NOTITLE" is the page's marker for a dialog without a title.
        if (title.equals("NOTITLE")) {
            title = "";
        }
        
        // Dismissing the previous dialog keeps only one on screen; the identity check in the
        // dismiss listener stops that older dialog's dismissal from clearing the reference to the
        // new one.
        if (mSystemDialog != null) {
            mSystemDialog.dismiss();
        }
        
        // AlertDialog buttons dismiss the dialog after their listener runs, so these listeners
        // only notify the page.
        mSystemDialog = new AlertDialog.Builder(mActivity)
            .setTitle(title)
            .setMessage(content)
            .setPositiveButton(positive_string,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mContentViewProxy != null)
                                mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(0);");
                        }
                    })
            .setNegativeButton(negative_string,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mContentViewProxy != null)
                                mContentViewProxy.evaluateJavaScript("js_dialog_.onDialogCallback(1);");
                        }
                    })
            .create();
        mSystemDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (mSystemDialog == arg0)
					mSystemDialog = null;
			}});
        // Touching outside does not close the dialog, so the page always receives 0 or 1 unless
        // the dialog is dismissed some other way.
        mSystemDialog.setCanceledOnTouchOutside(false);
        // When a DialogTouchEventProxy instance exists, the dialog is registered with it, together
        // with a listener that clears mSystemDialog by the same identity rule.
        DialogTouchEventProxy dialog_event_proxy = DialogTouchEventProxy.getInstance();
        if (dialog_event_proxy != null) {
            dialog_event_proxy.setActiveDialog(mSystemDialog,new DialogInterface.OnDismissListener() 
            {
              @Override
              public void onDismiss(DialogInterface dialog) {
            	  if (mSystemDialog == dialog)
            		  mSystemDialog = null;
              }
            }, null);
        }
        mSystemDialog.show();
    }
    
    /**
     * Uses the same button-label mapping as the system path. An unknown btn_type or an incomplete
     * "Custom" pair logs and returns, leaving any dialog already shown unchanged.
     */
    private void showCustomSelectDialog(String title, String content, String detail_scroll_str, 
            String btn_type, String positive_str, String negative_str)
    {
        if(mUseSystemDialog)
            return;
        
        String positive_string; 
        String negative_string;
        if (btn_type.equals("YesNo"))
        {
            positive_string = mActivity.getResources().getString(R.string.JsDialog_Yes);
            negative_string = mActivity.getResources().getString(R.string.JsDialog_No);
        }
        else if (btn_type.equals("ConfirmCancel")) 
        {
            positive_string = mActivity.getResources().getString(R.string.JsDialog_Confirm);
            negative_string = mActivity.getResources().getString(R.string.JsDialog_Cancel);
        }
        else if (btn_type.equals("Custom") && (positive_str!=null) && (negative_str!=null)) 
        {
            positive_string = positive_str;
            negative_string = negative_str;
        }
        else
        {
            Log.e(TAG, "showSelectDialog(): unknow btn_type="+btn_type);
            return;
        }
        
        // The views are reused, so every field is rewritten here so that no text from the previous
        // dialog remains.
        TextView text_content_view = 
                (TextView) mSelectionDialog.findViewById(R.id.js_selection_context);
        text_content_view.setText(content);
        
        TextView positive_btn_view = 
                (TextView) mSelectionDialog.findViewById(R.id.btn_selection_positive);
        positive_btn_view.setText(positive_string);
        
        TextView negative_btn_view = 
                (TextView) mSelectionDialog.findViewById(R.id.btn_selection_negative);
        negative_btn_view.setText(negative_string);
                
        TextView title_view = 
                (TextView) mSelectionDialog.findViewById(R.id.js_selection_title);
        // With "NOTITLE" the title view is set to GONE rather than given empty text, so it takes
        // up no space.
        if (!title.equals("NOTITLE")) 
        {
            title_view.setText(title);
            title_view.setVisibility(View.VISIBLE);
        } 
        else 
        {
            title_view.setVisibility(View.GONE);
        }
        
        FrameLayout detail_scroll_container = 
                (FrameLayout) mSelectionDialog.findViewById(R.id.js_scrollview_container);
        // Clearing first removes the previous detail view. A null or empty detail_scroll_str then
        // leaves the area empty.
        detail_scroll_container.removeAllViews();
        if (detail_scroll_str!=null && detail_scroll_str.length() > 0)
        {
            FrameLayout select_scrollview = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_scrollview, null);
            TextView detail_text = (TextView) select_scrollview.findViewById(R.id.detail_text_view);
            detail_text.setText(detail_scroll_str);
            // The detail area grows with its text.
            detail_scroll_container.addView
                (select_scrollview, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        showDialog(mSelectionDialog);
    }
    
    /**
     * Has no button labels to resolve; its only control is the close button wired in initDialogs.
     */
    private void showCustomConfirmDialog(String title, String content, String detail_scroll_str)
    {
        if (mUseSystemDialog)
            return;
        
        TextView text_content_view = 
                (TextView) mConfirmDialog.findViewById(R.id.js_confirm_context);
        text_content_view.setText(content);
        
        TextView title_view = 
                (TextView) mConfirmDialog.findViewById(R.id.js_confirm_title);
        // Handles the title the same way as the selection dialog: "NOTITLE" hides the title view.
        if (!title.equals("NOTITLE")) 
        {
            title_view.setText(title);
            title_view.setVisibility(View.VISIBLE);
        } 
        else 
        {
            title_view.setVisibility(View.GONE);
        }
        
        FrameLayout detail_scroll_container = 
                (FrameLayout) mConfirmDialog.findViewById(R.id.js_scrollview_container);
        // The confirm dialog's own detail container is cleared on each show, for the same reason
        // as the selection dialog's.
        detail_scroll_container.removeAllViews();
        if (detail_scroll_str!=null && detail_scroll_str.length() > 0)
        {
            FrameLayout confirm_scrollview = (FrameLayout) FrameLayout.inflate(mActivity, R.layout.js_dialog_scrollview, null);
            TextView detail_text = (TextView) confirm_scrollview.findViewById(R.id.detail_text_view);
            detail_text.setText(detail_scroll_str);
            detail_scroll_container.addView
                (confirm_scrollview, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showDialog(mConfirmDialog);
    }
    
    /**
     * Removes the previous dialog view before adding the new one, so the container holds at most
     * one dialog. Re-showing the same view works because it is removed before it is added again.
     * The dialog fills the container, and the container is made visible.
     */
    private void showDialog(View dialog)
    {
        if (mLastDialog != null)
        {   
            mContainer.removeView(mLastDialog);
            mLastDialog = null;
        }
        
        mContainer.addView(dialog, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLastDialog = dialog;
        mContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Does nothing when no dialog is shown; otherwise removes the dialog view and hides the whole
     * container, undoing showDialog.
     */
    private void hideDialog()
    {
        if (mLastDialog != null)
        {
            mContainer.removeView(mLastDialog);
            mLastDialog = null;
            mContainer.setVisibility(View.GONE);
        }
    }
}
