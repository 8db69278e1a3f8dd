/*
 * Has a single constant, INERTIA_0, which GLPhotoView uses as its default.
 */
package com.jalnevo.model;

/**
 * 球面表示をドラッグしたあとの回転の慣性。INERTIA_0は慣性なし。
 */
public enum RotateInertia {
    INERTIA_0
}
