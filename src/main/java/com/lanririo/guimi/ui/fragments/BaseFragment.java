package com.lanririo.guimi.ui.fragments;

import android.support.v4.app.Fragment;

/**
 * The base of the app's fragments. Subclasses that take events register with EventBus themselves.
 */
public abstract class BaseFragment extends Fragment {
}
