package com.brinofen.sinldo.ui;

/** Kept apart from LauncherUI, which implements DialTabUI's listener: nested both ways is cyclic. */
public interface OnDialTabClickListener {

        public void onTabClick(int tabIndex);

}
