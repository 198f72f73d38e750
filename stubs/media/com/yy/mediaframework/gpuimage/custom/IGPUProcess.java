/*
 * Stand-in for the maker's GPU texture-processing interface (com.yy.mediaframework), which can't
 * be had. The SDK only hands it on, so it has no member here.
 */
package com.yy.mediaframework.gpuimage.custom;

public interface IGPUProcess {
}
