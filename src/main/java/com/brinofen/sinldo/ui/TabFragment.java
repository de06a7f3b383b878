package com.brinofen.sinldo.ui;

/**
 * A page of LauncherUI's pager. LauncherUI passes a tap on the already selected tab to
 * {@link #onTabFragmentClick()}; {@link #onReleaseTabUI()} runs when the page is destroyed.
 */
public abstract class TabFragment extends BaseFragment {

	/** The user tapped this page's tab while the page was showing. */
	protected abstract void onTabFragmentClick();

	/** Frees what the page holds; called from onDestroy. */
	protected abstract void onReleaseTabUI();

	/** The dial pad's digits changed; only the dial page searches. */
	public void onSearch(CharSequence keyword) {
	}

	@Override
	public void onDestroy() {
		onReleaseTabUI();
		super.onDestroy();
	}
}
