/*
 * Callbacks for reporting load progress and for showing or hiding a cover.
 */
package org.chromium.content.browser;

public interface ShellLoadingCoverClient {
	public void setLoadingProgress(int progress);
	public void showShellCover();
	public void hideShellCover();
}
