package com.syvinia.loginsdk.hundle;

import com.syvinia.loginsdk.gamone.RegisterFragmentGameone;

/**
 * The register screen of the hundle layout (MgoConfig.layoutNum 1): the same screen.
 */
public class RegisterFragmentHundle extends RegisterFragmentGameone {
}
