package com.syvinia.loginsdk.hundle;

import com.syvinia.loginsdk.gamone.ChangePwFragmentGameone;

/**
 * The change-password screen of the hundle layout (MgoConfig.layoutNum 1): the same screen.
 */
public class ChangePwFragmentHundle extends ChangePwFragmentGameone {
}
