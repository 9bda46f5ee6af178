/*
 * Declares what a host must supply to media playback code: a video layer, a main-thread Handler,
 * video view counting, player creation notices, shell view hiding, activity context, page bounds
 * and scale factors.
 */
package org.chromium.media;

import android.content.Context;
import android.os.Handler;
import android.widget.FrameLayout;

public interface MediaPlayerAssistant {

	public FrameLayout GetVideoLayoutLayer();
	public Handler GetMainThreadHandler();

	public void IncreaseVideoViewCount();
	public void DecreaseVideoViewCount();
	public void OnPlayerCreated(int playerId);
	public void HideShellView(boolean hide);

	public Context GetActivityContext();
	public MediaPlayerBridge.Bounds GetWebPageBounds();
	public float GetIframeScale();
	public float GetVideoDpiScale();
}
