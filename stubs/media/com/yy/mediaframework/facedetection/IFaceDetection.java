/*
 * Stand-in for the maker's face-detection interface (com.yy.mediaframework), which can't be had.
 * The SDK only hands it on, so it has no member here.
 */
package com.yy.mediaframework.facedetection;

public interface IFaceDetection {
}
