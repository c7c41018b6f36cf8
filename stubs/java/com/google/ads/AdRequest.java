package com.google.ads;

/**
 * Stand-in for AdMob's ad request (ads are a service that is not rebuilt here). It carries
 * nothing.
 */
public class AdRequest {
}
