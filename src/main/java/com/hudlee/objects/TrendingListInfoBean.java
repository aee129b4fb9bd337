package com.hudlee.objects;

/**
 * One row of the trending feed. Its JSON keys are those of a hobnob feed row.
 */
public class TrendingListInfoBean extends HobnobListInfoBean {
}
