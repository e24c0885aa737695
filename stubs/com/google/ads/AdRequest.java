/*
 * Stand-in for the ad SDK's AdRequest, which no package registry serves: an empty request that
 * the stand-in AdView accepts.
 */
package com.google.ads;

public class AdRequest {
}
