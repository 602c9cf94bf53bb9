package com.syvinia.loginsdk.hundle;

import com.syvinia.loginsdk.gamone.UpgradeFragmentGameone;

/**
 * The upgrade screen of the hundle layout (MgoConfig.layoutNum 1): the same screen.
 */
public class UpgradeFragmentHundle extends UpgradeFragmentGameone {
}
