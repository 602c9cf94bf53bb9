package com.syvinia.preferences;

import com.syvinia.loginsdk.hundle.ChangePwFragmentHundle;

/**
 * The change-password screen that the preferences menu opens. AsyncNetworking casts the screen
 * to the gamone or hundle class by MgoConfig.layoutNum, so this one is both.
 */
public class ChangePasswordFragment extends ChangePwFragmentHundle {
}
