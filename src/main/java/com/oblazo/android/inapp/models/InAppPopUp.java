/*
 * Shows an in-app campaign as a centered PopupWindow holding a WebView, with a close button, a
 * dimmed background and an optional auto-dismiss timer. The constructor calls draw, which builds
 * the window, wires close, outside-touch and content-tap handlers, starts a thread that downloads
 * the HTML for InAppUtils to draw, then shows the window. The timer starts afterwards and
 * dismisses through the same popupWindow field. Events go to the optional ShowInAppCallback:
 * onSuccess and onLoad during setup, onFail on errors, and didClosed, didDismissed, didClicked or
 * onShowTimeFinished as the window closes.
 */
package com.oblazo.android.inapp.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.oblazo.android.R;
import com.oblazo.android.commons.models.BaseAction;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class InAppPopUp {

	private static Log log;
    /**
     * Set by draw; the timer, close button and touch listeners all dismiss through it.
     */
    PopupWindow popupWindow;

	public InAppPopUp(Context context, String url, View view, InApp inApp, ImageButton closeIcon, boolean closeIconDisabled, ShowInAppCallback showInAppCallback) {
		int showTime = inApp.getProperties().getShowTime();
		// draw has to run before the timer is created, because onFinish dismisses through
		// popupWindow.
		draw(context,url,view,inApp, closeIcon, closeIconDisabled,showInAppCallback);
		// CountDownTimer reads showTime as milliseconds, e.g. 5000 reports onShowTimeFinished and
		// dismisses after five seconds; 0 means no timer.
		if (showTime != 0) {
			new CountDownTimer(showTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {}
				@Override
				public void onFinish() {
					if (showInAppCallback != null)
						showInAppCallback.onShowTimeFinished(inApp.getSchema().getCode(),null,showTime);
					popupWindow.dismiss();
				}
			}.start();
		}
	}


	private void darkBackground(Context context, View view) {
        // The window is shown first so its content view gets a parent container.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        if(view!=null && popupWindow.getContentView().getParent()!=null) {
        View container = (View) popupWindow.getContentView().getParent();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Adding FLAG_DIM_BEHIND with dimAmount 0.5 to the container's window params darkens the
        // screen behind the popup by half.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.5f;
        wm.updateViewLayout(container, p);
        }
    }

	@SuppressLint("ClickableViewAccessibility")
	public void draw(final Context context, final String url, View view, final InApp inApp, final ImageButton closeIcon, final boolean closeIconDisabled, final ShowInAppCallback showInAppCallback) {
		log = new Log("[IND]InAppPopUp", context);

        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = layoutInflater.inflate(R.layout.webview_popup, null, false);

        final WebView popUp = popupView.findViewById(R.id.inAppPopUp);
        ImageButton imageView = popupView.findViewById(R.id.imageView);
		CardView cardView = popupView.findViewById(R.id.layoutWebView);
		RelativeLayout layoutWebView = popupView.findViewById(R.id.webViewLayout);
		// The window starts with the card as content and is switched to the whole inflated view
		// further down.
		this.popupWindow = new PopupWindow(cardView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (inApp.getProperties().getLayout().getBorderRadius() != null) {
			// The value is taken as dp, e.g. "8" on density 2.0 gives 8 * 2 + 0.5 = 16.5 px; a
			// non-integer string throws NumberFormatException outside the try, so it leaves draw
			// and the constructor.
			int cornerRadiusDp = Integer.parseInt(inApp.getProperties().getLayout().getBorderRadius());
			float scale = context.getResources().getDisplayMetrics().density;
			float cornerRadiusPixels = cornerRadiusDp * scale + 0.5f;
			cardView.setRadius(cornerRadiusPixels);
		}

		try {
			// When closeIconDisabled is true no close listener is set. The popup then closes only by
			// outside touch, click or timer.
			if (!closeIconDisabled) {
				// The close button is the caller's icon if given, else the layout's own
				ImageButton closeButton = closeIcon;
				if (closeIcon != null){
					// A caller's icon with no layout params is aligned to the end of the
					// RelativeLayout.
					if(closeIcon.getLayoutParams()==null) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT
						);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
						closeIcon.setLayoutParams(layoutParams);
					}
					// A view can have only one parent, so the icon is detached before being added
					// here, and the built-in button is hidden.
					if(closeIcon.getParent()!=null)((ViewGroup)closeIcon.getParent()).removeView(closeIcon);
					imageView.setVisibility(View.GONE);
					layoutWebView.addView(closeIcon);
				}
				else {
					imageView.setVisibility(View.VISIBLE);
					closeButton = imageView;
				}
				// The dismiss-forever record is written before the callback and the dismiss.
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (inApp.getProperties().getDismissForever())
							PopUpUtils.INSTANCE.addNewInAppToDismissForever(context, inApp);
						if (showInAppCallback != null)
							showInAppCallback.didClosed();
						popupWindow.dismiss();
					}
				});
			}
			// onSuccess fires before the content is fetched or the window shown.
			if (showInAppCallback != null)
				showInAppCallback.onSuccess(inApp);

			float widthPixelsNoScaled = PopUpUtils.INSTANCE.changeToDP(context,inApp.getSchema().getWidth());
			float heightPixelsNoScaled = PopUpUtils.INSTANCE.changeToDP(context,inApp.getSchema().getHeight());

			double scalePopUp = PopUpUtils.INSTANCE.scalePopUp(widthPixelsNoScaled, heightPixelsNoScaled);

			// The cast truncates, e.g. 300.0 * 0.9 gives 270.
			popupWindow.setWidth((int) (widthPixelsNoScaled * scalePopUp));
			popupWindow.setHeight((int) (heightPixelsNoScaled * scalePopUp));

			// Network reads can't run on the main thread, so the HTML is fetched here; failures
			// reach onFail from this thread.
			new Thread(new Runnable() {
				public void run() {
						try {
							URL contentUrl = new URL(url);
							String result = "";
							try (BufferedReader in = new BufferedReader(new InputStreamReader(contentUrl.openStream()))) {
								String line;
								while ((line = in.readLine()) != null) {
									// Lines are joined without newlines.
									result = result.concat(line);
								}
							}
							// Replaces the exact fixed-size text with 100% so the content fills
							// the scaled window, e.g. width 300 and height 250 turn
							// "width:300px;height:250px" into "width:100%;height:100%"; any other
							// spacing leaves the size unchanged.
							result = result.replace("width:" + inApp.getSchema().getWidth() + "px;height:" + inApp.getSchema().getHeight() + "px","width:100%;height:100%");
							result = result.replace("<!DOCTYPE html>","");
							InAppUtils.INSTANCE.drawInApp(popUp,result,true);
						} catch (Exception e) {
							e.printStackTrace();
							if (showInAppCallback != null)
								showInAppCallback.onFail(inApp.getSchema().getCode(), popUp, e.getMessage());
						}
				}
			}).start();

			popupWindow.setContentView(popupView);
			// Focusable plus outside-touchable lets touches outside the window reach the
			// interceptor below.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// A press or release outside the window bounds counts as a dismissal and is
					// consumed.
					if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP)
							&& (event.getX() < 0
							|| event.getX() > popupWindow.getWidth()
							|| event.getY() < 0
							|| event.getY() > popupWindow.getHeight())) {
						if (showInAppCallback != null)
							showInAppCallback.didDismissed();
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});

			final boolean isAppAction = inApp.getProperties().getAction().getType() == BaseAction.Type.APP;

			final Intent intent = inApp.getProperties().getAction().getIntent(context);
			// Taps on the content are only handled when the action yields an intent.
			if (intent != null)
				popUp.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_UP:
								// The popup closes on release whether or not inAppWasClicked
								// reports a click; didClicked fires only when it does.
								boolean clicked = InAppUtils.INSTANCE.inAppWasClicked(context, inApp, intent, isAppAction);
								if (clicked) {
									if (showInAppCallback != null)
										showInAppCallback.didClicked();
								}
								popupWindow.dismiss();
								return true;
							case MotionEvent.ACTION_OUTSIDE:
								if (showInAppCallback != null)
									showInAppCallback.didDismissed();
								popupWindow.dismiss();
								return true;
						}
						return false;
					}
				})
			;
			// Shows the window and dims the background; onLoad follows right away, possibly before
			// the HTML thread has finished.
			darkBackground(context,view);
			if (showInAppCallback != null)
				showInAppCallback.onLoad(inApp.getSchema().getCode(), popUp);
        } catch (Exception e) {
            // Any exception during setup reports onFail with the schema code; the window may
            // already be showing if the failure came after darkBackground.
            if (showInAppCallback != null)
                showInAppCallback.onFail(inApp.getSchema().getCode(), popUp, e.getMessage());
        }
    }
}
